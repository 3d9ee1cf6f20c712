// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// an error answer of the server: its status and its body (the error, and the message for users).
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    public final Error body;
    public final int error;

    public DropboxServerException(int status, String error, String userError) {
        super(status + " " + error);
        this.error = status;
        body = new Error(error, userError);
    }

    public static final class Error {
        public final String error;
        public final String userError;

        Error(String error, String userError) {
            this.error = error;
            this.userError = userError;
        }
    }
}
