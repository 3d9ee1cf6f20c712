/*
 * Wraps the FlurryAgent analytics calls in static methods. Sessions open and close around a
 * Context, and events go out with or without string parameters. Each call writes a debug line
 * through Log before reaching Flurry. The two range helpers turn a duration in milliseconds or a
 * size in bytes into a coarse bucket label, so these values map to a small set of strings.
 */
package com.lanlaza.app.kinemix.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.lanlaza.app.common.util.Log;

import java.util.Map;

public class AnalyticsTracker {
	private static final String tag = AnalyticsTracker.class.getSimpleName();
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	static {
		// Runs once when the class loads, so crash capture is already on before the first session
		// starts.
		FlurryAgent.setCaptureUncaughtExceptions(true);
	}
	
	/**
	 * Buckets are 5 s wide up to 20 s, 10 s wide up to a minute, 30 s wide up to ten minutes and
	 * 10 min wide up to an hour. Negative input lands in the first bucket. For example, 95000 ms
	 * gives temp 3, so s is 90 and ss is 120, which yields "1:30~2:00sec".
	 */
	public static String getDurationRange(long dur) {
		String range = "";
		if (dur < 5000) {
			range = "0~5sec";
		} else if (dur >= 5000 && dur < 10000) {
			range = "5~10sec";
		} else if (dur >= 10000 && dur < 15000) {
			range = "10~15sec";
		} else if (dur >= 15000 && dur < 20000) {
			range = "15~20sec";
		} else if (dur >= 20000 && dur < 1000*60) {
			int temp = (int) (dur / (1000*10));
			range = String.format("%02d~%02dsec", temp*10, (temp+1)*10);

		} else if (dur >= 1000*60 && dur < 1000*10*60) {
			int temp = (int) (dur / (1000*30));
			int s = temp*30;
			int s0 = s / 60;
			int s1 = s % 60;
			int ss = (temp + 1) * 30;
			int ss0 = ss / 60;
			int ss1 = ss % 60;
			range = String.format("%d:%02d~%d:%02dsec", s0, s1, ss0, ss1);
		} else if (dur >= 1000*10*60 && dur < 1000*60*60) {
			int temp = (int) (dur / (1000*10*60));
			range = String.format("%d~%dmin", temp*10, (temp+1)*10);
		} else {
			range = "over 1hour";
		}
		return range;
	}

	public static void startSession(Context context, String sender) {
		Log.d(tag, "start : " + sender);
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}
	
	public static void endSession(Context context, String sender) {
		Log.d(tag, "End : " + sender);
		FlurryAgent.onEndSession(context);
	}
	
	public static void logEvent(String event) {
		Log.d(tag, "logEvent : " + event);
		FlurryAgent.logEvent(event);
	}
	
	public static void logEventWithParams(String event, Map<String, String> params) {
		Log.d(tag, "logEvent : " + event);
		// params must not be null, because this loop reads it before Flurry ever sees it.
		for(String key : params.keySet()) {
			Log.d(tag, "==> key : " + key + ", value : " + params.get(key));
		}
		FlurryAgent.logEvent(event ,params);
	}

	/**
	 * Uses 1024-based megabytes. For example, 250 MB divided by 100 MB gives temp 2, which yields
	 * "200~300MB".
	 */
	public static String getSizeRange(long size) {
		String range = "";
		if (size < 1024 * 1024 /* 1mb */) {
			range = "under 1MB";
		} else if (size >= 1024 * 1024 && size < 1024 * 1024 * 10) {
			range = "1~10MB";
		} else if (size >= 1024 * 1024 * 10 && size < 1024 * 1024 * 100) {
			long temp = size / (1024*1024*10);
			range = String.format("%d~%dMB", temp*10, (temp+1)*10);
		} else if (size >= 1024 * 1024 * 100 && size < 1024 * 1024 * 1024) {
			long temp = size / (1024*1024*100);
			range = String.format("%d~%dMB", temp*100, (temp+1)*100);
		} else if (size >= 1024 * 1024 * 1024) {
			range = "over 1GB";
		}
		return range;
	}
}
