// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// the progress of an upload, in bytes sent.
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes);
}
