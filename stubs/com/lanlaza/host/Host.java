// Host stand-in: the device side that the app meets under Robolectric (this is not app code).
// The start and the tests call install() so that each part's stand-ins (media, engines, services) are in place.
package com.lanlaza.host;

import android.content.Context;

public final class Host {
    private Host() {
    }

    /** Installs every part's stand-ins; mediaDir may be null. */
    public static void install(Context context, java.io.File mediaDir) {
        // The device's auto-rotate setting (on), which the screens read for their orientation.
        android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        DeviceMedia.install(context, mediaDir);
        BundledAssets.install(context);
        try {
            TraceLogService.install();
            YouTubeServer.install(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
