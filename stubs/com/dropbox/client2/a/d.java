// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// an answer that could not be parsed.
package com.dropbox.client2.a;

public class d extends a {
    public d() {}

    public d(String message) {
        super(message);
    }
}
