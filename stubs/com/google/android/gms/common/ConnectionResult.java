// Stand-in for Google Play services (a sign-in service that cannot be had here; not app code):
// why a connection failed, and the screen that may resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + (errorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : String.valueOf(errorCode))
                + ", resolution=" + resolution + "}";
    }
}
