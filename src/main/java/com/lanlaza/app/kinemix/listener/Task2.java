package com.lanlaza.app.kinemix.listener;

/**
 * run has an empty body, so on its own this class does no work.
 */
public class Task2 {
	public Task2() {
	}

	public void run() {
	}
}
