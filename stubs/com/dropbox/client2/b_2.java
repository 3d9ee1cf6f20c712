// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// the metadata of an uploaded file, as the service returned it.
package com.dropbox.client2;

import java.util.Map;

public class b_2 {
    public final Map<String, Object> a;

    public b_2(Map<String, Object> metadata) {
        a = metadata;
    }
}
