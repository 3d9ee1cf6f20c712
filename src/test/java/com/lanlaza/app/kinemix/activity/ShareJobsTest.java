package com.lanlaza.app.kinemix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.android.AuthActivity;
import com.lanlaza.app.kinemix.MediaTestSupport;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.fragment.SharePostFragment;
import com.lanlaza.app.kinemix.manager.ShareNotification;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.host.Host;
import com.lanlaza.host.YouTubeServer;
import com.lanlaza.sdk2.nexsns.CloudStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Sharing an export from its ShareFragment: the chooser, YouTube, Facebook, Google+, Dropbox and the notification. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Appended to the text of every post, so "hi" is expected back as "hi This video was made by
     * #KineMix"; the chooser text is the same words without the leading space.
     */
    static final String TAIL = " This video was made by #KineMix";
    Context ctx;
    File video;
    /**
     * Kept beside act so a test can pause and resume the screen; each call to open() replaces
     * both.
     */
    ActivityController<ExportActivity> controller;
    ExportActivity act;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.resetSingletons();
        // Clears the notification singleton by reflection so no state from an earlier test carries
        // over.
        ReflectionHelpers.setStaticField(ShareNotification.class, "instance", null);
        ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getExternalFilesDir(null), "KineMix");
        // The copy under the KineMix folder is the export that every test shares and compares byte
        // for byte against the uploaded results.
        video = MediaTestSupport.copy("h264_kf1000.mp4", dir, "KineMix_1.mp4");
        Host.install(ctx, dir);
        HomeJobsTest.markGuidesShown(ctx);
    }

    /** Opens the share screen of an export of a saved project. */
    void open() {
        Project project = HomeJobsTest.saveProject(ctx, "mix", video.getPath());
        ContentValues values = new ContentValues();
        values.put("path", video.getPath());
        // Registers the video as an export of the saved project before the screen is built.
        values.put("proejctId", project.getProjectId());
        KinemixDatabase.getInstance(ctx).insert("export", values);
        Intent intent = new Intent(ctx, ExportActivity.class).putExtra("extra_project", project).putExtra("extra_share_mode", true);
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test clicks them.
        controller = Robolectric.buildActivity(ExportActivity.class, intent).setup();
        act = controller.get();
        MediaTestSupport.idle(500);
    }

    /** Opens the post form of the provider's button. */
    void openPost(int button) {
        act.findViewById(button).performClick();
        MediaTestSupport.idle(500);
        // The provider's button must replace the post_field container with the post form, or the
        // later field lookups would find nothing.
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.post_field) instanceof SharePostFragment);
    }

    /** Fills the open post form and sends it. */
    void send(String title, String text) {
        // A null title skips the title field, for providers whose form is used here without one.
        if (title != null) ((EditText) act.findViewById(R.id.post_title)).setText(title);
        ((EditText) act.findViewById(R.id.post_text)).setText(text);
        act.findViewById(R.id.post_upload).performClick();
    }

    void post(int button, String title, String text) {
        openPost(button);
        send(title, text);
    }

    /** Runs the main looper task by task until the upload ends; returns each "text|progress" the notification showed. */
    List<String> finish() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<String>();
        // Up to 4000 rounds while an upload is marked running or the main looper still has work;
        // each idle round sleeps 5 ms, so the wait is capped at about 20 s of sleeping.
        for (int i = 0; i < 4000 && (act.isUploading() || !looper.isIdle()); i++) {
            if (looper.isIdle()) {
                // Sleeping instead of breaking gives background threads time to post their next
                // task to the main looper.
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            Notification n = shadowOf(manager).getNotification(1001);
            // getInt gives 0 when no progress is set, so a plain text notification reads as
            // "Upload complete.|0".
            String state = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|" + n.extras.getInt(Notification.EXTRA_PROGRESS);
            // Only a change from the previous entry is kept: three progress updates of
            // "Uploading…|100" in a row give one entry, but a state that returns after another is
            // listed again.
            if (state != null && (shown.isEmpty() || !state.equals(shown.get(shown.size() - 1)))) shown.add(state);
        }
        // Fails when the 4000 rounds ran out before the upload ended.
        assertFalse(act.isUploading());
        return shown;
    }

    static String last(List<String> shown) {
        // Throws IndexOutOfBoundsException on an empty list, which is what happens when no
        // notification was ever shown.
        return shown.get(shown.size() - 1);
    }

    @Test
    public void playWithTheExportGoneLeavesTheScreenOpen() {
        // The export file is gone before the screen opens, so playing and seeking work on a
        // missing video.
        assertTrue(video.delete());
        open();
        android.view.SurfaceView view = (android.view.SurfaceView) act.findViewById(R.id.video);
        // Calls each callback registered on the fake holder by hand to hand the screen its
        // surface.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        act.findViewById(R.id.play).performClick();
        android.widget.SeekBar seek = (android.widget.SeekBar) act.findViewById(R.id.seek);
        // fromUser true makes this a user seek to 500 rather than a programmatic one.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        MediaTestSupport.idle(500);
        // The screen must not close itself over the missing file.
        assertFalse(act.isFinishing());
    }

    @Test
    public void chooserShareSendsTheExportWithItsText() {
        open();
        act.findViewById(R.id.share_button_chn).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With no text typed, the chooser carries only the tail, with no leading space.
        assertEquals("This video was made by #KineMix", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Resolves the shared content URI through its _data column to prove that it points at the
        // export file.
        android.database.Cursor c = ctx.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(video.getPath(), c.getString(0));
        c.close();
    }

    @Test
    public void youTubePostStoresTheVideoInTheServerWithTitleAndCategory() throws Exception {
        open();
        post(R.id.share_youtube, "My mix", "hello");
        // The pattern is escaped because split takes a regex, in which a bare | means alternation.
        assertEquals("Upload complete.", last(finish()).split("\\|")[0]);
        YouTubeServer.Upload upload = YouTubeServer.current.uploads.get(0);
        assertTrue(upload.complete);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(upload.file.toPath()));
        JSONObject snippet = upload.metadata.getJSONObject("snippet");
        assertEquals("My mix", snippet.getString("title"));
        assertEquals("hello" + TAIL, snippet.getString("description"));
        // the first assignable category of the list
        assertEquals("1", snippet.getString("categoryId"));
    }

    @Test
    public void facebookPostLandsTheVideoInItsFolderWithProgressAndResult() throws Exception {
        open();
        post(R.id.share_facebook, null, "hi");
        List<String> shown = finish();
        // The first notification shows the full post text with progress 0, before any upload
        // progress.
        assertEquals("hi" + TAIL + "|0", shown.get(0));
        assertTrue(shown.contains("Uploading…|100"));
        assertEquals("Upload complete.|0", last(shown));
        File dir = new File(ctx.getFilesDir(), "facebook");
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(dir, video.getName()).toPath()));
        JSONObject meta = new JSONObject(new String(Files.readAllBytes(new File(dir, video.getName() + ".json").toPath()), "UTF-8"));
        assertEquals("hi" + TAIL, meta.getString("description"));
    }

    @Test
    public void googlePlusHandsTheVideoToItsApp() throws Exception {
        // Installing an enabled package with this name makes the app visible to the package
        // manager; without it the last test gets GPLUS_APP_DISABLED_OR_NOT_INSTALLED.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.google.android.apps.plus";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.enabled = true;
        shadowOf(ctx.getPackageManager()).installPackage(app);
        open();
        act.findViewById(R.id.share_googleplus).performClick();
        Intent send = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.packageName, send.getPackage());
        assertEquals("video/mp4", send.getType());
        // The video goes to the app as a media store content URI, not as a file path.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        // The hand-off to the app still ends the upload and leaves a completion notification.
        assertEquals("Upload complete.|0", last(finish()));
    }

    @Test
    public void dropboxLinksThenUploadsIntoTheAccountFolder() throws Exception {
        File root = new File(ctx.getFilesDir(), "dropbox");
        // Set before open() so the Dropbox storage of this screen uses it; the file later expected
        // under root shows where uploads land.
        System.setProperty("kinemix.dropbox.dir", root.getPath());
        open();
        CloudStorage dropbox = act.getUploader().getStorage("dropbox");
        dropbox.setAppKey("testkey");
        // setAppSecret and onCreate are called through ReflectionHelpers because they cannot be
        // called directly from this test's package.
        ReflectionHelpers.callInstanceMethod(dropbox, "setAppSecret", ClassParameter.from(String.class, "testsecret"));
        ReflectionHelpers.callInstanceMethod(dropbox, "onCreate", ClassParameter.from(Bundle.class, null));
        // the manifest's scheme for this key
        ComponentName auth = new ComponentName(ctx, AuthActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("db-testkey");
        // Without this filter the package manager would not resolve the db-testkey scheme, and the
        // link Intent would not name AuthActivity.
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(auth, filter);

        // With no linked account, uploading first starts the sign-in screen rather than sending
        // the file.
        act.uploadVideo("dropbox", "", video.getPath());
        Intent link = shadowOf(act).getNextStartedActivity();
        assertEquals(auth, link.getComponent());
        // Creating AuthActivity on the link Intent runs the sign-in; pausing and resuming the
        // share screen afterwards lets it pick up the result and go on with the upload.
        Robolectric.buildActivity(AuthActivity.class, link).create();
        controller.pause().resume();
        assertEquals("Upload complete.|0", last(finish()));
        // The linked account's key is kept in the "prefs" preferences under ACCESS_KEY.
        assertEquals("oauth2:", ctx.getSharedPreferences("prefs", 0).getString("ACCESS_KEY", null));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(root, "KineMaster/" + video.getName()).toPath()));

        // a later share screen finds the account linked and uploads at once
        open();
        // The new screen has its own uploader, so the keys and onCreate must be set again before
        // uploading.
        dropbox = act.getUploader().getStorage("dropbox");
        dropbox.setAppKey("testkey");
        ReflectionHelpers.callInstanceMethod(dropbox, "setAppSecret", ClassParameter.from(String.class, "testsecret"));
        ReflectionHelpers.callInstanceMethod(dropbox, "onCreate", ClassParameter.from(Bundle.class, null));
        // This time no sign-in screen is needed, and the upload goes straight to the notification.
        act.uploadVideo("dropbox", "", video.getPath());
        assertEquals("Upload complete.|0", last(finish()));
        System.clearProperty("kinemix.dropbox.dir");
    }

    @Test
    public void aSecondUploadIsRefusedWhileOneRuns() throws Exception {
        open();
        post(R.id.share_facebook, null, "hi");
        // The Facebook upload is still running when the YouTube button is pressed, since the
        // looper has not been pumped yet.
        assertTrue(act.isUploading());
        act.findViewById(R.id.share_youtube).performClick();
        assertEquals("An upload is already running.", ShadowToast.getTextOfLatestToast());
        MediaTestSupport.idle(100);
        // The refusal leaves post_field empty: no second post form opens.
        assertNull(act.getSupportFragmentManager().findFragmentById(R.id.post_field));
        // Drains the first upload so it does not run on into the next test.
        finish();
    }

    @Test
    public void aPostNeedsItsTitleOnYouTubeAndItsTextEverywhere() throws Exception {
        open();
        post(R.id.share_youtube, "", "hello");
        // An empty title is rejected on YouTube even with text present.
        assertEquals("Enter a title.", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.post_title)).setText("t");
        ((EditText) act.findViewById(R.id.post_text)).setText("");
        act.findViewById(R.id.post_upload).performClick();
        assertEquals("Enter some text.", ShadowToast.getTextOfLatestToast());
        // Neither rejected form starts an upload.
        assertFalse(act.isUploading());
    }

    @Test
    public void theChosenAccountReachesTheUpload() throws Exception {
        Account second = new Account("second@example.com", "com.google");
        // Adds a second Google account so the account picker has more than one row.
        AccountManager.get(ctx).addAccountExplicitly(second, null, null);
        open();
        openPost(R.id.share_youtube);
        act.findViewById(R.id.account_field).performClick();
        MediaTestSupport.idle(500);
        ListView list = (ListView) act.getSupportFragmentManager().findFragmentById(R.id.post_field).getView().findViewById(R.id.listview);
        // Position 1 picks the second row, which the asserted label shows to be the added account.
        list.performItemClick(null, 1, 1);
        MediaTestSupport.idle(1000);
        assertEquals("second@example.com", ((TextView) act.findViewById(R.id.post_account)).getText().toString());
        send("t", "x");
        finish();
        // The token issued for this account and these scopes must reach the server as a Bearer
        // header, which proves that the chosen account, not the first one, signed the upload.
        String token = AccountManager.get(ctx).peekAuthToken(second,
                "oauth2: https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/youtube");
        assertEquals("Bearer " + token, YouTubeServer.current.uploads.get(0).authorization);
    }

    @Test
    public void youTubeWithoutAGoogleAccountFailsToSignIn() throws Exception {
        // With no Google account on the device, the YouTube sign-in cannot succeed.
        shadowOf(AccountManager.get(ctx)).removeAllAccounts();
        open();
        post(R.id.share_youtube, "t", "x");
        assertTrue(last(finish()).contains("SIGN_IN_REQUIRED"));
        // trying again fails again
        act.upload("youtube", 0, "t", "x", video.getPath());
        assertTrue(last(finish()).contains("SIGN_IN_REQUIRED"));
        // Neither attempt reaches the YouTube server.
        assertTrue(YouTubeServer.current.uploads.isEmpty());
    }

    @Test
    public void uploadErrorsReachTheNotification() throws Exception {
        open();
        // A path to a file that does not exist must end in UPLOAD_FILE_NOT_FOUND in the
        // notification.
        act.upload("facebook", 0, null, "x", new File(video.getParent(), "missing.mp4").getPath());
        assertEquals("UPLOAD_FILE_NOT_FOUND|0", last(finish()));
        // a folder is there but cannot be opened as the video
        act.upload("facebook", 0, null, "x", video.getParent());
        assertEquals("UPLOAD_FILE_NOT_FOUND|0", last(finish()));
        // Google+ with no Google+ app on the device
        act.findViewById(R.id.share_googleplus).performClick();
        assertEquals("GPLUS_APP_DISABLED_OR_NOT_INSTALLED|0", last(finish()));
    }
}
