// Stand-in for the Dropbox Core SDK 1.x (a sign-in and storage service that cannot be had here; not app code):
// runs a request and parses its JSON answer. The account's storage is a folder on this machine
// (system property kinemix.dropbox.dir, by default dropbox/ in the temporary folder): an upload copies
// its stream there under its path, reporting the bytes copied as it goes.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RESTUtility {
    private RESTUtility() {}

    public static File root() {
        return new File(System.getProperty("kinemix.dropbox.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
    }

    public static HttpResponse execute(Session session, HttpUriRequest request) throws DropboxException {
        if (!session.isLinked()) throw new DropboxUnlinkedException();
        // Only requests built as Put are handled here, and they are written to a local file; any
        // other request fails with an unwrapped ClassCastException, whereas the SDK sends any
        // request over HTTP.
        Put put = (Put) request;
        File target = new File(root(), put.path);
        try {
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            long sent = 0;
            try {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = put.in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    put.listener.onProgress(sent += n);
                }
            } finally {
                out.close();
                put.in.close();
            }
            // The answer holds only path and bytes, far less metadata than the server sends back.
            JSONObject metadata = new JSONObject().put("path", put.path).put("bytes", sent);
            HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            response.setEntity(new StringEntity(metadata.toString(), "UTF-8"));
            return response;
        } catch (Exception e) {
            throw new DropboxIOException(e.toString());
        }
    }

    public static Object parseAsJSON(HttpResponse response) throws DropboxException {
        try {
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (Exception e) {
            throw new DropboxParseException(e.toString());
        }
    }

    static final class Put extends HttpPut {
        final String path;
        final InputStream in;
        final long length;
        final ProgressListener listener;

        Put(String path, InputStream in, long length, ProgressListener listener) {
            this.path = path;
            this.in = in;
            this.length = length;
            this.listener = listener;
        }
    }
}
