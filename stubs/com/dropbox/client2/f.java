// Stand-in for the Dropbox Core SDK 1.x under its obfuscated names (a sign-in and storage service that cannot be had here; not app code):
// runs a request and parses its JSON answer. The account's storage is a folder on this machine
// (system property kinemix.dropbox.dir, by default dropbox/ in the temporary folder): an upload copies
// its stream there under its path, reporting the bytes copied as it goes.
package com.dropbox.client2;

import com.dropbox.client2.c.l;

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

public final class f {
    private f() {}

    public static File root() {
        return new File(System.getProperty("kinemix.dropbox.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
    }

    public static HttpResponse a(l session, HttpUriRequest request) throws com.dropbox.client2.a.a {
        if (!session.b()) throw new com.dropbox.client2.a.g();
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
                    put.listener.a(sent += n);
                }
            } finally {
                out.close();
                put.in.close();
            }
            JSONObject metadata = new JSONObject().put("path", put.path).put("bytes", sent);
            HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            response.setEntity(new StringEntity(metadata.toString(), "UTF-8"));
            return response;
        } catch (Exception e) {
            throw new com.dropbox.client2.a.c(e.toString());
        }
    }

    public static Object a(HttpResponse response) throws com.dropbox.client2.a.a {
        try {
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (Exception e) {
            throw new com.dropbox.client2.a.d(e.toString());
        }
    }

    static final class Put extends HttpPut {
        final String path;
        final InputStream in;
        final long length;
        final c_2 listener;

        Put(String path, InputStream in, long length, c_2 listener) {
            this.path = path;
            this.in = in;
            this.length = length;
            this.listener = listener;
        }
    }
}
