/*
 * Contract for objects offered a Back press first; returning false lets the press go on to the
 * next handler.
 */
package com.lanlaza.app.kinemix.listener;

/**
 * Takes a Back press; returns true when it consumed it.
 */
public interface BackHandler {
    public boolean handleBack();
}
