package com.lanlaza.app.common.callback;

import com.lanlaza.app.common.async.ResultCallback;

/**
 * common.async.ResultCallback for any result: ResultTask.onComplete hands it the task's result.
 */
public interface ResultListener extends ResultCallback<Object> {
}
