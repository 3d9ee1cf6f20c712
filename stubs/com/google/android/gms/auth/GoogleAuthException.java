// Stand-in for Google Play services (a sign-in service that cannot be had here; not app code):
// a failed token request.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
