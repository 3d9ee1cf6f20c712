/*
 * Static wrappers over android.util.Log that keep the package's logging in one place: debug maps
 * to Log.d and error to Log.e, each with an optional throwable.
 */
package com.lanlaza.sdk2.nexsns;

import android.util.Log;

/**
 * The SDK's log.
 */
final class SnsLog {
    private SnsLog() {}

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
