/*
 * Pairs an upload's builder with the Task it reports on while it waits in FacebookProvider's
 * pendingUploads queue.
 */
package com.lanlaza.sdk2.nexsns;

import com.lanlaza.app.common.task.Task;

final class PendingUpload
{
  Task task;
  FacebookUploadBuilder upload;
}
