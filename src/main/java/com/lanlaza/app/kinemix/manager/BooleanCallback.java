package com.lanlaza.app.kinemix.manager;

public interface BooleanCallback {
    /**
     * Shows the controls when visible is true and hides them when it is false.
     */
    public void setControlsVisible(boolean visible);
}
