/*
 * Tests the gallery's main jobs against real sample videos copied into DCIM/Camera and Album, with
 * one unreadable file beside them. openGallery builds the activity over those folders and waits
 * for its loader. grid pages the view pager and lays out the grid until every cell is bound and
 * every readable cell has its thumbnail. cell, mark and click then find, inspect and tap single
 * videos by path. The camera test drives MainActivity instead, using helpers shared with
 * HomeJobsTest, and the last test calls MediaManager and Source directly with no UI.
 */
package com.lanlaza.app.kinemix.activity;

import static com.lanlaza.app.kinemix.MediaTestSupport.await;
import static com.lanlaza.app.kinemix.MediaTestSupport.copy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.app.kinemix.MediaTestSupport;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.fragment.FolderMediaFragment;
import com.lanlaza.app.kinemix.manager.AsyncDrawable;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.model.Folder;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.host.DeviceMedia;
import com.lanlaza.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The gallery's jobs: browse by folder, pick and mix, preview, camera capture, media info and key frames. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    Context ctx;
    File a, b, c, broken;

    @Before
    public void setUp() throws Exception {
        // Clears singletons left by earlier tests, so cached media info, managers and the host
        // start empty for every test.
        MediaTestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        // Camera sits under the public DCIM folder and Album at the storage root. The tabs test
        // relies on these two places to check that DCIM comes first.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File album = new File(Environment.getExternalStorageDirectory(), "Album");
        a = copy("h264_kf1000.mp4", camera, "a.mp4");
        b = copy("h264_kf200.mp4", camera, "b.mp4");
        c = copy("mpeg4_kf1000.mp4", album, "c.mp4");
        // broken gets plain text instead of a container, so media parsing fails on it and it is
        // the file that should get the not-usable mark.
        broken = new File(album, "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a movie".getBytes("UTF-8"));
        }
    }

    /** The gallery over DCIM/Camera (a, b) and Album (c, broken); none when empty. */
    GalleryActivity openGallery(boolean empty) throws Exception {
        // Only the Camera folder goes to Host.install, and Album is scanned into DeviceMedia
        // separately. The empty case passes null and scans nothing, so the gallery finds no
        // videos.
        Host.install(ctx, empty ? null : a.getParentFile());
        if (!empty) {
            DeviceMedia.current().scan(c.getParentFile());
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The activity loads folders on loaderThread and clears the field when done. Waiting for
        // null keeps tests from reading tabs before they exist.
        await(() -> gallery.loaderThread == null);
        return gallery;
    }

    /** The page's grid once all its cells show their thumbnails. */
    static GridView grid(GalleryActivity gallery, int page) throws Exception {
        // Jumps to the page without smooth scrolling, so the page's fragment is created without
        // running an animation.
        gallery.viewPager.setCurrentItem(page, false);
        await(() -> gallery.pageAdapter.getPage(page).getView() != null);
        GridView grid = (GridView) gallery.pageAdapter.getPage(page).getView().findViewById(R.id.gridview);
        // Measure and layout run again on every poll, 600 by 800 pixels, because the grid only
        // creates and binds cells during layout.
        await(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 600, 800);
            for (int i = 0; i < grid.getChildCount(); i++) {
                // A readable video whose thumb still holds an AsyncDrawable is still loading, so
                // the wait goes on. Unsupportable videos are skipped because they may never get a
                // real thumbnail.
                if (((Video) grid.getAdapter().getItem(i)).isSupportable() && thumb(grid, i).getDrawable() instanceof AsyncDrawable) {
                    return false;
                }
            }
            // Done only when there is one child per adapter item. This holds here because the few
            // sample files all fit in the 600 by 800 area.
            return grid.getChildCount() == grid.getAdapter().getCount();
        });
        return grid;
    }

    static ImageView thumb(GridView grid, int i) {
        return (ImageView) grid.getChildAt(i).findViewById(R.id.thumb);
    }

    /** The cell of the file, by its path. */
    static View cell(GridView grid, File file) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((Video) grid.getAdapter().getItem(i)).getPath().equals(file.getAbsolutePath())) {
                return grid.getChildAt(i);
            }
        }
        // Failing with the path in the message makes a missing file show which video the grid left
        // out.
        throw new AssertionError(file + " not in the grid");
    }

    static int mark(GridView grid, File file) {
        ImageView status = (ImageView) cell(grid, file).findViewById(R.id.status);
        // Gives 0 when the status icon is hidden. Otherwise it gives the drawable resource the
        // icon was made from, which tests compare with R.drawable ids.
        return status.getVisibility() != View.VISIBLE ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    static void click(GridView grid, File file) {
        cell(grid, file).findViewById(R.id.thumb).performClick();
        // Runs the main looper so click handlers, toasts and selection updates finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesFoldersDcimFirstWithMarks() throws Exception {
        GalleryActivity gallery = openGallery(false);
        // Two tabs for two folders: Camera, under DCIM, comes before Album even though both hold
        // videos.
        assertEquals(2, gallery.tabAdapter.getCount());
        assertEquals("Camera", ((Folder) gallery.tabAdapter.getItem(0)).getName());
        assertEquals("Album", ((Folder) gallery.tabAdapter.getItem(1)).getName());
        assertEquals(View.GONE, gallery.findViewById(R.id.empty).getVisibility());

        GridView camera = grid(gallery, 0);
        assertEquals(0, mark(camera, a));
        // The cell's name view shows the clip's length, 00:04 for a, not its file name.
        assertEquals("00:04", ((TextView) cell(camera, a).findViewById(R.id.name)).getText().toString());
        // Picking a sets the format the other cells are judged against. That is why c shows the
        // nosame mark and the unreadable file shows notuse.
        click(camera, a);

        GridView album = grid(gallery, 1);
        assertEquals(R.drawable.camera_roll_thumbnail_nosame, mark(album, c));
        assertEquals(R.drawable.camera_roll_thumbnail_notuse, mark(album, broken));
    }

    @Test
    public void thumbnailLoadsEndWhenTheDiskCacheWillNotOpen() throws Exception {
        // A file where the cache folder belongs, so the thumbnails' disk cache can't open.
        File cache = ctx.getCacheDir();
        // Swaps the cache folder for a plain file, so no folder can be opened inside it.
        assertTrue(cache.delete() && cache.createNewFile());
        GalleryActivity gallery = openGallery(false);
        await(() -> gallery.pageAdapter.getPage(0).getView() != null);
        GridView grid = (GridView) gallery.pageAdapter.getPage(0).getView().findViewById(R.id.gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 800);
        // Reads the private task field from the first cell's AsyncDrawable. The test only passes
        // if that load reaches FINISHED rather than hanging when the cache fails.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(thumb(grid, 0).getDrawable(), "task");
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void emptyViewShowsWithoutVideos() throws Exception {
        GalleryActivity gallery = openGallery(true);
        assertEquals(0, gallery.tabAdapter.getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void pickTwoOfOneFormatOpensMixRefusingAnother() throws Exception {
        GalleryActivity gallery = openGallery(false);
        GridView camera = grid(gallery, 0);
        click(camera, a);
        click(camera, b);
        GridView album = grid(gallery, 1);
        click(album, c);
        // c differs in format from a and b, so it is refused with a toast and the count stays at
        // 2.
        assertEquals(ctx.getString(R.string.msg_gallery_different_format), ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) gallery.findViewById(R.id.select_count)).getText().toString());

        gallery.findViewById(R.id.mix).performClick();
        Intent mix = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MixActivity.class.getName(), mix.getComponent().getClassName());
        // The picked videos reach MixActivity through the bundle extra_args in pick order, a then
        // b, and the gallery finishes itself.
        ArrayList<Video> videos = mix.getBundleExtra("extra_args").getParcelableArrayList("extra_videos");
        assertEquals(2, videos.size());
        assertEquals(a.getAbsolutePath(), videos.get(0).getPath());
        assertEquals(b.getAbsolutePath(), videos.get(1).getPath());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void previewGrowsPlaysAndClosesOnTouch() throws Exception {
        GalleryActivity gallery = openGallery(false);
        GridView camera = grid(gallery, 0);
        // The preview button opens PreviewActivity, not selection. The intent carries the
        // thumbnail's on-screen rectangle so the preview can grow from it.
        cell(camera, a).findViewById(R.id.preview).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.<Rect>getParcelableExtra("thumbRect"));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The video view becomes visible only once playback has started, after the grow step.
        await(() -> preview.videoView.getVisibility() == View.VISIBLE);
        assertTrue(preview.mediaPlayer.isPlaying());
        // When growing ends, the thumb view's height has reached targetHeight.
        assertEquals(preview.targetHeight, preview.thumbView.getLayoutParams().height);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough. The 500 ms of looper time covers the closing step before
        // the activity finishes.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void cameraCaptureOpensMixOrSaysNotSupported() throws Exception {
        Host.install(ctx, null);
        // Marks the guides as seen so none of them covers the home screen and takes the camera
        // button's click.
        HomeJobsTest.markGuidesShown(ctx);
        // Without a resolvable handler for ACTION_VIDEO_CAPTURE the button would have nothing to
        // start, so a fake camera app is registered.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                camera());
        MainActivity main = HomeJobsTest.startMain();
        shadowOf(main).clearNextStartedActivities();
        // Scanning yields content Uris. A camera app returns that kind of Uri as the capture
        // result, and MainActivity must map it back to a file path.
        Uri captured = DeviceMedia.current().scan(a);
        Uri unsupported = DeviceMedia.current().scan(broken);

        // A real 600 ms passes before each camera click. Idling the looper would not move
        // wall-clock time forward.
        Thread.sleep(600);
        main.findViewById(R.id.home_camera).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // An OK result with a readable video goes straight to MixActivity with that single file.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(captured));
        Intent mix = shadowOf(main).getNextStartedActivity();
        assertEquals(MixActivity.class.getName(), mix.getComponent().getClassName());
        assertEquals(a.getAbsolutePath(), ((Video) mix.getBundleExtra("extra_args")
                .getParcelableArrayList("extra_videos").get(0)).getPath());

        Thread.sleep(600);
        main.findViewById(R.id.home_camera).performClick();
        capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The same path with the unreadable file opens a not-supported dialog instead of the mix
        // screen.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(unsupported));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.msg_import_error_not_support), shadowOf(dialog).getMessage().toString());
    }

    /** A camera app that handles video capture. */
    static ResolveInfo camera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera.app";
        info.activityInfo.name = "camera.app.Capture";
        return info;
    }

    @Test
    public void mediaInfoIsCachedAndKeyFramesRead() throws Exception {
        Host.install(ctx, null);
        MediaManager manager = MediaManager.getInstance(ctx);
        Video video = new Video(a.getAbsolutePath());
        assertTrue(manager.isSupportable(video));
        // a and b differ only in key-frame spacing, so their parsed media info compares equal.
        assertTrue(manager.getMediaInfo(new Video(b.getAbsolutePath())).equals(manager.getMediaInfo(video)));
        assertTrue(manager.isSupportable(new Video(c.getAbsolutePath())));
        // a has a key frame every second, so it yields four timestamps from 0 to 3000 ms.
        assertArrayEquals(new int[]{0, 1000, 2000, 3000}, new Source(a.getAbsolutePath()).getIFrameTimeStamps());
        // Only key frames inside the 500 to 2500 ms window are kept, so 0 and 3000 drop out of c's
        // list.
        assertArrayEquals(new int[]{1000, 2000}, new Source(c.getAbsolutePath()).filterIFrameTimeStamps(500, 2500));
        assertEquals("video/mp4", new Source(a.getAbsolutePath()).getMimeType());
    }
}
