/*
 * Base activity for posting videos to SNS providers. An ActivityDelegate receives every lifecycle
 * call and activity result. An upload first goes through begin, which claims the single uploading
 * flag and shows the ShareNotification. It then goes through run, which ties the task's progress
 * and outcome to that notification and clears the flag. upload loads the provider's categories
 * first and starts the post in that callback, while uploadVideo starts at once with only a title;
 * while the flag is set, both return without doing anything.
 */
package com.lanlaza.app.kinemix.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanlaza.app.common.callback.ResultListener;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.ShareNotification;
import com.lanlaza.sdk2.nexsns.ActivityDelegate;
import com.lanlaza.sdk2.nexsns.Category;
import com.lanlaza.sdk2.nexsns.CloudStorage;
import com.lanlaza.sdk2.nexsns.PreparedUpload;

import java.io.File;
import java.util.List;

/**
 * A NexActivity that hands its lifecycle and results to the SNS providers, as SNSActivity does, and
 * runs one upload at a time with its notification.
 */
public class NexSNSActivity extends NexActivity {

    /**
     * Built by the field initializer, so it exists before onCreate forwards the first lifecycle
     * call to it.
     */
    private ActivityDelegate delegate = new ActivityDelegate(this);
    private boolean uploading;

    public ActivityDelegate getUploader() {
        return delegate;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Posts the video with the given account, under the provider's first category when it lists
     * any. Ignored while another upload runs or when the file is missing.
     */
    public void upload(String provider, int accountIndex, final String title, final String text, String path) {
        // The account is selected on the storage before prepareUpload, so the prepared upload uses
        // accountIndex.
        CloudStorage storage = delegate.getStorage(provider);
        storage.setSelectedAccountIndex(accountIndex);
        // The notification shows the title, or text when title is null; for example, title null
        // and text "Hi" shows "Hi".
        final PreparedUpload upload = begin(storage, title != null ? title : text, path);
        if (upload != null) {
            // Categories are requested only when begin succeeded, so a refused or busy upload
            // makes no category request.
            storage.loadCategories().onComplete(new ResultListener() {
                @Override
                public void onResult(Object result) {
                    List<Category> categories = (List<Category>) result;
                    // Title and description get the caller's values unchanged, even a null title;
                    // a null or empty category list leaves the category null.
                    run(upload.withTitle(title).withDescription(text)
                            .withCategory(categories == null || categories.isEmpty() ? null : categories.get(0)).start());
                }
            }).onFailure(new Task.OnFailListener() {
                @Override
                public void onFail(Task task, Task.Event event, Task.TaskError error) {
                    // When category loading fails no upload is started; the category task itself
                    // goes to run, which is then the only path left that can clear uploading.
                    run(task);
                }
            });
        }
    }

    /** Hands the video to the provider with only a title. */
    public void uploadVideo(String provider, String title, String path) {
        // Unlike upload, no account index is set here, so the storage keeps whichever account it
        // already has selected.
        PreparedUpload upload = begin(delegate.getStorage(provider), title, path);
        if (upload != null) {
            run(upload.withTitle(title).start());
        }
    }

    private PreparedUpload begin(CloudStorage storage, String title, String path) {
        // The flag is checked before prepareUpload, so a busy activity never touches the file; a
        // null from prepareUpload leaves the flag false and shows no notification.
        PreparedUpload upload = uploading ? null : storage.prepareUpload(new File(path));
        if (upload != null) {
            // Set before any task exists; only the listeners attached in run reset it.
            uploading = true;
            ShareNotification.getInstance(this).showNotification(title);
        }
        return upload;
    }

    /** Shows the task's progress and its result, then allows the next upload. */
    final void run(Task task) {
        final ShareNotification notification = ShareNotification.getInstance(this);
        task.onProgress(new Task.OnProgressListener() {
            @Override
            public void onProgress(Task task, int progress, int maxProgress) {
                // Long arithmetic keeps progress * 100 from overflowing int; for example, 3 of 12
                // gives 25 percent.
                notification.setProgress((int) (progress * 100L / maxProgress));
            }
        }).onComplete(new Task.OnTaskEventListener() {
            @Override
            public void onTaskEvent(Task task, Task.Event event) {
                uploading = false;
                notification.showResult(getString(R.string.msg_share_post_complete));
            }
        }).onFailure(new Task.OnFailListener() {
            @Override
            public void onFail(Task task, Task.Event event, Task.TaskError error) {
                uploading = false;
                // Without an error object a fixed failure string is shown; otherwise the error's
                // own localized message is shown.
                notification.showResult(error == null ? getString(R.string.msg_share_post_failed) : error.getLocalizedMessage(NexSNSActivity.this));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate gets each lifecycle call before super, except onSaveInstanceState, where it
        // writes after super has saved its own state.
        delegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        delegate.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        delegate.onSaveInstanceState(state);
    }

    @Override
    protected void onStart() {
        delegate.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }
}
