/*
 * Single-method callback that receives the value a Promise produces.
 */
package com.lanlaza.app.common.async;

public interface ResultCallback<T> {
	void onResult(T result);
}
