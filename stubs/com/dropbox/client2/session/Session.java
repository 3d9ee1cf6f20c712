// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// a session; isLinked() tells whether it is linked to an account.
package com.dropbox.client2.session;

public abstract class Session {
    public abstract boolean isLinked();
}
