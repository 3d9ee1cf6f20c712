/*
 * Drives the export screen end to end under Robolectric with real media. Before each test a
 * two-clip mix is loaded into ProjectManager. Each test then opens ExportActivity, clicks through
 * its controls and waits on exportStatus, which reads 2 once an export has finished and 0 after a
 * cancel. Results are read from the activity's fields, the export table of KinemixDatabase, the
 * files written, and the sections ShadowNexHighlighter received. Background work is waited on with
 * MediaTestSupport.await and screen changes with its idle.
 */
package com.lanlaza.app.kinemix.activity;

import static com.lanlaza.app.kinemix.export.ExportRulesTest.KF1000;
import static com.lanlaza.app.kinemix.export.ExportRulesTest.KF200;
import static com.lanlaza.app.kinemix.export.ExportRulesTest.clip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanlaza.app.kinemix.MediaTestSupport;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.export.IndexedExporter;
import com.lanlaza.app.kinemix.fragment.ExportListFragment;
import com.lanlaza.app.kinemix.fragment.ExportSplitFragment;
import com.lanlaza.app.kinemix.fragment.PreviewFragment;
import com.lanlaza.app.kinemix.fragment.ShareFragment;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.host.Host;
import com.lanlaza.host.ShadowNexHighlighter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The export screen's jobs: open, options, export, cancel, completion and playback. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {
    Context ctx;
    ProjectManager manager;

    @Before
    public void setUp() throws Exception {
        // Singletons survive between tests in the sandbox, so they are dropped before anything
        // fetches them.
        MediaTestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        Host.install(ctx, null);
        HomeJobsTest.markGuidesShown(ctx);
        // one frame per 16 ms, as on a device, keeps the playback's animations cheap
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        manager = ProjectManager.getInstance(ctx);
        manager.loadProject(new Project((byte) 0));
        // Clips of 0–3000 ms and 1000–4000 ms each last 3000 ms, so a full export runs about 6000
        // ms.
        mix(clip(KF1000, 0, 3000), clip(KF200, 1000, 4000));
    }

    void mix(Clip... clips) {
        // Only the first two clips' sources are registered. Callers therefore pass at least two
        // clips, and any later clip must reuse one of those two files, as the split test's four
        // clips do.
        manager.setSources(Arrays.asList(clips[0].getSource(), clips[1].getSource()));
        manager.setClips(Arrays.asList(clips));
    }

    ExportActivity open(Intent intent) {
        ExportActivity act = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        // 100 ms of looper time lets the fragments and posted setup work run before the test
        // clicks.
        MediaTestSupport.idle(100);
        return act;
    }

    /** Saves and waits for the share screen. */
    static ExportActivity export(final ExportActivity act) throws Exception {
        // The share screen appears after the export ends, hence the 500 ms idle once exportStatus
        // reaches 2.
        act.findViewById(R.id.save_button).performClick();
        MediaTestSupport.idle(100);
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return act.exportStatus == 2; }
        });
        MediaTestSupport.idle(500);
        return act;
    }

    static List<List<ShadowNexHighlighter.Section>> runs(ExportActivity act) {
        // The exporter's private highlighter field holds a shadowed object; runs holds one list of
        // sections per output file.
        return ((ShadowNexHighlighter) Shadow.extract(ReflectionHelpers.getField(act.exporter, "highlighter"))).runs;
    }

    static String[] exports(Project project) {
        // Rows of the export table for this project, ordered by _id so the paths come back in the
        // order they were written.
        Cursor c = KinemixDatabase.getInstance(RuntimeEnvironment.getApplication()).queryWithArgs("export",
                new String[]{"path"}, "proejctId=?", new String[]{"" + project.getProjectId()}, "_id");
        String[] paths = new String[c.getCount()];
        // The cursor starts before the first row, so moveToNext visits every row.
        for (int i = 0; c.moveToNext(); i++) {
            paths[i] = c.getString(0);
        }
        c.close();
        return paths;
    }

    @Test
    public void soundtrackNextOpensThePreviewOfTheMix() {
        SoundTrackActivity soundtrack = Robolectric.buildActivity(SoundTrackActivity.class).setup().get();
        soundtrack.findViewById(R.id.next).performClick();
        // The preview is opened from the intent that SoundTrackActivity started for a result.
        ExportActivity act = open(shadowOf(soundtrack).getNextStartedActivityForResult().intent);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PreviewFragment);
        // While previewing, the right-hand drawer is locked shut; after an export it is unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, act.drawerLayout.getDrawerLockMode(Gravity.END));
        assertTrue(act.saveButton.isShown());
    }

    @Test
    public void exportRunsTo100AndSavesTheProjectWithItsExportAndCaption() throws Exception {
        ExportActivity act = open(new Intent(ctx, ExportActivity.class));
        // Tapping the caption field starts WriterActivity for a result; its extra_text comes back
        // as the caption.
        act.findViewById(R.id.subtitle_field).performClick();
        Intent writer = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(WriterActivity.class.getName(), writer.getComponent().getClassName());
        shadowOf(act).receiveResult(writer, Activity.RESULT_OK, new Intent().putExtra("extra_text", "Hello"));
        export(act);
        assertEquals(100, act.progressBar.getProgress());
        // A non-negative id shows that the project was saved on export.
        assertTrue(act.project.getProjectId() >= 0);
        String[] paths = exports(act.project);
        assertEquals(1, paths.length);
        // The file name is a prefix, eight digits, an underscore, six digits and .mp4.
        assertTrue(new File(paths[0]).getName().matches("KineMix_\\d{8}_\\d{6}\\.mp4"));
        // 3000 ms of each clip; both start on a key frame
        assertEquals(6000, MediaManager.getDurationMillis(paths[0]), 200);
        String srt = new String(java.nio.file.Files.readAllBytes(new File(paths[0].replace(".mp4", ".srt")).toPath()));
        // The one caption is written for both clips, each cue spanning its clip's 3000 ms.
        assertEquals("1\n00:00:00,000 --> 00:00:03,000\nHello\n\n2\n00:00:03,000 --> 00:00:06,000\nHello\n\n", srt);
        // A new ProjectManager reads the saved project back, so the caption must have been stored
        // and not only held in memory.
        ProjectManager reopened = new ProjectManager(ctx);
        reopened.loadProject(act.project);
        assertEquals("Hello", reopened.getClips().get(1).getSubtitle());
        assertTrue(act.exportCountText.getText().toString().contains("1"));
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ShareFragment);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof ExportListFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, act.drawerLayout.getDrawerLockMode(Gravity.END));
        assertTrue(act.homeButton.isShown());
    }

    @Test
    public void timeSplitFromTheOptionsWritesOneListedFilePerPart() throws Exception {
        // 4 + 5 + 4 + 5 = 18 s in all, which is more than one 15 s part.
        Clip[] clips = {clip(KF1000, 0, 4000), clip(KF200, 0, 5000), clip(KF1000, 0, 4000), clip(KF200, 0, 5000)};
        mix(clips);
        // use_split in the settings preferences makes save open the split options instead of
        // exporting at once.
        ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("use_split", true).commit();
        ExportActivity act = open(new Intent(ctx, ExportActivity.class));
        act.findViewById(R.id.save_button).performClick();
        MediaTestSupport.idle(100);
        ExportSplitFragment options = (ExportSplitFragment) act.getSupportFragmentManager().findFragmentById(R.id.option_field);
        options.getView().findViewById(R.id.split_time).performClick();
        MediaTestSupport.idle(500);
        GridView grid = (GridView) act.findViewById(R.id.time_content).findViewById(R.id.gridview);
        // The first grid item is the 15 s split, as getSplitTime confirms below.
        grid.performItemClick(null, 0, 0);
        options.getView().findViewById(R.id.save).performClick();
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return act.exportStatus == 2; }
        });
        MediaTestSupport.idle(500);
        assertEquals(15000, ((IndexedExporter) act.exporter).getSplitTime());
        // 15 s parts: 4 + 5 + 4 + the first 2 s of the last clip, then its other 3 s
        List<List<ShadowNexHighlighter.Section>> runs = runs(act);
        assertEquals(2, runs.size());
        assertEquals(4, runs.get(0).size());
        assertEquals(2000, runs.get(0).get(3).end);
        assertEquals(2000, runs.get(1).get(0).start);
        assertEquals(5000, runs.get(1).get(0).end);
        String[] paths = exports(act.project);
        assertEquals(2, paths.length);
        // The second part's file takes an _2 suffix.
        assertTrue(paths[1].endsWith("_2.mp4"));
        ListView list = (ListView) act.findViewById(R.id.drawer_content).findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // choosing the second plays it
        list.performItemClick(null, 1, 1);
        MediaTestSupport.idle(500);
        assertEquals(1, act.getPosition());
        assertEquals(1, ((ShareFragment) act.getSupportFragmentManager().findFragmentById(R.id.content)).getArguments().getInt("extra_index"));
    }

    @Test
    public void optionsClosedRightAfterASplitChoiceLeaveNothingBehind() {
        ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("use_split", true).commit();
        ExportActivity act = open(new Intent(ctx, ExportActivity.class));
        act.findViewById(R.id.save_button).performClick();
        MediaTestSupport.idle(100);
        View options = act.getSupportFragmentManager().findFragmentById(R.id.option_field).getView();
        options.findViewById(R.id.split_time).performClick();
        // Close comes straight after the split choice, with no idle between them; once the looper
        // runs, no SplitOptionFragment may remain.
        options.findViewById(R.id.close).performClick();
        MediaTestSupport.idle(500);
        for (android.support.v4.app.Fragment left : act.getSupportFragmentManager().getFragments()) {
            assertFalse(left instanceof com.lanlaza.app.kinemix.fragment.SplitOptionFragment);
        }
    }

    @Test
    public void aSoundtrackGoneLeavesThePreviewPausable() {
        // The soundtrack's path does not exist, so playback has to cope with a missing audio file.
        manager.setAudio(new com.lanlaza.app.kinemix.model.Audio("music", "/nowhere/song.m4a"));
        ExportActivity act = open(new Intent(ctx, ExportActivity.class));
        PreviewFragment preview = (PreviewFragment) act.getSupportFragmentManager().findFragmentById(R.id.content);
        SurfaceView video = (SurfaceView) preview.getView().findViewById(R.id.video);
        // The fake surface holder never creates a surface by itself, so surfaceCreated is called
        // by hand on each registered callback.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        // Play, then pause; the screen must stay open.
        preview.getView().findViewById(R.id.play).performClick();
        preview.getView().findViewById(R.id.play).performClick();
        MediaTestSupport.idle(100);
        assertFalse(act.isFinishing());
    }

    @Test
    public void linkerExportRequestExportsAtOnceIntoItsFolder() throws Exception {
        File out = new File(ctx.getFilesDir(), "linker");
        Bundle args = new Bundle();
        // The sources and clips are copied into the bundle and the manager is cleared, so the
        // activity can get the mix only from extra_args.
        args.putParcelableArrayList("extra_sources", new ArrayList<Source>(manager.getSources()));
        args.putParcelableArrayList("extra_clips", new ArrayList<Clip>(manager.getClips()));
        args.putString("extra_out_dir", out.getPath());
        // extra_is_export starts the export on open, with no save click.
        args.putBoolean("extra_is_export", true);
        manager.clear();
        final ExportActivity act = open(new Intent(ctx, ExportActivity.class).putExtra("extra_args", args));
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return act.exportStatus == 2; }
        });
        assertEquals(out.getPath(), new File(exports(act.project)[0]).getParent());
    }

    @Test
    public void cancelLeavesNoFileAndBringsThePreviewBack() throws Exception {
        final ExportActivity act = open(new Intent(ctx, ExportActivity.class));
        // Cancel is clicked straight after save, while the export is still starting.
        act.findViewById(R.id.save_button).performClick();
        act.findViewById(R.id.cancel).performClick();
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return act.exportStatus == 0; }
        });
        MediaTestSupport.idle(300);
        // No output may remain in the external storage folder; the folder itself may exist if it
        // is empty.
        File dir = new File(Environment.getExternalStorageDirectory(), "KineMix");
        assertFalse(dir.exists() && dir.list().length > 0);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PreviewFragment);
        assertTrue(act.saveButton.isShown());
        assertEquals(0, exports(act.project).length);
    }

    @Test
    public void reshareModePlaysTheExportAndTapTogglesTheControls() throws Exception {
        // An export made first supplies the project that the share mode reopens.
        Project project = export(open(new Intent(ctx, ExportActivity.class))).project;
        ExportActivity act = open(new Intent(ctx, ExportActivity.class).putExtra("extra_project", project).putExtra("extra_share_mode", true));
        ShareFragment share = (ShareFragment) act.getSupportFragmentManager().findFragmentById(R.id.content);
        SurfaceView video = (SurfaceView) share.getView().findViewById(R.id.video);
        // A tap on the video hides both the share screen's content field and the activity's
        // controls.
        video.performClick();
        MediaTestSupport.idle(300);
        assertFalse(share.getView().findViewById(R.id.content_field).isShown());
        assertFalse(act.controlField.isShown());
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        // playing redraws every frame, so only the next few tasks run (the player's prepared callback)
        for (int i = 0; i < 3; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Read from ShareFragment's private field; the play button below pauses it.
        com.lanlaza.app.kinemix.manager.VideoPlayer player = ReflectionHelpers.getField(share, "player");
        assertTrue(player.isPlaying());
        share.getView().findViewById(R.id.play).performClick();
        assertFalse(player.isPlaying());
    }
}
