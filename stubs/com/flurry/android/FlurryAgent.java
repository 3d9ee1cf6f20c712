// Stand-in for the Flurry Analytics SDK (an outside analytics service that is not rebuilt here):
// only the members the app calls. Sessions and events are written to the log under the tag
// "FlurryAgent" instead of being sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.i(TAG, "captureUncaughtExceptions=" + capture);
    }

    /**
     * The API key is ignored; only the context's class name is logged.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logEvent(String event, Map<String, String> params) {
        String line = params == null ? event : event + params;
        Log.i(TAG, "event " + line);
    }
}
