// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// the app's key and secret.
package com.dropbox.client2.c;

public final class k extends j {
    public k(String key, String secret) {
        super(key, secret);
    }
}
