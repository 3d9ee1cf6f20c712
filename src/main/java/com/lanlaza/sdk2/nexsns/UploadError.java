/*
 * Failure values that a task can carry. getException is always null, and the Context passed to
 * getLocalizedMessage is never used, so the text is never translated.
 */
package com.lanlaza.sdk2.nexsns;

import android.content.Context;

import com.lanlaza.app.common.task.Task;

/**
 * YouTube upload failures with no underlying exception; both messages are the constant's name.
 */
public enum UploadError implements Task.TaskError {
    UNKNOWN_ERROR, NOT_CONNECTED, SIGN_IN_FAILURE;

    @Override
    public final Exception getException() {
        return null;
    }

    @Override
    public final String getLocalizedMessage(Context context) {
        return name();
    }

    @Override
    public final String getMessage() {
        return name();
    }
}
