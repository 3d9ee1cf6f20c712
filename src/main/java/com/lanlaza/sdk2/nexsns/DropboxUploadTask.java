/*
 * Runs one file upload to Dropbox on an AsyncTask worker and reports to uploader.uploadTask.
 * doInBackground calls uploadFile, which sends the file to remoteFolder plus the file name in
 * overwrite mode and publishes byte counts along the way. onProgressUpdate turns each count into a
 * percentage, and onPostExecute signals COMPLETE or sends a failure carrying errorMessage. The
 * caller must set uploader.uploadTask before execute, since both main-thread callbacks use it.
 */
package com.lanlaza.sdk2.nexsns;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.http.HttpStatus;

public final class DropboxUploadTask extends AsyncTask {

    private long fileSize;
    private String remoteFolder;
    private File file;
    private DropboxAPI<?> session;

    private String errorMessage;
    private AppUtils result;

    private DropboxUploader uploader;

    public DropboxUploadTask (DropboxUploader uploader,
                              DropboxAPI session,
                              String dropBoxPath, File file) {
        super();
        this.uploader = uploader;

        // Read once at construction; every progress percentage divides by this value.
        fileSize = file.length();

        this.session = session;

        remoteFolder = dropBoxPath;
        this.file = file;
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        if (uploadFile()) {
            return true;
        }

        return false;
    }

    private Boolean uploadFile () {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // remoteFolder is joined to the name with no separator, so it must end in a slash:
            // "/dir/" and "clip.mp4" give "/dir/clip.mp4".
            String path = remoteFolder + file.getName();

            // onProgress runs off the main thread; publishProgress hands each byte count to
            // onProgressUpdate on the main thread.
            result = session.putFileOverwriteRequest(path, inputStream, file.length(), new ProgressListener() {
                @Override
                public final void onProgress(long bytes) {
                    publishProgress(new Long[]{bytes});
                }
            });
            // upload() is called only on a non-null request; a null one falls through to return
            // false with errorMessage unchanged.
            if (result != null) {
                result.upload();

                return true;
            }
        } catch (DropboxUnlinkedException e) {
            errorMessage = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) {
            errorMessage = "This file is too big to upload";
        } catch (DropboxPartialFileException e) {
            errorMessage = "Upload canceled";
        } catch (DropboxServerException e) {
            if (e.error == HttpStatus.SC_UNAUTHORIZED) {
                // Unauthorized, so we should unlink them.  You may want to
                // automatically log the user out in this case.
            } else if (e.error == HttpStatus.SC_FORBIDDEN) {
                // Forbidden. The user doesn't have permission to upload to this path.
            } else if (e.error == HttpStatus.SC_NOT_FOUND) {
                // Not found.  Most likely wrong file path.
            } else {
                // Some other error occurred.
            }

            // Uses the body's userError, falling back to its error when it is null.
            errorMessage = e.body.userError;
            // Example: a body with userError null and error "Forbidden" gives the message
            // "Forbidden".
            if (errorMessage == null) {
                errorMessage = e.body.error;
            }

        } catch (DropboxIOException e) {
            errorMessage = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            errorMessage = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            errorMessage = "Unknown error.  Try again.";
        } catch (FileNotFoundException e) {
        }
        // A FileNotFoundException also ends here with no message set, so the failure carries
        // whatever errorMessage already held.
        return false;
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        // Rounds to the nearest percent: 2,500,000 of 10,000,000 bytes gives 100.0 × 0.25 + 0.5 =
        // 25.5, which the int cast truncates to 25.
        int percentComplete = (int)(100.0 * ((Long)(progress[0])) / fileSize + 0.5);
        uploader.uploadTask.setProgress(percentComplete, 100);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxes the Boolean that doInBackground returned from uploadFile.
        boolean success = (Boolean) result;
        if (success) {

            // Forces 100 percent before COMPLETE, because the last progress callback can land
            // below 100 after rounding.
            uploader.uploadTask.setProgress(100, 100);
            uploader.uploadTask.signalEvent(Task.Event.COMPLETE);

        } else {
            uploader.uploadTask.sendFailure(Task.makeTaskError(errorMessage));
        }
    }
}
