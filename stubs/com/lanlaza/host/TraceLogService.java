// Host stand-in for the trace-log service at ApiEndpoints' addresses (registerapp and notifyapp); not app code.
// It runs on 127.0.0.1 at a free port, takes the form POST that the app sends and answers the JSON that
// TraceLogRequestTask and NotifyApp read, from the data that it is given (a JSON object):
//   {"result": 0, "update": {"url": "...", "url_type": "...", "msg": "..."},
//    "notices": [{"type": "url", "flag": 1, "idx": 1, "notice": "http://..."}]}
// "result" is the result code of every answer (0 accepts); a request without a device_id gets result 1.
// registerapp answers the update's fields too; any other path answers 404 with a plain text body.
// use() sets the setting kinemix.service, which points the app at this service.
package com.lanlaza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TraceLogService {
    private final JSONObject data;
    private final HttpServer server;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public TraceLogService(String data) throws IOException, JSONException {
        this.data = new JSONObject(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    private static TraceLogService installed;

    /** For the start: one service with the data of the file named by -Dstart.service, else one that accepts and has no notices. */
    static void install() throws IOException, JSONException {
        String file = System.getProperty("start.service", "");
        if (installed == null) installed = new TraceLogService(file.isEmpty() ? "{\"result\": 0}" : new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
        installed.use();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app at this service through the setting kinemix.service. */
    public TraceLogService use() {
        System.setProperty("kinemix.service", url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The form of each request that reached the endpoint ("registerapp" or "notifyapp"), in order. */
    public List<Map<String, String>> requests(String endpoint) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (requests) {
            for (Map<String, String> form : requests) {
                if (endpoint.equals(form.get(""))) found.add(form);
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String endpoint = exchange.getRequestURI().getPath().replace("/", "");
        Map<String, String> form = readForm(exchange.getRequestBody());
        form.put("", endpoint);
        requests.add(form);
        JSONObject reply = new JSONObject().put("result", form.containsKey("device_id") ? data.optInt("result") : 1);
        String body;
        if (exchange.getRequestURI().getPath().equals("/registerapp/")) {
            JSONObject update = data.optJSONObject("update");
            for (Iterator<String> keys = update == null ? null : update.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                reply.put(key, update.get(key));
            }
            body = reply.toString();
        } else if (exchange.getRequestURI().getPath().equals("/notifyapp/")) {
            JSONArray notices = data.optJSONArray("notices");
            body = reply.put("notices", notices == null ? new JSONArray() : notices).toString();
        } else {
            body = "Not found";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(body.startsWith("{") ? 200 : 404, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
