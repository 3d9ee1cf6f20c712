// Stand-in for the Facebook SDK 3.x (a sign-in service that cannot be had here; not app code):
// a video upload. The account's storage is the folder facebook/ in the app's files: executeAsync
// copies the video there off the main thread, with the post's properties beside it as NAME.json,
// and reports the bytes sent and then the response on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.OpenGraphObject;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class Request {
    private final Session session;
    private final File file;
    private final Callback callback;
    private OpenGraphObject graphObject;
    private NexFBVideoUploadProg progress;

    private Request(Session session, File file, Callback callback) {
        this.session = session;
        this.file = file;
        this.callback = callback;
    }

    public static Request newUploadVideoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        return new Request(session, file, callback);
    }

    public void setGraphObject(OpenGraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public void setNexFBVideoUploadProg(NexFBVideoUploadProg progress) {
        this.progress = progress;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    // The result's id is the video's file name, whereas the Graph API answers with
                    // an id it assigns.
                    response = new Response(Collections.<String, Object>singletonMap("id", upload(main)), null);
                } catch (Exception e) {
                    response = new Response(null, new FacebookRequestError(e.toString()));
                }
                final Response result = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(result);
                    }
                });
            }
        }).start();
    }

    private String upload(Handler main) throws IOException {
        if (session == null || !session.isOpened()) throw new IOException("session not open");
        File dir = new File(session.context.getFilesDir(), "facebook");
        dir.mkdirs();
        InputStream in = new FileInputStream(file);
        OutputStream out = new FileOutputStream(new File(dir, file.getName()));
        try {
            byte[] buffer = new byte[64 * 1024];
            int sent = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                final int bytes = sent += n;
                if (progress != null) main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.updateBytes(null, bytes);
                    }
                });
            }
        } finally {
            in.close();
            out.close();
        }
        if (graphObject != null) {
            OutputStream meta = new FileOutputStream(new File(dir, file.getName() + ".json"));
            meta.write(new JSONObject(graphObject.asMap()).toString().getBytes("UTF-8"));
            meta.close();
        }
        return file.getName();
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface NexFBVideoUploadProg {
        void updateBytes(String response, int bytes);
    }
}
