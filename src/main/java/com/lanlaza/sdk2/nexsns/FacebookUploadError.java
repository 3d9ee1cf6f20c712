/*
 * Errors a Facebook upload task can fail with. None wraps an exception, and both the message and
 * the localized message are the constant's name, such as "UPLOAD_FILE_TOO_BIG".
 */
package com.lanlaza.sdk2.nexsns;

import android.content.Context;

import com.lanlaza.app.common.task.Task;

public enum FacebookUploadError
  implements Task.TaskError
{
  UPLOAD_FILE_NOT_FOUND,  UPLOAD_FILE_TOO_BIG;

  @Override
  public final Exception getException()
  {
    return null;
  }

  @Override
  public final String getLocalizedMessage(Context context)
  {
    return name();
  }

  @Override
  public final String getMessage()
  {
    return name();
  }
}
