/*
 * Reads and writes an integer position through one shared interface.
 */
package com.lanlaza.app.kinemix.manager;

public interface ProgressSource {
	
	public void setPosition(int position);
	public int getPosition();
	
}
