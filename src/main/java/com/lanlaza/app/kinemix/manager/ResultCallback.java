package com.lanlaza.app.kinemix.manager;

/**
 * 결과 콜백 인터페이스
 */
public interface ResultCallback {
	/**
	 * success is false when the operation failed.
	 */
	public void onResult(boolean success);
}
