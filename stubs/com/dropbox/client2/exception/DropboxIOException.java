// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// a network failure.
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {
    public DropboxIOException() {}

    public DropboxIOException(String message) {
        super(message);
    }
}
