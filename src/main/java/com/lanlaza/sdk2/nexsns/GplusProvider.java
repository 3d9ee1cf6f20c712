/*
 * Shares a local video through the Google+ app's send screen. prepareUpload checks only that the
 * file exists. start then checks that the app is installed and enabled, finds the file's row in
 * the MediaStore video table to get its content URI and MIME type, and fires an ACTION_SEND intent
 * at that package. The task ends with COMPLETE as soon as the intent is sent, so it reports
 * nothing of what happens in the other app. Failures arrive as GplusUploadError values.
 */
package com.lanlaza.sdk2.nexsns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.util.List;

/**
 * Shares a video of the MediaStore through the Google+ app, which must be installed and enabled.
 */
final class GplusProvider extends CloudStorage {
    static final String PACKAGE = "com.google.android.apps.plus";
    private final Activity activity;

    GplusProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public PreparedUpload prepareUpload(final File file) {
        // Only existence is checked when the upload is prepared; the app check and the MediaStore
        // lookup wait until start.
        if (!file.exists()) {
            return null;
        }
        return new PreparedUpload() {
            // Kept for the intent's EXTRA_TEXT; it stays null if withTitle is never called.
            private String title;

            public PreparedUpload withTitle(String title) {
                this.title = title;
                return this;
            }

            // Description, tags and category are accepted to satisfy the interface but not stored;
            // the share intent carries only the title.
            public PreparedUpload withDescription(String description) {
                return this;
            }

            public PreparedUpload withTags(List<String> tags) {
                return this;
            }

            public PreparedUpload withCategory(Category category) {
                return this;
            }

            public Task start() {
                Task task = new Task();
                try {
                    // A disabled app is thrown as NameNotFoundException so that it takes the same
                    // failure path as a missing one.
                    if (!activity.getPackageManager().getApplicationInfo(PACKAGE, 0).enabled) {
                        throw new PackageManager.NameNotFoundException();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    task.sendFailure(GplusUploadError.GPLUS_APP_DISABLED_OR_NOT_INSTALLED);
                    return task;
                }
                Uri uri = null;
                String mimeType = null;
                // Looks the file up by its absolute path in the DATA column. A file that was never
                // scanned into the MediaStore gives no row.
                Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE},
                        MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
                if (cursor != null) {
                    // Only the first matching row is used: its _ID is appended to the content URI,
                    // and its MIME type becomes the intent type.
                    if (cursor.moveToFirst()) {
                        uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                        mimeType = cursor.getString(1);
                    }
                    cursor.close();
                }
                // Both values come from the same row, so this fails when no row matched or when
                // the row has no MIME type.
                if (uri == null || mimeType == null) {
                    task.sendFailure(GplusUploadError.NULL_URI_OR_MIMETYPE);
                    return task;
                }
                // setPackage addresses the intent to the Google+ app alone, so no chooser of other
                // apps is offered.
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, title);
                activity.startActivity(intent);
                // Signalled right after startActivity; this task never reports progress or
                // SUCCESS.
                task.signalEvent(Task.Event.COMPLETE);
                return task;
            }
        };
    }
}
