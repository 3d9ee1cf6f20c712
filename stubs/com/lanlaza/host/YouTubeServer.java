// Host stand-in for the YouTube Data API v3 server (not app code), on 127.0.0.1 at a free port.
// It answers videoCategories.list from the categories it is given, and takes videos.insert by the
// resumable protocol, storing each video's bytes in its folder as ID.mp4.
// start() points the app's client at it (system property kinemix.youtube.url); install() is Host's call.
package com.lanlaza.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class YouTubeServer implements HttpHandler {
    /** One stored video: its metadata as sent, the Authorization header and the stored file. */
    public static final class Upload {
        public JSONObject metadata;
        public String authorization;
        public File file;
        public long length;
        public boolean complete;
    }

    /** The server that install() started last. */
    public static YouTubeServer current;

    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final JSONArray categories;
    private final File dir;
    private HttpServer server;

    /** categories holds {id, title, assignable} rows. */
    public YouTubeServer(JSONArray categories, File dir) {
        this.categories = categories;
        this.dir = dir;
    }

    /**
     * For the start and the tests: a server with three categories (one not assignable), storing under
     * the app's files in youtube/, and one Google account on the device.
     */
    public static YouTubeServer install(Context context) throws Exception {
        if (current != null) current.stop();
        current = new YouTubeServer(new JSONArray("[{id:'1',title:'Film & Animation'},{id:'22',title:'People & Blogs'},"
                + "{id:'18',title:'Short Movies',assignable:false}]"), new File(context.getFilesDir(), "youtube"));
        current.start();
        AccountManager.get(context).addAccountExplicitly(new Account("user@example.com", "com.google"), null, null);
        return current;
    }

    public String start() throws IOException {
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("kinemix.youtube.url", url);
        return url;
    }

    public void stop() {
        System.clearProperty("kinemix.youtube.url");
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] body = read(gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
            // The query is never read here, so videoCategories.list answers the same rows for any
            // request, while the YouTube Data API answers 400 when the required part parameter is
            // missing and filters by regionCode or id.
            if (path.endsWith("/youtube/v3/videoCategories") && "GET".equals(exchange.getRequestMethod())) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    items.put(new JSONObject().put("kind", "youtube#videoCategory").put("id", c.getString("id"))
                            .put("snippet", new JSONObject().put("title", c.getString("title")).put("assignable", c.optBoolean("assignable", true))));
                }
                send(exchange, 200, new JSONObject().put("kind", "youtube#videoCategoryListResponse").put("items", items));
            } else if (path.endsWith("/upload/youtube/v3/videos") && query.contains("uploadType=resumable") && !query.contains("upload_id=")) {
                Upload upload = new Upload();
                upload.metadata = new JSONObject(new String(body, "UTF-8"));
                // The Authorization header is only stored, never checked, so a missing or invalid
                // token is accepted, unlike the YouTube Data API, which rejects videos.insert
                // without valid OAuth credentials with 401.
                upload.authorization = exchange.getRequestHeaders().getFirst("Authorization");
                upload.length = Long.parseLong(String.valueOf(exchange.getRequestHeaders().getFirst("X-Upload-Content-Length")).replace("null", "-1"));
                int id = uploads.size();
                upload.file = new File(dir, "video" + id + ".mp4");
                new FileOutputStream(upload.file).close();
                uploads.add(upload);
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort()
                        + "/upload/youtube/v3/videos?uploadType=resumable&upload_id=" + id);
                send(exchange, 200, null);
            } else if (path.endsWith("/upload/youtube/v3/videos") && query.contains("upload_id=")) {
                Upload upload = uploads.get(Integer.parseInt(query.substring(query.indexOf("upload_id=") + 10).split("&")[0]));
                String range = exchange.getRequestHeaders().getFirst("Content-Range"); // bytes a-b/total or bytes */total
                long start = range != null && !range.contains("*") ? Long.parseLong(range.substring(6, range.indexOf('-'))) : upload.file.length();
                RandomAccessFile out = new RandomAccessFile(upload.file, "rw");
                out.seek(start);
                out.write(body);
                out.close();
                long stored = upload.file.length();
                if (range != null && range.contains("/") && !range.endsWith("/*")) {
                    upload.length = Long.parseLong(range.substring(range.indexOf('/') + 1));
                }
                if (stored < upload.length || upload.length < 0) {
                    if (stored > 0) exchange.getResponseHeaders().add("Range", "bytes=0-" + (stored - 1));
                    send(exchange, 308, null);
                } else {
                    upload.complete = true;
                    // The returned id is the stored file's name, such as video0 for the first
                    // upload, not an 11-character YouTube video ID, and the body echoes the sent
                    // metadata with only kind, id and a viewCount of 0 added, whereas YouTube
                    // fills in fields such as snippet.publishedAt and status.uploadStatus.
                    String id = upload.file.getName().replace(".mp4", "");
                    JSONObject video = new JSONObject(upload.metadata.toString()).put("kind", "youtube#video").put("id", id)
                            .put("statistics", new JSONObject().put("viewCount", "0"));
                    send(exchange, 200, video);
                }
            } else {
                send(exchange, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Not Found")));
            }
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(500, msg.length);
            exchange.getResponseBody().write(msg);
            exchange.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.toString().getBytes("UTF-8");
        if (json != null) exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
