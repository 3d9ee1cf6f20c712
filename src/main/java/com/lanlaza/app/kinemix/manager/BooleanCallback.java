package com.lanlaza.app.kinemix.manager;

public interface BooleanCallback {
    /**
     * Delivers one boolean outcome whose meaning is set by the caller.
     */
    public void onResult2(boolean result);
}
