// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// an answer that could not be parsed.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
    public DropboxParseException() {}

    public DropboxParseException(String message) {
        super(message);
    }
}
