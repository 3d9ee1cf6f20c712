/*
 * Wraps one local video file for a Dropbox upload and starts it through the shared fields of its
 * DropboxUploader. The title, description, tags and category setters return the same object and
 * store nothing. start chooses the Task the caller will watch and stores it in
 * uploader.uploadTask, where DropboxUploadTask reports progress and the result. It then runs the
 * upload right away, or defers it until authentication succeeds when the uploader is not yet
 * authenticated.
 */
package com.lanlaza.sdk2.nexsns;

import android.net.Uri;

import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.util.List;

final class DropboxUpload implements PreparedUpload {

    private DropboxUploader uploader;

    /**
     * Kept from prepareUpload, and null when MediaStore had no row for the file; start reads it
     * but the upload itself sends only file.
     */
    private Uri mediaUri = null;			// MediaStore Video Uri
    private File file = null;

    public DropboxUpload(DropboxUploader dropboxUploader,Uri mediaUri, File file) {
        this.uploader = dropboxUploader;

        this.mediaUri = null;
        this.file = null;

        this.mediaUri = mediaUri;
        this.file = file;
    }

    @Override
    public final PreparedUpload withTitle(String title) {
        return this;
    }

    @Override
    public final PreparedUpload withDescription(String description) {
        return this;
    }

    @Override
    public final PreparedUpload withTags(List<String> tags) {
        return this;
    }

    @Override
    public final PreparedUpload withCategory(Category category) {
        return this;
    }

    @Override
    public final Task start() {
        final DropboxUploader dropbox = uploader;
        Uri videoUri = mediaUri;
        final File file = this.file;
        // Unauthenticated: the upload runs inside authenticate's success listener, and the Task
        // returned below is the linkTask that authenticate produced.
        if (!dropbox.authenticated) {
            // 연결이 끝난 뒤 업로드를 시작함.
            dropbox.authenticate().onSuccess(new Task.OnTaskEventListener() {
                @Override
                public void onTaskEvent(Task task, Task.Event event) {
                    // Reusing linkTask as uploadTask sends upload progress, COMPLETE and failure
                    // to the same Task the caller already got from start.
                    if ( dropbox.linkTask != null ) {
                        dropbox.uploadTask = dropbox.linkTask;
                    } else {
                        dropbox.uploadTask = new Task();
                    }

                    // The remote folder is fixed, so every upload lands under one top-level
                    // Dropbox folder named after the file.
                    new DropboxUploadTask(dropbox, dropbox.session, "/KineMaster/",
                            file).execute();
                }
            }).onFailure(new Task.OnFailListener() {
                @Override
                public void onFail(Task task, Task.Event event, Task.TaskError error) {
                }
            }).onComplete(new Task.OnTaskEventListener() {
                @Override
                public void onTaskEvent(Task task, Task.Event event) {

                }
            });

        } else {
            // A finished linkTask belongs to an earlier upload.
            if (dropbox.linkTask != null && dropbox.linkTask.isRunning()) {
                dropbox.uploadTask = dropbox.linkTask;
            } else {
                dropbox.uploadTask = new Task();
            }

            // The chosen task must be in uploadTask before execute, because the background task's
            // main-thread callbacks dereference uploader.uploadTask.
            new DropboxUploadTask(dropbox, dropbox.session, "/KineMaster/",
                    file
            ).execute();
            return dropbox.uploadTask;
        }
        // In the unauthenticated path, authenticate has just assigned this task.
        return dropbox.linkTask;
    }


}
