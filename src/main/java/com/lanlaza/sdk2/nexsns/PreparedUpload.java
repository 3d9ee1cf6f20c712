/*
 * Lets a caller set title, description, tags and category in one chain and then run the upload. A
 * provider may ignore options its service cannot use.
 */
package com.lanlaza.sdk2.nexsns;

import com.lanlaza.app.common.task.Task;

import java.util.List;

/**
 * An upload of one file, set up by chaining, then run by start(). The returned task reports
 * progress, then COMPLETE or FAIL.
 */
public interface PreparedUpload {
    PreparedUpload withTitle(String title);

    PreparedUpload withDescription(String description);

    PreparedUpload withTags(List<String> tags);

    PreparedUpload withCategory(Category category);

    Task start();
}
