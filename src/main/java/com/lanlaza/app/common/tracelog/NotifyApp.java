/*
 * Fetches the app's notices from the notice service and records which notices were shown.
 * checkForNotifications must be called on the main thread: it runs fetch in an AsyncTask and
 * returns its ResultTask at once. fetch tries the URIs in order and returns either a parsed
 * NotifyAppResponse or a TaskError as a plain Object. onPostExecute tells the two apart by type.
 * The shown flags live in a private preferences file, keyed by each notice's idx.
 */
package com.lanlaza.app.common.tracelog;

import android.content.Context;
import android.os.AsyncTask;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.app.kinemix.analytics.ApiEndpoints;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the notice service for the app's notices and remembers which ones were shown.
 */
public final class NotifyApp {
    private static final String PREFS = "nex_notifyapp";

    private NotifyApp() {
    }

    /**
     * Posts the request to each URI in turn until one answers with result 0. The response, whose
     * notices are never null, or else the last failure reaches the task on the main thread.
     */
    public static ResultTask<NotifyAppResponse> checkForNotifications(URI[] uris, NotifyAppRequest request) {
        // The task is returned before the request runs, so callers attach their listeners to it
        // afterwards.
        final ResultTask<NotifyAppResponse> task = new ResultTask<NotifyAppResponse>();
        new AsyncTask<UriRequestBundle, Void, Object>() {
            @Override
            protected Object doInBackground(UriRequestBundle... bundles) {
                return fetch(bundles[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                // fetch returns only these two types, so anything that is not a response is a
                // TaskError.
                if (result instanceof NotifyAppResponse) {
                    task.sendResult((NotifyAppResponse) result);
                } else {
                    task.sendFailure((Task.TaskError) result);
                }
            }
        }.execute(new UriRequestBundle(uris, request));
        return task;
    }

    private static Object fetch(UriRequestBundle bundle) {
        // This error is returned only when there are no URIs; any attempt replaces it.
        Task.TaskError error = Task.makeTaskError("No notice service");
        for (URI uri : bundle.uris) {
            try {
                // Every URI gets a fresh client with a 10 s connect timeout and a 20 s read
                // timeout.
                HttpClient client = new DefaultHttpClient();
                AppUtils.setConnectionTimeout(client.getParams(), 10000);
                AppUtils.setSocketTimeout(client.getParams(), 20000);
                HttpPost post = new HttpPost(ApiEndpoints.resolve(uri.toString()));
                post.setEntity(new UrlEncodedFormEntity(bundle.request.params, "UTF-8"));
                HttpResponse response = client.execute(post);
                // The body is read before the status is checked, so the status line alone becomes
                // the error on a non-200 reply.
                String body = TraceLog.convertStreamToString(response.getEntity().getContent());
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    error = Task.makeTaskError(response.getStatusLine().toString());
                    continue;
                }
                NotifyAppResponse parsed = parse(body);
                // A reply with any other result code counts as a failure, and the loop moves on to
                // the next URI. After the last URI, the most recent error is returned.
                if (parsed.result == TraceLog.RESULT_OK) return parsed;
                error = Task.makeTaskError("result " + parsed.result);
            } catch (IOException e) {
                error = Task.makeTaskError(e);
            } catch (JSONException e) {
                error = Task.makeTaskError(e);
            }
        }
        return error;
    }

    private static NotifyAppResponse parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        NotifyAppResponse response = new NotifyAppResponse();
        // A missing "result" throws a JSONException, which fetch records as that URI's failure.
        response.result = json.getInt("result");
        JSONArray list = json.optJSONArray("notices");
        // A missing or non-array "notices" gives an empty array, so notices is never null.
        response.notices = new NotifyAppResponse.Notice[list == null ? 0 : list.length()];
        for (int i = 0; i < response.notices.length; i++) {
            JSONObject item = list.getJSONObject(i);
            NotifyAppResponse.Notice notice = response.notices[i] = new NotifyAppResponse.Notice();
            notice.type = item.optString("type");
            notice.flag = item.optInt("flag");
            // Only "idx" is required for each item; the other fields default to an empty string or
            // 0.
            notice.idx = item.getInt("idx");
            notice.notice = item.optString("notice");
        }
        return response;
    }

    /** Kept in the app's preferences, so a notice stays shown across starts. */
    public static boolean wasMessageShown(Context context, int idx) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("shown_" + idx, false);
    }

    public static void markMessageShown(Context context, int idx) {
        // commit writes synchronously, so a later wasMessageShown sees the flag at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("shown_" + idx, true).commit();
    }
}
