/*
 * Wraps android.util.Log, forwarding a message only when the static level mLogLevel reaches the
 * method's threshold, and returning 0 otherwise. The app name is always part of the tag: d, e and
 * i prepend the caller's tag to the message, while v and w append it to the tag. As initialized at
 * LOG_LEVEL_ERROR, only the e methods and the three-argument d emit.
 */
package com.lanlaza.app.common.util;

import java.io.OutputStreamWriter;

public class Log {
	private static final String APP_NAME = "[KineMix]";

	private static final int LOG_LEVEL_NOTHING  = 0;
	private static final int LOG_LEVEL_ERROR    = 1;
	private static final int LOG_LEVEL_DEBUG    = 2;
	private static final int LOG_LEVEL_INFO     = 3;
	private static final int LOG_LEVEL_VERBOSE  = 4;
	/**
	 * Higher values let more methods through; for example, INFO (3) passes d and i but not v or w.
	 */
	private static int mLogLevel = LOG_LEVEL_ERROR;
	
	private static OutputStreamWriter osw = null;
	
	public static int d(String tag, String msg) {
		return (mLogLevel >= LOG_LEVEL_DEBUG ? android.util.Log.d(APP_NAME, tag + " " + msg) : 0);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return (mLogLevel > LOG_LEVEL_NOTHING ? android.util.Log.d(APP_NAME, tag + " " + msg, tr) : 0);
	}

	public static int e(String tag, String msg) {
		return (mLogLevel > LOG_LEVEL_NOTHING ? android.util.Log.e(APP_NAME, tag + " " + msg) : 0);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return (mLogLevel > LOG_LEVEL_NOTHING ? android.util.Log.e(APP_NAME, tag + " " + msg, tr) : 0);
	}

	public static int i(String tag, String msg) {
		return (mLogLevel >= LOG_LEVEL_INFO ? android.util.Log.i(APP_NAME, tag + " " + msg) : 0);
	}

	public static int v(String tag, String msg) {
		if (mLogLevel >= LOG_LEVEL_VERBOSE) {
			return android.util.Log.v(APP_NAME + " " + tag, msg);
		}
		return 0;
	}

	public static int w(String tag, String msg) {
		return (mLogLevel >= LOG_LEVEL_VERBOSE ? android.util.Log.w(APP_NAME + " " + tag, msg) : 0);
	}
	private static void writeLog(String msg) {
		try {
			osw.write(msg);
			osw.flush();
		} catch (Exception e) {
		}
	}
	private static void writeLog(String level, String tag, String msg) {
		writeLog(level + "/" + APP_NAME + tag + "\t" + msg + "\n");
	}
}
