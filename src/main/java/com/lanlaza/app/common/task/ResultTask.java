/*
 * A Task with a typed result: setResult stores the result, then signals SUCCESS and COMPLETE, so
 * each ResultListener added through onComplete reads the stored value when COMPLETE reaches it.
 */
package com.lanlaza.app.common.task;

import com.lanlaza.app.common.callback.ResultListener;

/**
 * The fuller form of common.async.Promise: a Task that completes with a result, which
 * ResultListeners receive on completion.
 */
public class ResultTask<T> extends Task {
	private T result;

	public void setResult(T result) {
		this.result = result;
		signalEvent(Event.SUCCESS, Event.COMPLETE);
	}

	public void sendResult(T result) {
		setResult(result);
	}

	public ResultTask<T> onComplete(final ResultListener listener) {
		onComplete(new OnTaskEventListener() {
			@Override
			public void onTaskEvent(Task task, Event event) {
				listener.onResult(result);
			}
		});
		return this;
	}
}
