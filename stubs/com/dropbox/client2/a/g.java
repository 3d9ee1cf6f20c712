// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// a session that is not linked.
package com.dropbox.client2.a;

public class g extends a {
    public g() {}

    public g(String message) {
        super(message);
    }
}
