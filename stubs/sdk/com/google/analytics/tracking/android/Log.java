/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry
 * here serves: its logger, written to android.util.Log.
 */
package com.google.analytics.tracking.android;

public class Log {

	public static void i(String message) {
		android.util.Log.i("GAV3", message);
	}
}
