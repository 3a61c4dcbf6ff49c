/*
 * Application subclass that only logs an info message at process startup, after the base
 * initialization runs.
 */
package com.garnonia.tivu;

import android.app.Application;

import com.google.analytics.tracking.android.Log;

public class ApplicationExtender extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ApplicationExtender onCreate");
	}
}
