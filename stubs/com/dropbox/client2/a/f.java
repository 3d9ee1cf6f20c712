// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// an error answer of the server: its status b and its body a (a the error, b the message for users).
package com.dropbox.client2.a;

public class f extends a {
    public final Body a;
    public final int b;

    public f(int status, String error, String userError) {
        super(status + " " + error);
        b = status;
        a = new Body(error, userError);
    }

    public static final class Body {
        public final String a;
        public final String b;

        Body(String error, String userError) {
            a = error;
            b = userError;
        }
    }
}
