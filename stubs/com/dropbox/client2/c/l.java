// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// a session; b() tells whether it is linked to an account.
package com.dropbox.client2.c;

public abstract class l {
    public abstract boolean b();
}
