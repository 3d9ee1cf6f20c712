package com.lanlaza.app.kinemix.listener;

/**
 * Reports whether the implementer has finished preparing and is ready for use.
 */
public interface Preparable {
    public boolean isPrepared();
}
