// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// any failure of the service.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException() {}

    public DropboxException(String message) {
        super(message);
    }
}
