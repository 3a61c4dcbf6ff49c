/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry
 * here serves. It sends nothing: each screen view is only written to android.util.Log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		set("&cd", activity.getClass().getName());
		send(MapBuilder.createAppView().build());
	}

	public void activityStop(Activity activity) {
		Log.i("activity stopped: " + activity.getClass().getName());
	}
}
