// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// a file too big to upload.
package com.dropbox.client2.a;

public class b extends a {
    public b() {}

    public b(String message) {
        super(message);
    }
}
