// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// a file too big to upload.
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {
    public DropboxFileSizeException() {}

    public DropboxFileSizeException(String message) {
        super(message);
    }
}
