/*
 * Extends the async Task with named events, an error and progress. Each Event maps by name onto a
 * TaskEvent, so the two enums must share constant names. Listeners register through listen, which
 * wraps them in a ValueForwarder on the matching TaskEvent, and signalEvent fires the events.
 * sendFailure stores the error before it signals FAIL, so fail listeners receive it. Progress does
 * not go through the events: setProgress pushes it straight to the progressListeners list.
 */
package com.lanlaza.app.common.task;

import android.content.Context;

import com.lanlaza.app.common.async.Promise.ValueForwarder;
import com.lanlaza.app.common.async.TaskEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The fuller form of common.async.Task: each event fires at most once and reaches the listeners
 * added for it, at once for a listener added after it fired. A failure carries its TaskError,
 * and progress reaches every progress listener.
 */
public class Task extends com.lanlaza.app.common.async.Task {

	public enum Event {
		SUCCESS, FAIL, COMPLETE, CANCEL
	}

	public interface TaskError {
		Exception getException();
		String getLocalizedMessage(Context context);
		String getMessage();
	}

	public interface OnTaskEventListener {
		void onTaskEvent(Task task, Event event);
	}

	public interface OnFailListener {
		void onFail(Task task, Event event, TaskError error);
	}

	public interface OnProgressListener {
		void onProgress(Task task, int progress, int maxProgress);
	}

	private TaskError error;
	private int progress;
	private int maxProgress;
	private final List<OnProgressListener> progressListeners = new ArrayList<OnProgressListener>();

	public static TaskError makeTaskError(Exception exception) {
		// An exception with a null message falls back to its toString, so the error text is never
		// null for a non-null exception.
		return makeTaskError(exception.getMessage() != null ? exception.getMessage() : exception.toString(), exception);
	}

	public static TaskError makeTaskError(String message) {
		return makeTaskError(message, null);
	}

	/**
	 * The localized message ignores the context and returns the same text as getMessage.
	 */
	private static TaskError makeTaskError(final String message, final Exception exception) {
		return new TaskError() {
			@Override
			public Exception getException() {
				return exception;
			}

			@Override
			public String getLocalizedMessage(Context context) {
				return message;
			}

			@Override
			public String getMessage() {
				return message;
			}
		};
	}

	/**
	 * Exactly one of onEvent and onFail is given; a non-null onFail is chosen, and it reads the
	 * error field at the moment the event is forwarded.
	 */
	private Task listen(final Event event, final OnTaskEventListener onEvent, final OnFailListener onFail) {
		addListener(TaskEvent.valueOf(event.name()), new ValueForwarder(null) {
			@Override
			public void forward(com.lanlaza.app.common.async.Task sender) {
				if (onFail != null) {
					onFail.onFail(Task.this, event, error);
				} else {
					onEvent.onTaskEvent(Task.this, event);
				}
			}
		});
		return this;
	}

	public Task onSuccess(OnTaskEventListener listener) {
		return listen(Event.SUCCESS, listener, null);
	}

	public Task onComplete(OnTaskEventListener listener) {
		return listen(Event.COMPLETE, listener, null);
	}

	public Task onFailure(OnFailListener listener) {
		return listen(Event.FAIL, null, listener);
	}

	/** A listener added after progress was set hears the latest progress at once. */
	public Task onProgress(OnProgressListener listener) {
		progressListeners.add(listener);
		// maxProgress starts at 0, so a positive value shows that setProgress has already run.
		if (maxProgress > 0) listener.onProgress(this, progress, maxProgress);
		return this;
	}

	/**
	 * Events fire in argument order; setResult relies on this to signal SUCCESS before COMPLETE.
	 */
	public void signalEvent(Event... events) {
		for (Event event : events) signal(TaskEvent.valueOf(event.name()));
	}

	public boolean didSignalEvent(Event event) {
		return hasFired(TaskEvent.valueOf(event.name()));
	}

	public void sendFailure(TaskError error) {
		this.error = error;
		signalEvent(Event.FAIL);
	}

	public void setProgress(int progress, int maxProgress) {
		this.progress = progress;
		this.maxProgress = maxProgress;
		// The loop runs over a copy, so a listener that adds another listener during the callback
		// does not disturb the iteration.
		for (OnProgressListener listener : new ArrayList<OnProgressListener>(progressListeners)) {
			listener.onProgress(this, progress, maxProgress);
		}
	}

	/** Only a finished task is complete; a failed or cancelled one is neither complete nor running. */
	public boolean isComplete() {
		return didSignalEvent(Event.COMPLETE);
	}

	public boolean isRunning() {
		return !isComplete() && !didSignalEvent(Event.FAIL) && !didSignalEvent(Event.CANCEL);
	}
}
