/*
 * Collects the title and description for one video file and hands itself to the owning
 * FacebookProvider when start is called. Tags and categories are accepted and ignored. Privacy
 * defaults to FRIENDS and has no setter here. publishVideo reads these package-private fields
 * directly.
 */
package com.lanlaza.sdk2.nexsns;

import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.util.List;

final class FacebookUploadBuilder
  implements PreparedUpload
{
  String description;
  File file;
  private FacebookProvider owner;
  Privacy privacy;
  String title;

  FacebookUploadBuilder(FacebookProvider owner, File file)
  {
    this.owner = owner;
    this.title = null;
    this.description = null;
    this.privacy = Privacy.FRIENDS;
    this.file = file;
  }

  /**
   * Passes null as reuseTask, so each call gets a new Task. publishVideo takes the title and
   * description from the builder's fields rather than from these arguments.
   */
  @Override
  public final Task start()
  {
    return this.owner.uploadVideo(this, null, this.title, this.description);
  }

  @Override
  public final PreparedUpload withDescription(String description)
  {
    this.description = description;
    return this;
  }

  @Override
  public final PreparedUpload withTags(List<String> tags)
  {
    return this;
  }

  @Override
  public final PreparedUpload withCategory(Category category)
  {
    return this;
  }

  @Override
  public final PreparedUpload withTitle(String title)
  {
    this.title = title;
    return this;
  }

  @Override
  public final String toString()
  {
    return "[FacebookUploadBuilder " + this.file + "]";
  }
}
