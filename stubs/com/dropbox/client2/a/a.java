// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// any failure of the service.
package com.dropbox.client2.a;

public class a extends Exception {
    public a() {}

    public a(String message) {
        super(message);
    }
}
