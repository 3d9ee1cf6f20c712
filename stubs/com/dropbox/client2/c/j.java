// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// a key and its secret.
package com.dropbox.client2.c;

public class j {
    public final String a;
    public final String b;

    public j(String key, String secret) {
        a = key;
        b = secret;
    }
}
