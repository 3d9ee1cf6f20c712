/*
 * Events a Task signals; only PROGRESS can fire repeatedly.
 */
package com.lanlaza.app.common.async;

public enum TaskEvent {
	SUCCESS,
	FAIL,
	COMPLETE,
	CANCEL,
	PROGRESS,
	RESULT_AVAILABLE
}
