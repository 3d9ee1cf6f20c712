/*
 * Setup failures that DropboxUploader.authenticate sends as Task errors. They carry no exception,
 * and both message methods return the constant's name, for example "MISSING_API_KEY", with no
 * localisation.
 */
package com.lanlaza.sdk2.nexsns;

import android.content.Context;

import com.lanlaza.app.common.task.Task;

public enum SetupError implements Task.TaskError {
    MISSING_API_KEY,
    MANIFEST_INCOMPLETE;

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
