// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// the API of one session. putFileOverwriteRequest(path, stream, length, listener) prepares an upload that
// AppUtils.upload runs through RESTUtility.
package com.dropbox.client2;

import com.dropbox.client2.session.Session;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.InputStream;
import java.util.Map;

public class DropboxAPI<T extends Session> {
    private final T session;

    public DropboxAPI(T session) {
        this.session = session;
    }

    public T getSession() {
        return session;
    }

    /**
     * The SDK returns an UploadRequest here; this stub returns an AppUtils wrapping a
     * RESTUtility.Put.
     */
    public AppUtils putFileOverwriteRequest(String path, InputStream in, long length, ProgressListener listener) {
        return new AppUtils(new RESTUtility.Put(path, in, length, listener), session);
    }

    /** The metadata of an uploaded file, as the service returned it. */
    public static class Entry {
        public final Map<String, Object> metadata;

        public Entry(Map<String, Object> metadata) {
            this.metadata = metadata;
        }
    }
}
