/*
 * Runs the app's registration, notice and update flows against a test service that TraceLogService
 * builds from a JSON file. It checks both the requests the service records and what the screens
 * show. The app's network calls run on AsyncTask, so every step that starts them is followed by
 * flush before anything is read. For the fault cases, the system property kinemix.service points
 * the app at another address. After each test the property is cleared and the service stopped.
 */
package com.lanlaza.app.common.tracelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.MainActivity;
import com.lanlaza.app.kinemix.activity.NoticeActivity;
import com.lanlaza.app.kinemix.analytics.ApiEndpoints;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.host.TraceLogService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Registration, notices and the update against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class TraceLogJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TraceLogService service;

    private TraceLogService serve(String data) throws Exception {
        // The service returned by use() is kept in the field so that stopService can stop it after
        // the test.
        return service = new TraceLogService(data).use();
    }

    @After
    public void stopService() {
        // Also clears the address override, so a fault test's property cannot redirect the next
        // test.
        service.stop();
        System.clearProperty("kinemix.service");
    }

    /** Runs the app's background requests to their end and delivers their results. */
    private static void flush() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in queue order, so this countdown runs only
        // after every request queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Background results are posted to the main looper; idling it delivers them before the
        // test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the home screen and returns the notice that it opens, or null. */
    private NotifyAppResponse.Notice startApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        flush();
        // Drains the activities started so far. The first NoticeActivity intent ends the scan, and
        // its notice is returned.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (NoticeActivity.class.getName().equals(intent.getComponent().getClassName())) return intent.getParcelableExtra("notice");
        }
        return null;
    }

    private NoticeActivity show(NotifyAppResponse.Notice notice) {
        return Robolectric.buildActivity(NoticeActivity.class, new Intent(app, NoticeActivity.class).putExtra("notice", notice)).setup().get();
    }

    private String data() throws Exception {
        // The path is resolved against the working directory, so the tests must run from the
        // module directory.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/service.json")), "UTF-8");
    }

    @Test
    public void registersTheAppOnce() throws Exception {
        serve(data());
        startApp();
        // The form of the first registerapp request. The device id must match, and the app id,
        // token and version are joined with spaces for one comparison.
        Map<String, String> form = service.requests("registerapp").get(0);
        assertEquals(AppUtils.getDeviceId(app), form.get("device_id"));
        assertEquals("YOUR_TRACELOG_APP_ID 360 1.6.1", form.get("app_id") + " " + form.get("app_token") + " " + form.get("version"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("kinemix_registered_key", false));
        // A second launch fetches notices again but skips registration, because the preference is
        // now set.
        startApp();
        assertEquals(2, service.requests("notifyapp").size());
        assertEquals(1, service.requests("registerapp").size());
    }

    @Test
    public void showsEachNoticeOnceTheUpdateFirst() throws Exception {
        serve(data());
        NotifyAppResponse.Notice update = startApp();
        // The update notice, idx 2, comes first. The next launch gives idx 1, and a third gives
        // none, because each notice is shown once.
        assertEquals(2, update.idx);
        NoticeActivity activity = show(update);
        // The notice's own field is the page the web view loads.
        assertEquals(update.notice, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Update", ((Button) activity.findViewById(R.id.button2)).getText().toString());
        NotifyAppResponse.Notice welcome = startApp();
        assertEquals(1, welcome.idx);
        assertEquals("Close", ((Button) show(welcome).findViewById(R.id.button1)).getText().toString());
        assertNull(startApp());
    }

    @Test
    public void aNoticeStaysWhenItsScreenIsRecreated() throws Exception {
        serve(data());
        NotifyAppResponse.Notice update = startApp();
        // recreate destroys and rebuilds the activity, and the update's button label must survive
        // it.
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(app, NoticeActivity.class).putExtra("notice", update)).setup();
        controller.recreate();
        assertEquals("Update", ((Button) controller.get().findViewById(R.id.button2)).getText().toString());
    }

    @Test
    public void updateDownloadsAndInstallsTheNewVersion() throws Exception {
        serve(data());
        NoticeActivity activity = show(startApp());
        activity.findViewById(R.id.button2).performClick();
        // Clicking Update closes the notice screen at once. The download is requested in the
        // background, hence the flush.
        assertTrue(activity.isFinishing());
        flush();
        ShadowDownloadManager downloads = Shadow.extract(app.getSystemService(DownloadManager.class));
        // The app saves the DownloadManager id in this preference; -1 is only the default for when
        // nothing was saved.
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("nex_appupdate_dl_id", -1);
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(downloads.getRequest(id));
        assertEquals("https://api.service.example/updates/kinemix", download.getUri().toString());

        // The device completes the download; AppUpdater's polling then installs it.
        assertTrue(new File(download.getDestination().getPath()).createNewFile());
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Advances the main looper's clock by one second so the app's poll sees the finished
        // download.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(download.getDestination(), install.getData());
    }

    /** What the registration listener and the notice task hear, and whether the app counts as registered. */
    private String registerAndFetch() throws Exception {
        StringBuilder heard = new StringBuilder();
        // Calls registration and the notice fetch directly, without a screen, so that both
        // listeners' output can be joined in one string.
        TraceLog.registerAppOnce(app, "kinemix_registered_key", new TraceLog.OnTraceLogListener() {
            @Override
            public void onAppRegistered(int result) {
                heard.append("result ").append(result);
            }

            @Override
            public void onAppUpdateAvailable(int result, String urlType, String url, String message) {
            }

            @Override
            public void onTraceLogError(TraceLog.ErrorCode errorCode, String errorMessage) {
                heard.append(errorCode);
            }
        }, "YOUR_TRACELOG_APP_ID", ApiEndpoints.registerUrls, "360");
        AppUtils.fetchNotifications(app, "360").onComplete(result -> heard.append(", notices"))
                .onFailure((task, event, error) -> heard.append(", no notices"));
        flush();
        // The registered preference is appended only when it is set; a result without ",
        // registered" shows the app was not marked registered.
        return heard + (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("kinemix_registered_key", false) ? ", registered" : "");
    }

    @Test
    public void serviceFaultsReachTheListenerAndShowNoNotice() throws Exception {
        // The service is stopped before any request, so registration reports IO_ERROR and the
        // notice fetch fails.
        serve(data()).stop();
        assertEquals("IO_ERROR, no notices", registerAndFetch());
        assertNull(startApp());

        // A fresh service is started, but the property sends requests to a path it does not serve,
        // which the app reports as JSON_ERROR.
        System.setProperty("kinemix.service", serve(data()).url() + "/missing");
        assertEquals("JSON_ERROR, no notices", registerAndFetch());

        // Result 2 reaches onAppRegistered and the request is still made, yet the app is not
        // marked registered and no notices are delivered.
        serve("{'result': 2, 'notices': [{'flag': 1, 'idx': 3, 'notice': 'https://api.service.example/notices/3.html'}]}");
        assertEquals("result 2, no notices", registerAndFetch());
        assertFalse(service.requests("registerapp").isEmpty());

        // a service that answers an empty object
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes("UTF-8"));
            exchange.close();
        });
        empty.start();
        System.setProperty("kinemix.service", "http://127.0.0.1:" + empty.getAddress().getPort());
        // An answer with no result field reaches the listener as -1.
        assertEquals("result -1, no notices", registerAndFetch());
        // Stopped here because stopService stops only the TraceLogService.
        empty.stop(0);
    }
}
