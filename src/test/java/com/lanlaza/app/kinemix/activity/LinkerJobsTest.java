/*
 * Checks how LinkerParseActivity handles requests from other apps. Each request is built as JSON,
 * Base64-encoded into a kinemix URI and started as a VIEW intent. An accepted request finishes the
 * linker and starts MixActivity or ExportActivity with FLAG_ACTIVITY_CLEAR_TOP and an extra_args
 * bundle flagged from_linker. A refused request shows one dialog naming the error, starts nothing,
 * and finishes after OK. The request, withClips and intent helpers build the input, and send,
 * accepted and refused run it and check the outcome. setUp supplies three real test videos, one
 * file that is not a movie, and an output path that does not exist yet.
 */
package com.lanlaza.app.kinemix.activity;

import static com.lanlaza.app.kinemix.MediaTestSupport.await;
import static com.lanlaza.app.kinemix.MediaTestSupport.copy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.lanlaza.app.kinemix.MediaTestSupport;
import com.lanlaza.app.kinemix.fragment.MixGuide01Fragment;
import com.lanlaza.app.kinemix.fragment.MixGuide02Fragment;
import com.lanlaza.app.kinemix.fragment.MixGuidePagerAdapter;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.host.Host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Requests from another app: a VIEW intent on kinemix:?<Base64 of the JSON request>. */
@RunWith(RobolectricTestRunner.class)
public class LinkerJobsTest {
    /**
     * Each test gets a fresh temporary root, so the media copies and the output folder never
     * outlive it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * a and b share one codec and differ in key-frame spacing, c uses another codec, broken holds
     * plain text, and out is never created in setUp.
     */
    private File a, b, c, broken, out;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaTestSupport.resetSingletons();
        File dir = tmp.newFolder("media");
        a = copy("h264_kf1000.mp4", dir, "a.mp4");
        b = copy("h264_kf200.mp4", dir, "b.mp4");
        c = copy("mpeg4_kf1000.mp4", dir, "c.mp4");
        broken = new File(dir, "broken.mp4");
        // Text bytes in a .mp4 name give a file that exists but can't be read as media.
        try (FileOutputStream stream = new FileOutputStream(broken)) {
            stream.write("not a movie".getBytes(StandardCharsets.UTF_8));
        }
        out = new File(tmp.getRoot(), "out");
        Host.install(app, null);
    }

    /**
     * Builds the JSON request with the fields the linker reads: the function, the output folder,
     * the calling app, and one videoPath object per file; passing no files gives an empty videos
     * array.
     */
    private JSONObject request(String function, File... videos) throws JSONException {
        JSONArray list = new JSONArray();
        for (File video : videos) {
            list.put(new JSONObject().put("videoPath", video.getAbsolutePath()));
        }
        return new JSONObject().put("function", function).put("directoryPath", out.getAbsolutePath())
                .put("from_app_info", new JSONObject().put("f_appname", "Caller").put("f_package", "com.example.caller"))
                .put("videos", list);
    }

    /**
     * Adds count clips of the given type, all cut from one source at 1000 ms for 2000 ms, so a
     * clip that is loaded ends at 3000 ms.
     */
    private static JSONObject withClips(JSONObject request, int type, File source, int count) throws JSONException {
        JSONArray clips = new JSONArray();
        for (int i = 0; i < count; i++) {
            clips.put(new JSONObject().put("clipType", type).put("clipSource", new JSONObject()
                    .put("sourceItem", source.getAbsolutePath()).put("startTime", 1000).put("duration", 2000)));
        }
        return request.put("clips", clips);
    }

    private static Intent intent(String query) {
        // The query is taken verbatim, so a test can pass text that is not Base64.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("kinemix://request?" + query));
    }

    private static LinkerParseActivity send(Intent intent) throws Exception {
        // The latest dialog is remembered first, so a dialog left by an earlier call is not taken
        // as this request's answer.
        Object before = ShadowAlertDialog.getLatestDialog();
        LinkerParseActivity linker = Robolectric.buildActivity(LinkerParseActivity.class, intent).setup().get();
        // The linker may finish or show its dialog only after background work, so this waits for
        // either outcome.
        await(() -> linker.isFinishing() || ShadowAlertDialog.getLatestDialog() != before);
        return linker;
    }

    private static Intent accepted(JSONObject request, Class<?> target) throws Exception {
        // NO_WRAP keeps the Base64 on one line, so no line break ends up inside the URI query.
        LinkerParseActivity linker = send(intent(Base64.encodeToString(
                request.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        assertTrue(linker.isFinishing());
        Intent next = shadowOf(linker).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        // CLEAR_TOP must be set on the started intent, not just a flag in the extras.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(next.getBundleExtra("extra_args").getBoolean("from_linker"));
        return next;
    }

    /** The request is refused with the dialog "NAME: -ordinal", and OK leaves. */
    private static void refused(String message, Intent intent) throws Exception {
        LinkerParseActivity linker = send(intent);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // A refusal must start no other activity before the dialog is dismissed.
        assertNull(shadowOf(linker).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts its work to the main looper, so the looper is run before checking that
        // the linker finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(linker.isFinishing());
    }

    private void refused(String message, JSONObject request) throws Exception {
        refused(message, intent(Base64.encodeToString(request.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
    }

    @Test
    public void aMixRequestOpensTheMixEditorWithItsSourcesClipsAndLockedOutputFolder() throws Exception {
        // The manifest routes the request to the linker.
        assertEquals(LinkerParseActivity.class.getName(), app.getPackageManager()
                .resolveActivity(intent("e30="), 0).activityInfo.name);
        // A MIX request with two videos and one clip of type 1 on a.
        Intent next = accepted(withClips(request("MIX", a, b), 1, a, 1), MixActivity.class);
        Bundle args = next.getBundleExtra("extra_args");
        assertEquals(2, args.getParcelableArrayList("extra_sources").size());
        assertEquals(1, args.getParcelableArrayList("extra_clips").size());
        // The output folder is created while the request is handled, because setUp only named it.
        assertTrue(out.isDirectory());

        // The mix guides are marked shown, so none of them covers MixActivity while the accepted
        // intent is loaded.
        for (Class<?> guide : new Class<?>[] {MixGuide01Fragment.class, MixGuide02Fragment.class, MixGuidePagerAdapter.class}) {
            QuickGuidePrefs.getInstance(app).markShown(guide.getName());
        }
        Robolectric.buildActivity(MixActivity.class, next).setup();
        ProjectManager pm = ProjectManager.getInstance(app);
        assertEquals(2, pm.getSources().size());
        // The clip's 1000 ms start plus its 2000 ms duration gives an end of 3000.
        assertEquals(3000, pm.getClips().get(0).getEndTime());
        // The project title is set to the request's output folder path.
        assertEquals(out.getAbsolutePath(), pm.getTitle());
        assertTrue(pm.isLocked());
    }

    @Test
    public void aPreviewRequestOpensExportToPreview() throws Exception {
        // PREVIEW passes both clips on and sets extra_is_export to false.
        Bundle args = accepted(withClips(request("PREVIEW", a), 1, a, 2), ExportActivity.class).getBundleExtra("extra_args");
        assertEquals(2, args.getParcelableArrayList("extra_clips").size());
        assertFalse(args.getBoolean("extra_is_export"));
    }

    @Test
    public void anExportRequestOpensExportToExport() throws Exception {
        // Type 2 clips are accepted for EXPORT, and both videos arrive as sources.
        Bundle args = accepted(withClips(request("EXPORT", a, b), 2, b, 1), ExportActivity.class).getBundleExtra("extra_args");
        assertEquals(2, args.getParcelableArrayList("extra_sources").size());
        assertTrue(args.getBoolean("extra_is_export"));
    }

    @Test
    public void theVideoCountMustBeOneToSixteen() throws Exception {
        // The 17 entries all point at one valid file, so only the count can cause the refusal.
        File[] seventeen = new File[17];
        java.util.Arrays.fill(seventeen, a);
        refused("INVALID_VIDEO_FILE_COUNT_MAX: -4", request("MIX", seventeen));
        // A request with an empty videos array is below the minimum of one.
        refused("INVALID_VIDEO_FILE_COUNT_MIN: -3", request("MIX"));
    }

    @Test
    public void eachVideoMustExistBeSupportedAndShareOneFormat() throws Exception {
        // The first video is valid, so the missing second one alone triggers the refusal.
        refused("INVALID_VIDEO_FILE_NOT_EXIST: -5", request("MIX", a, new File(out, "missing.mp4")));
        refused("UNSUPPORTED_MEDIA_FORMAT: -17", request("MIX", a, broken));
        // a and c are both real videos but use different codecs, which the linker refuses as
        // different formats.
        refused("DIFFERENT_MEDIA_FORMAT: -18", request("MIX", a, c));
    }

    @Test
    public void theClipsMustBeFewKnownOnExistingVideosAndGivenToPreviewOrExport() throws Exception {
        // 129 clips is one over the limit of 128.
        refused("INVALID_CLIP_ITEM_COUNT_MAX: -8", withClips(request("MIX", a), 1, a, 129));
        // Only clip types 1 and 2 are accepted in these tests, so 3 is refused.
        refused("INVALID_CLIP_ITEM_TYPE_ERR: -12", withClips(request("MIX", a), 3, a, 1));
        // A clip whose source file is missing is refused even though the videos list is valid.
        refused("INVALID_CLIP_ITEM_NO_VIDEO: -10", withClips(request("MIX", a), 1, new File(out, "missing.mp4"), 1));
        // EXPORT with no clips is refused, while the MIX test above is accepted with clips given.
        refused("INVALID_CLIP_ITEM_COUNT_MIN: -7", request("EXPORT", a));
    }

    @Test
    public void theOutputFolderMustBeWritable() throws Exception {
        // A folder below a plain file can't be made, whoever runs the app.
        refused("INVALID_DIR_PATH: -19", request("MIX", a).put("directoryPath", new File(broken, "out").getAbsolutePath()));
    }

    @Test
    public void anUnknownFunctionIsRefused() throws Exception {
        // A function name the linker does not know is refused with its own code.
        refused("INVALID_API_INVALID_COMMAND: -15", request("SHARE", a));
    }

    @Test
    public void anUnreadableRequestIsRefused() throws Exception {
        // Text that does not decode as Base64 and a videos entry that is a string instead of an
        // object give the same parameter error.
        refused("INVALID_API_PARAMETER: -16", intent("not-base64!"));
        refused("INVALID_API_PARAMETER: -16", request("MIX", a).put("videos", new JSONArray().put("a.mp4")));
    }
}
