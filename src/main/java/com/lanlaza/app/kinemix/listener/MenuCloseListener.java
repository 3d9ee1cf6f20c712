/*
 * Plain, non-final class whose run does nothing; a subclass can supply the work.
 */
package com.lanlaza.app.kinemix.listener;

/**
 * run has an empty body, so on its own this class does no work.
 */
public class MenuCloseListener {
	public MenuCloseListener() {
	}

	public void run() {
	}
}
