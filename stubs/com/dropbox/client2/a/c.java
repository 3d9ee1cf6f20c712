// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// a network failure.
package com.dropbox.client2.a;

public class c extends a {
    public c() {}

    public c(String message) {
        super(message);
    }
}
