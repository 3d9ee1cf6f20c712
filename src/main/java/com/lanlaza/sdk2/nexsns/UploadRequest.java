/*
 * Collects upload options by chaining. On start, it passes them with the video's URI and size to
 * YouTubeUploader.uploadVideo, which builds the task. Nothing is checked here, and any option
 * never set reaches the owner as null.
 */
package com.lanlaza.sdk2.nexsns;

import android.net.Uri;

import com.lanlaza.app.common.task.Task;

import java.util.List;

/**
 * A YouTube upload of one MediaStore video; start() hands its settings to the owner.
 */
final class UploadRequest implements PreparedUpload {
    private final YouTubeUploader owner;
    private final Uri uri;
    /**
     * Boxed, so the size given at construction may be null; it is passed on unchanged.
     */
    private final Long size;
    private String title;
    private String description;
    private List<String> tags;
    private Category category;

    UploadRequest(YouTubeUploader owner, Uri uri, Long size) {
        this.owner = owner;
        this.uri = uri;
        this.size = size;
    }

    @Override
    public PreparedUpload withTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public PreparedUpload withDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public PreparedUpload withTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    @Override
    public PreparedUpload withCategory(Category category) {
        this.category = category;
        return this;
    }

    @Override
    public Task start() {
        // Only the category's id is sent; a missing category becomes a null id rather than a
        // failure.
        return owner.uploadVideo(uri, title, description, tags, category == null ? null : category.getId(), size);
    }
}
