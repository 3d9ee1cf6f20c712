/*
 * Task errors named for Gplus uploads. None wraps an exception, and the constant's name serves as
 * both the plain message and the localized message.
 */
package com.lanlaza.sdk2.nexsns;

import android.content.Context;

import com.lanlaza.app.common.task.Task;

public enum GplusUploadError
  implements Task.TaskError
{
  GPLUS_APP_DISABLED_OR_NOT_INSTALLED,  NULL_URI_OR_MIMETYPE;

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
