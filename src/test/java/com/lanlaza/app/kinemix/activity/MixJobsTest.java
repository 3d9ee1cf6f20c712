/*
 * Drives MixActivity through the touches and drags a user would make, on the committed test videos
 * h264_kf1000.mp4 (4 s, key frame every second) and h264_kf200.mp4 (5 s, key frame every 200 ms).
 * Each test opens the editor with an extra_args bundle of videos and optional clips, then waits on
 * the looper with idle. The helpers dragFrame and drop build a clip: a first drop leaves an
 * incomplete clip, and a second completes it. doubleTapFrame adds a one-second snapshot, tapClip
 * opens ClipInfoFragment, and copyClip duplicates a strip entry. Totals are read from the
 * total_duration view after half a second of idling. A fixed landscape screen size gives the
 * gallery and the clip strip real widths for the touch coordinates.
 */
package com.lanlaza.app.kinemix.activity;

import static com.lanlaza.app.kinemix.MediaTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.fragment.ClipInfoFragment;
import com.lanlaza.app.kinemix.fragment.MixGuide02Fragment;
import com.lanlaza.app.kinemix.fragment.MixGuidePagerAdapter;
import com.lanlaza.app.kinemix.fragment.Mix04GuidePagerAdapter;
import com.lanlaza.app.kinemix.fragment.Mix05GuidePagerAdapter;
import com.lanlaza.app.kinemix.fragment.MixGuide01Fragment;
import com.lanlaza.app.kinemix.fragment.PreviewFragment;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.app.kinemix.view.ClipGroup;
import com.lanlaza.app.kinemix.view.NexTimeSeekBar;
import com.lanlaza.host.DeviceMedia;
import com.lanlaza.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The mix editor's jobs, on the committed test videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MixJobsTest {
    /**
     * The folder of committed test videos from the test resources, also given to Host in setUp.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        media = new File(getClass().getResource("/media").toURI());
        // The media folder is passed to Host.install here, unlike the null given by the other
        // tests.
        Host.install(app, media);
        // Every mix guide is marked shown so no guide is on the back stack to block taps or
        // panels; one test clears this again.
        for (Class<?> guide : new Class<?>[] {MixGuide01Fragment.class, MixGuide02Fragment.class,
                MixGuidePagerAdapter.class, Mix04GuidePagerAdapter.class, Mix05GuidePagerAdapter.class}) {
            QuickGuidePrefs.getInstance(app).markShown(guide.getName());
        }
    }

    /**
     * Videos go into extra_videos as Video objects, and clips are added only when given, so
     * opening without clips starts with an empty strip.
     */
    private Intent intent(ArrayList<Clip> clips, String... files) {
        ArrayList<Video> videos = new ArrayList<Video>();
        for (String f : files) {
            videos.add(new Video(new File(media, f).getAbsolutePath()));
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra_videos", videos);
        if (clips != null) {
            args.putParcelableArrayList("extra_clips", clips);
        }
        return new Intent(RuntimeEnvironment.getApplication(), MixActivity.class).putExtra("extra_args", args);
    }

    private MixActivity open(ArrayList<Clip> clips, String... files) {
        return open(intent(clips, files));
    }

    private static MixActivity open(Intent intent) {
        MixActivity a = Robolectric.buildActivity(MixActivity.class, intent).setup().get();
        // A second of idling lets the key frames load before any test reads the gallery.
        idle(1000);
        return a;
    }

    private MixActivity open() {
        // The default pair gives 4 + 5 = 9 frames at one frame per second.
        return open(null, "h264_kf1000.mp4", "h264_kf200.mp4");
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // Every event of one gesture must carry the same down time, so callers pass it in, and
        // each event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Centres the gallery on the frame, then drags it down as a finger would. */
    private static void dragFrame(MixActivity a, int position) {
        a.gallery.setSelection(position);
        // Two seconds let the gallery finish scrolling, so the centred item is the one asked for.
        idle(2000);
        assertEquals(position, a.gallery.getCurrentItemPosition());
        float x = a.gallery.getWidth() / 2f, y = a.gallery.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(a.gallery, MotionEvent.ACTION_DOWN, x, y, down);
        idle(20);
        // A 60 px move down from the centre is what lifts the frame out of the gallery;
        // draggingClip is set only if the gesture was taken as a drag.
        touch(a.gallery, MotionEvent.ACTION_MOVE, x, y + 60, down);
        idle(20);
        touch(a.gallery, MotionEvent.ACTION_UP, x, y + 60, down);
        assertNotNull(a.draggingClip);
    }

    /** The drop that the host's drag would deliver to the clip strip, at its right end. */
    private static void drop(MixActivity a) {
        // Dropping at the last pixel of the strip's width appends the new part after every
        // existing clip.
        int x = a.clipLayer.getWidth() - 1;
        // The four actions are fed straight to the strip's listener in the order a real drag
        // delivers them, ending with DRAG_ENDED after the drop.
        for (int action : new int[] {DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            a.clipLayer.onDrag(a.clipLayer, DragEventBuilder.newBuilder().setAction(action).setX(x).setY(10).build());
        }
        idle(1000);
    }

    private static void makeClip(MixActivity a, int from, int to) {
        // The first drag and drop leaves an incomplete clip, and the second one completes it with
        // a start frame and an end frame.
        dragFrame(a, from);
        drop(a);
        dragFrame(a, to);
        drop(a);
    }

    private static void doubleTapFrame(MixActivity a) {
        float x = a.gallery.getWidth() / 2f, y = a.gallery.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Two taps 50 ms apart at the gallery centre count as a double tap on the centred frame.
        touch(a.gallery, MotionEvent.ACTION_DOWN, x, y, down);
        touch(a.gallery, MotionEvent.ACTION_UP, x, y, down);
        idle(50);
        down = SystemClock.uptimeMillis();
        touch(a.gallery, MotionEvent.ACTION_DOWN, x, y, down);
        touch(a.gallery, MotionEvent.ACTION_UP, x, y, down);
        idle(1000);
    }

    private static ClipInfoFragment tapClip(MixActivity a, int index) {
        // The strip's clip views are the children of its first child, in strip order.
        View clip = ((android.view.ViewGroup) a.clipLayer.getChildAt(0)).getChildAt(index);
        float x = clip.getWidth() / 2f, y = clip.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(clip, MotionEvent.ACTION_DOWN, x, y, down);
        touch(clip, MotionEvent.ACTION_UP, x, y, down);
        idle(1000);
        // Returns null when no ClipInfoFragment was placed in info_field.
        return (ClipInfoFragment) a.getSupportFragmentManager().findFragmentById(R.id.info_field);
    }

    /** Double tap on a clip of the strip copies it. */
    private static void copyClip(MixActivity a, int index) {
        View clip = ((android.view.ViewGroup) a.clipLayer.getChildAt(0)).getChildAt(index);
        long down = SystemClock.uptimeMillis();
        // The taps land at (10, 10), inside the clip's top-left corner, whatever the clip's width.
        touch(clip, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(clip, MotionEvent.ACTION_UP, 10, 10, down);
        idle(50);
        down = SystemClock.uptimeMillis();
        touch(clip, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(clip, MotionEvent.ACTION_UP, 10, 10, down);
        idle(1000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String total(MixActivity a) {
        // The total is recomputed after a change, so the helper idles before reading it.
        idle(500);
        return text(a.getWindow().getDecorView(), R.id.total_duration);
    }

    @Test
    public void opensWithTheKeyFramesOfEverySource() {
        MixActivity a = open();
        // 4 s at a key frame a second, and 5 s at one every 200 ms grouped into 1 s spans.
        assertEquals(9, a.frameAdapter.getCount());
        assertEquals(4000, a.frameAdapter.getItem(4).getStartOffset());
        assertEquals("00:00 ~ 00:01", text(a.getWindow().getDecorView(), R.id.highlight_time));
        // The right button jumps to the next source's first frame, whose time counts from 4 s.
        a.findViewById(R.id.frame_right).performClick();
        idle(2000);
        // Position 4 is the second source's first frame, and the indicator moves to the second
        // source.
        assertEquals(4, a.gallery.getCurrentItemPosition());
        assertEquals(1, a.indicator.getCurrentItem());
        assertEquals("00:04 ~ 00:05", text(a.getWindow().getDecorView(), R.id.highlight_time));
    }

    @Test
    public void aSelectionBeforeTheFirstLayoutIsIgnored() {
        ActivityController<MixActivity> c = Robolectric.buildActivity(MixActivity.class,
                intent(null, "h264_kf1000.mp4", "h264_kf200.mp4")).create().start().resume();
        // The selection is made before the activity is visible, so the gallery has not been laid
        // out and keeps position 0.
        c.get().gallery.setSelection(4);
        c.visible();
        idle(1000);
        assertEquals(0, c.get().gallery.getCurrentItemPosition());
    }

    @Test
    public void pinchingOpenGroupsTheFramesIntoLongerSpans() {
        MixActivity a = open();
        float cx = a.gallery.getWidth() / 2f, cy = a.gallery.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Two fingers start 200 px apart around the centre; the second one is added with a
        // pointer-index shift of 1.
        pinch(a.gallery, MotionEvent.ACTION_DOWN, down, 1, cx - 100, cx + 100, cy);
        pinch(a.gallery, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 2, cx - 100, cx + 100, cy);
        // The fingers spread by 10 px each per step, from 200 to 600 px apart, with 16 ms between
        // moves.
        for (int d = 10; d <= 200; d += 10) {
            idle(16);
            pinch(a.gallery, MotionEvent.ACTION_MOVE, down, 2, cx - 100 - d, cx + 100 + d, cy);
        }
        pinch(a.gallery, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 2, cx - 300, cx + 300, cy);
        pinch(a.gallery, MotionEvent.ACTION_UP, down, 1, cx - 300, cx + 300, cy);
        idle(1500);
        // The span per frame grows up to the longest source, 5 s: one frame per source.
        assertEquals(5000, a.intervalTime);
        // At a 5000 ms span each source collapses to a single frame, giving 2.
        assertEquals(2, a.frameAdapter.getCount());
        assertEquals(4000, a.frameAdapter.getItem(0).getHeight());
    }

    /**
     * Builds one multi-pointer event where pointer 0 sits at x0 and pointer 1 at x1 on the same y,
     * each with pressure and size 1.
     */
    private static void pinch(View v, int action, long down, int pointers, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void opensAVideoThatAnotherAppSends() {
        // The file is scanned into the device media store first, so the intent carries a content
        // URI instead of a path.
        Uri uri = DeviceMedia.current().scan(new File(media, "h264_kf1000.mp4"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(MixActivity.class.getName(), info.activityInfo.name);
        MixActivity a = open(view.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        // Only the first video is opened, so there are 4 frames and one source.
        assertEquals(4, a.frameAdapter.getCount());
        assertEquals(1, a.sources.size());
    }

    @Test
    public void twoDropsInOneSourceMergeIntoOneClip() {
        MixActivity a = open();
        dragFrame(a, 1);
        drop(a);
        // One drop leaves the clip pending until its second frame arrives.
        assertTrue(a.clipLayer.hasIncompleteClipPending());
        // An incomplete clip is not counted in the total.
        assertEquals("0:00:00", total(a));
        dragFrame(a, 3);
        drop(a);
        assertFalse(a.clipLayer.hasIncompleteClipPending());
        assertEquals(1, a.clipLayer.getClipCount());
        Clip clip = a.clipLayer.getClip(0).first();
        // Frames 1 and 3 give a start of 1000 ms, and the clip ends at the end of frame 3's span,
        // 4000 ms, for 3000 ms.
        assertEquals(1000, clip.getStartTime());
        assertEquals(4000, clip.getEndTime());
        assertEquals(3000, clip.getDuration());
        assertEquals("0:00:03", total(a));
    }

    @Test
    public void dropsInTwoSourcesMakeAGroupOfOneClipPerSource() {
        MixActivity a = open();
        // From 2 s in the second source back to 1 s in the first.
        makeClip(a, 6, 1);
        ClipGroup group = a.clipLayer.getClip(0);
        assertEquals(2, group.getClips().size());
        // The earlier source runs from its frame to its end, the later one from its start.
        assertEquals(1000, group.getClips().get(0).getStartTime());
        assertEquals(4000, group.getClips().get(0).getEndTime());
        assertEquals(0, group.getClips().get(1).getStartTime());
        // The second source's part ends at the end of frame 6's span, 3000 ms; with 3000 ms from
        // the first source the total is 6 s.
        assertEquals(3000, group.getClips().get(1).getEndTime());
        assertEquals("0:00:06", total(a));
    }

    @Test
    public void doubleTapMakesASnapshotAndApplyGivesItsDurationToAllSnapshots() {
        MixActivity a = open();
        doubleTapFrame(a);
        doubleTapFrame(a);
        assertEquals(2, a.clipLayer.getClipCount());
        Clip snapshot = a.clipLayer.getClip(0).first();
        // A double-tapped frame becomes an IMAGE clip of one second, so two of them total 2 s.
        assertEquals(MediaType.IMAGE, snapshot.getType());
        assertEquals(1000, snapshot.getDuration());
        assertEquals("0:00:02", total(a));

        ClipInfoFragment info = tapClip(a, 0);
        assertNotNull(info);
        assertEquals("Snapshot : 1.0s", text(info.getView(), R.id.info));
        NexTimeSeekBar bar = (NexTimeSeekBar) info.getView().findViewById(R.id.duration_seekbar);
        // Inflated with the framework's seek bar style, so it has a track and a thumb.
        assertNotNull(bar.getThumb());
        // Progress counts in 100 ms steps: 25 gives 2500 ms.
        bar.setProgress(25);
        info.getView().findViewById(R.id.apply).performClick();
        idle(1000);
        // Apply sets the new duration on every snapshot, not only the one opened, so two snapshots
        // give 5 s in total.
        assertEquals(2500, a.clipLayer.getClip(0).first().getDuration());
        assertEquals(2500, a.clipLayer.getClip(1).first().getDuration());
        assertEquals("0:00:05", total(a));
    }

    @Test
    public void theStripCopiesReordersAndDeletesClips() {
        MixActivity a = open();
        doubleTapFrame(a);
        // After the snapshot, frames 1 and 2 give a video clip from 1000 to 3000 ms.
        makeClip(a, 1, 2);
        // The copy is placed after the clip it came from and is a new object; 1 + 2 + 2 gives 5 s.
        copyClip(a, 1);
        assertEquals(3, a.clipLayer.getClipCount());
        assertTrue(a.clipLayer.getClip(1) != a.clipLayer.getClip(2));
        assertEquals(1000, a.clipLayer.getClip(2).first().getStartTime());
        assertEquals("0:00:05", total(a));

        // Long press, then the host's drag moves the snapshot past the last clip.
        View snapshot = ((android.view.ViewGroup) a.clipLayer.getChildAt(0)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        touch(snapshot, MotionEvent.ACTION_DOWN, 10, 10, down);
        // Holding the touch down for a second counts as a long press, which starts the strip's
        // drag.
        idle(1000);
        assertTrue(a.clipLayer.isDragging());
        int end = a.clipLayer.getWidth() - 1;
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            a.clipLayer.onDrag(a.clipLayer, DragEventBuilder.newBuilder().setAction(action).setX(end).setY(10).build());
        }
        idle(500);
        // Dropped past the last clip, the snapshot moves from first place to third.
        assertEquals(MediaType.IMAGE, a.clipLayer.getClip(2).first().getType());

        // Swiping a clip up out of the strip deletes it.
        View video = ((android.view.ViewGroup) a.clipLayer.getChildAt(0)).getChildAt(0);
        down = SystemClock.uptimeMillis();
        touch(video, MotionEvent.ACTION_DOWN, 10, 300, down);
        // The finger rises in 20 px steps from 300 to -300, well above the strip's top.
        for (int y = 280; y >= -300; y -= 20) {
            idle(10);
            touch(video, MotionEvent.ACTION_MOVE, 10, y, down);
        }
        touch(video, MotionEvent.ACTION_UP, 10, -300, down);
        idle(500);
        // Deleting one 2 s video clip leaves the other 2 s clip and the 1 s snapshot, 3 s in all.
        assertEquals(2, a.clipLayer.getClipCount());
        assertEquals("0:00:03", total(a));
    }

    @Test
    public void aCopyIsEditedAndSavedApartFromItsOriginal() {
        MixActivity a = open();
        doubleTapFrame(a);
        makeClip(a, 6, 1);
        // Copying index 0 duplicates the snapshot; the two-source clip then sits at index 2 and is
        // copied next, giving four clips.
        copyClip(a, 0);
        copyClip(a, 2);
        assertEquals(4, a.clipLayer.getClipCount());
        ClipInfoFragment info = tapClip(a, 0);
        ((NexTimeSeekBar) info.getView().findViewById(R.id.duration_seekbar)).setProgress(31);
        // Back closes the panel, and the new duration is kept on clip 0 only.
        a.onBackPressed();
        idle(500);
        assertEquals(3100, a.clipLayer.getClip(0).first().getDuration());
        assertEquals(1000, a.clipLayer.getClip(1).first().getDuration());
        // 3.1 + 1 + 6 + 6 = 16.1 s, which the total shows as 0:00:16.
        assertEquals("0:00:16", total(a));

        // Next stores the strip in ProjectManager, so save has clips to write.
        a.findViewById(R.id.next).performClick();
        ProjectManager manager = ProjectManager.getInstance(a);
        assertTrue(manager.save());
        a = open(new Intent(a, MixActivity.class).putExtra("extra_project", manager.getProject()));
        assertEquals(4, a.clipLayer.getClipCount());
        // After reopening from the saved project, both the original and its copy still hold one
        // clip per source.
        assertEquals(2, a.clipLayer.getClip(2).getClips().size());
        assertEquals(2, a.clipLayer.getClip(3).getClips().size());
    }

    @Test
    public void aClipDraggedOutOfTheStripLeavesTheTotalOfTheOthers() {
        MixActivity a = open();
        doubleTapFrame(a);
        makeClip(a, 1, 2);
        assertEquals("0:00:03", total(a));
        View snapshot = ((android.view.ViewGroup) a.clipLayer.getChildAt(0)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        touch(snapshot, MotionEvent.ACTION_DOWN, 10, 10, down);
        idle(1000);
        assertTrue(a.clipLayer.isDragging());
        // The host's drag leaves the strip over its top and ends outside it.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED}) {
            a.clipLayer.onDrag(a.clipLayer, DragEventBuilder.newBuilder().setAction(action).setX(10).setY(-100).build());
        }
        idle(500);
        assertEquals(1, a.clipLayer.getClipCount());
        // The snapshot dragged out is removed, leaving the 2 s video clip.
        assertEquals("0:00:02", total(a));
    }

    @Test
    public void clipInfoShowsTheVideoClipAndPreviewsIt() {
        MixActivity a = open();
        doubleTapFrame(a);
        makeClip(a, 1, 2);
        ClipInfoFragment info = tapClip(a, 1);
        assertNotNull(info);
        // The clip runs from 1 s to 3 s, so info shows 00:01 ~ and 00:03 with a length of 00:02.
        assertEquals("Video clip : 00:02", text(info.getView(), R.id.info));
        assertEquals("00:01 ~", text(info.getView(), R.id.info_start));
        assertEquals("00:03", text(info.getView(), R.id.info_end));

        info.getView().findViewById(R.id.info_play_button).performClick();
        idle(100);
        PreviewFragment preview = (PreviewFragment) a.getSupportFragmentManager().findFragmentById(R.id.info_video);
        assertNotNull(preview);
        // The device creates the surface; playback starts from its callback.
        View video = preview.getView().findViewById(R.id.video);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) video).getFakeSurfaceHolder();
        // The loop runs over a copy, so a callback that changes the holder's list does not disturb
        // it.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        idle(500);
        // An alpha of 1 means the video view was shown once playback began.
        assertEquals(1f, video.getAlpha(), 0f);
        // ClipMediaPlayer counts the clip's time on its own thread.
        try {
            // idle only moves the looper clock, so real time has to pass for the player thread's
            // count.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(600);
        // After playing, the duration shows the 2 s length of the clip.
        assertEquals("0:00:02", text(preview.getView(), R.id.duration));
        // A double tap on the video hides the controls and shows them again.
        video.performClick();
        video.performClick();
        idle(500);
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.controller_field).getVisibility());
        // Back closes the preview first, then the panel.
        a.onBackPressed();
        idle(500);
        // Back removes the preview first, so the info panel stays open for the next step.
        assertEquals(null, a.getSupportFragmentManager().findFragmentById(R.id.info_video));
        // Previous shows the snapshot before it.
        info.getView().findViewById(R.id.info_prev).performClick();
        idle(500);
        info = (ClipInfoFragment) a.getSupportFragmentManager().findFragmentById(R.id.info_field);
        assertEquals("Snapshot : 1.0s", text(info.getView(), R.id.info));
        // The snapshot is the first clip, so there is no earlier one and Previous is hidden.
        assertEquals(View.GONE, info.getView().findViewById(R.id.info_prev).getVisibility());
    }

    @Test
    public void nextTakesTheClipsToTheSoundtrack() {
        MixActivity a = open();
        // Frames 0 and 1 give a clip of 0 to 2000 ms.
        makeClip(a, 0, 1);
        a.findViewById(R.id.next).performClick();
        // The clips are handed over through ProjectManager, not through the intent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SoundTrackActivity.class.getName(), next.getComponent().getClassName());
        List<Clip> clips = ProjectManager.getInstance(a).getClips();
        assertEquals(1, clips.size());
        assertEquals(2000, clips.get(0).getDuration());
    }

    @Test
    public void nextIsRefusedWithoutClipsAndOffersToClearAnIncompleteOne() {
        MixActivity a = open();
        a.findViewById(R.id.next).performClick();
        // With no clip at all, Next shows a toast and starts nothing.
        assertEquals(a.getString(R.string.msg_mix_at_least_vaild_one_clip), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // A single drop leaves an incomplete clip, which makes Next ask instead of refuse.
        dragFrame(a, 2);
        drop(a);
        a.findViewById(R.id.next).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.msg_mix_has_imcomplete_clip_confirm), shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Clearing it keeps the one-frame clip and replays Next.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(SoundTrackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The kept clip covers only frame 2, 1000 ms.
        assertEquals(1000, ProjectManager.getInstance(a).getTotalDuration());
    }

    @Test
    public void homeAndBackAskBeforeLeavingWithoutSaving() {
        MixActivity a = open();
        a.findViewById(R.id.home).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.msg_mix_exit_no_save), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home starts MainActivity with extra_splash set to false, so the main screen is reached
        // without the splash.
        assertFalse(home.getBooleanExtra("extra_splash", true));

        a = open();
        a.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.msg_mix_exit_no_save), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noClipIsAddedPastTheLimitOf128() {
        // The strip is filled up to the 128-clip limit before any touch.
        ArrayList<Clip> clips = new ArrayList<Clip>();
        for (int i = 0; i < 128; i++) {
            Clip clip = new Clip(MediaType.IMAGE);
            clip.setSource(new com.lanlaza.app.kinemix.model.Source(new File(media, "h264_kf1000.mp4").getAbsolutePath()));
            clip.setEndTime(1000);
            clip.setDuration(1000);
            clips.add(clip);
        }
        MixActivity a = open(clips, "h264_kf1000.mp4");
        assertEquals(128, a.clipLayer.getTotalClipLength());
        doubleTapFrame(a);
        assertEquals(a.getString(R.string.msg_mix_clip_limit), ShadowToast.getTextOfLatestToast());
        // A drag at the limit neither adds a clip nor leaves one pending.
        dragFrame(a, 1);
        drop(a);
        assertEquals(128, a.clipLayer.getTotalClipLength());
        assertFalse(a.clipLayer.hasIncompleteClipPending());
    }

    @Test
    public void theGuideForMoreClipsShowsOnItsOwnKey() {
        // Clearing undoes setUp, so only the three guides marked next count as shown, and
        // MixGuidePagerAdapter's own key is unshown.
        QuickGuidePrefs.getInstance(RuntimeEnvironment.getApplication()).clear();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> guide : new Class<?>[] {MixGuide01Fragment.class, MixGuide02Fragment.class, Mix04GuidePagerAdapter.class}) {
            QuickGuidePrefs.getInstance(app).markShown(guide.getName());
        }
        MixActivity a = open();
        makeClip(a, 0, 1);
        // Two clips are made, and the guide for more clips then appears under its own key.
        makeClip(a, 2, 3);
        boolean shown = false;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof MixGuidePagerAdapter;
        }
        assertTrue(shown);
        // While the guide is on the back stack, a clip tap opens no info panel.
        assertEquals(null, tapClip(a, 0));
    }
}
