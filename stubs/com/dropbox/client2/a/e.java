// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// a cancelled request.
package com.dropbox.client2.a;

public class e extends a {
    public e() {}

    public e(String message) {
        super(message);
    }
}
