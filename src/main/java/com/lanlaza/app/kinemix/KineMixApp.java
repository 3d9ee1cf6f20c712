/*
 * Keeps the running Application object in a static field so other code can reach it through
 * getInstance, and calls DeviceUtils.getKeyHash once as the process starts.
 */
package com.lanlaza.app.kinemix;

import android.app.Application;

import com.lanlaza.app.kinemix.util.DeviceUtils;

public class KineMixApp extends Application {
	@SuppressWarnings("unused")
	private static final String TAG = KineMixApp.class.getSimpleName();
	private static KineMixApp instance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static final KineMixApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DeviceUtils.getKeyHash(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
