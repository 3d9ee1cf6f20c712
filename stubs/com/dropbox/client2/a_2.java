// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// the API of one session. a(path, stream, length, listener) prepares an upload that AppUtils.getAccountInfo runs through f.
package com.dropbox.client2;

import com.dropbox.client2.c.l;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.InputStream;

public class a_2<T extends l> {
    private final T session;

    public a_2(T session) {
        this.session = session;
    }

    public T a() {
        return session;
    }

    public AppUtils a(String path, InputStream in, long length, c_2 listener) {
        return new AppUtils(new f.Put(path, in, length, listener), session);
    }
}
