package com.fenlerel.monetization;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics event logger: no analytics service is attached, and each event is
 * only written to the Android log.
 */
public class EventLogger {

	public static void logEvent(Context context, String event) {
		Log.i("EventLogger", event);
	}
}
