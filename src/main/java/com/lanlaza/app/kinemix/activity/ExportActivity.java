/*
 * Exports the current project and shows the results. onCreate loads the project from its intent or
 * from ProjectManager, then opens the preview, starts a direct export or enters share mode.
 * startExport cuts the clips into ExportSegments and starts the HighlightExporter. The static
 * onExportComplete and addSubtitleClips take the activity and the written paths and store the rows
 * and the subtitle files. showExport then puts ShareFragment in the content area and
 * ExportListFragment in the drawer. exportStatus is shared state: while it is 1, back, cancel and
 * onDestroy all call exporter.cancel, so exporter is set whenever the status is 1.
 */
package com.lanlaza.app.kinemix.activity;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.export.ExportSegment;
import com.lanlaza.app.kinemix.export.HighlightExporter;
import com.lanlaza.app.kinemix.export.IndexedExporter;
import com.lanlaza.app.kinemix.fragment.ExportListFragment;
import com.lanlaza.app.kinemix.fragment.ExportSplitFragment;
import com.lanlaza.app.kinemix.fragment.PreviewFragment;
import com.lanlaza.app.kinemix.fragment.ShareFragment;
import com.lanlaza.app.kinemix.listener.TimedTextListener;
import com.lanlaza.app.kinemix.manager.BooleanCallback;
import com.lanlaza.app.kinemix.manager.ExportRunner;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.manager.ProgressSource;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Previews the mix, exports it through a HighlightExporter (ExportActivityListener receives the
 * callbacks), then plays the exports in ShareFragment and lists them in the drawer.
 */
public class ExportActivity extends NexSNSActivity implements TimedTextListener, ExportRunner,
        ProgressSource, BooleanCallback, View.OnClickListener {
    static final String TAG = ExportActivity.class.getSimpleName();

    /**
     * Replaced by the progress bar's own maximum at every startExport.
     */
    int progressMax = 100;
    ProgressBar progressBar;
    TextView progressText;
    ValueAnimator animator;
    /** 0 idle or cancelled, 1 exporting, 2 exported. */
    int exportStatus;
    /**
     * Recomputed from the clips at every startExport.
     */
    boolean hasSubtitle;
    /**
     * Index of the export that ShareFragment plays; getPosition reports it to the fragments.
     */
    int exportIndex;
    TextView subtitleText;
    View subtitleField, saveButton, homeButton, progressField, controlField;
    Project project;
    DrawerLayout drawerLayout;
    TextView exportCountText;
    /**
     * Null until the first startExport; the home button relies on that to tell whether an export
     * ran.
     */
    HighlightExporter exporter;
    private ExportSaveReceiver saveReceiver;

    /** Saves the project, adds one export row per file and announces the save. */
    static void onExportComplete(ExportActivity activity, String[] paths) {
        ProjectManager manager = ProjectManager.getInstance(activity);
        manager.save();
        activity.project = manager.getProject();
        // The new rows follow the project's earlier exports, so the first new one is shown.
        activity.exportIndex = activity.project.getExportCount();
        // LinkedHashSet drops duplicate paths but keeps their order, so a path listed twice gets
        // only one row.
        for (String path : new LinkedHashSet<String>(Arrays.asList(paths))) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("proejctId", activity.project.getProjectId());
            KinemixDatabase.getInstance(activity).insert("export", values);
        }
        // The broadcast also reaches this activity's ExportSaveReceiver, which is registered in
        // onCreate.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.lanlaza.app.kinemix.ACTION_PROJECT_SAVE"));
    }

    /** Writes, next to each file, a .srt with the texts of the clips that play in it. */
    static void addSubtitleClips(ExportActivity activity, String[] paths) {
        List<Clip> clips = ProjectManager.getInstance(activity).getClips();
        // The files sit end to end on the mix timeline, and each file covers [fileStart, fileEnd)
        // in ms.
        int fileStart = 0;
        for (String path : new LinkedHashSet<String>(Arrays.asList(paths))) {
            int fileEnd = fileStart + MediaManager.getDurationMillis(path);
            StringBuilder srt = new StringBuilder();
            // clipStart walks the whole clip timeline for every file, and cue numbering restarts
            // at 1 in each file.
            int clipStart = 0, cue = 0;
            for (Clip clip : clips) {
                int clipEnd = clipStart + clip.getDuration();
                String text = clip.getSubtitle();
                // A clip is written when it overlaps the file. For example, with files of 30000
                // and 15000 ms, a clip spanning 20000–45000 gets 00:00:20,000 --> 00:00:30,000 in
                // the first file and 00:00:00,000 --> 00:00:15,000 in the second.
                if (text != null && text.length() > 0 && clipEnd > fileStart && clipStart < fileEnd) {
                    srt.append(++cue).append('\n').append(srtTime(Math.max(clipStart, fileStart) - fileStart))
                            .append(" --> ").append(srtTime(Math.min(clipEnd, fileEnd) - fileStart))
                            .append('\n').append(text).append("\n\n");
                }
                clipStart = clipEnd;
            }
            if (cue > 0) {
                try {
                    // The name swaps the extension, so a.mp4 gets a.srt. A path without a dot
                    // throws here, and the catch only logs it.
                    FileWriter writer = new FileWriter(path.substring(0, path.lastIndexOf('.')) + ".srt");
                    writer.write(srt.toString());
                    writer.close();
                } catch (Exception e) {
                    Log.d(TAG, "ExportActivity:addSubtitleClips " + e);
                }
            }
            fileStart = fileEnd;
        }
    }

    private static String srtTime(int ms) {
        // For example, 3723004 ms gives 01:02:03,004.
        return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProjectManager manager = ProjectManager.getInstance(this);
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("extra_args");
        // A passed project replaces whatever ProjectManager held. With neither extra, the project
        // already loaded is used.
        if (intent.hasExtra("extra_project")) {
            manager.clear();
            manager.loadProject((Project) intent.getParcelableExtra("extra_project"));
        } else if (args != null) {
            // A linker request brings its sources, clips and output folder, as MixActivity takes them.
            manager.clear();
            manager.loadProject(new Project((byte) 0));
            List<Source> sources = args.getParcelableArrayList("extra_sources");
            manager.setSources(sources != null ? sources : new ArrayList<Source>());
            List<Clip> clips = args.getParcelableArrayList("extra_clips");
            manager.setClips(clips != null ? clips : new ArrayList<Clip>());
            // The output folder is stored as the title; startExport reads it back as the segment
            // directory while the project is locked.
            manager.setTitle(args.getString("extra_out_dir"));
            manager.setLocked(true);
        }
        project = manager.getProject();
        // Nothing to export or show, so the activity closes before any view is set up.
        if (project == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_export);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        controlField = findViewById(R.id.control_field);
        homeButton = findViewById(R.id.home_button);
        homeButton.setOnClickListener(this);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        subtitleField = findViewById(R.id.subtitle_field);
        subtitleField.setOnClickListener(this);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);
        subtitleText.setText(project.getSummary());
        progressField = findViewById(R.id.progress_field);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);
        findViewById(R.id.cancel).setOnClickListener(this);
        exportCountText = (TextView) findViewById(R.id.export_count);
        // The counter starts at the first of the project's exports.
        exportCountText.setText(Html.fromHtml(String.format(getString(R.string.format_export_count), 1, project.getExportCount())));
        saveReceiver = new ExportSaveReceiver(this);
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(saveReceiver, new IntentFilter("com.lanlaza.app.kinemix.ACTION_PROJECT_SAVE"));

        // The drawer stays closed until there are exports to list; share mode unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (intent.getBooleanExtra("extra_share_mode", false)) {
            // Share mode treats the project as already exported and plays its first export with
            // the list.
            exportStatus = 2;
            subtitleText.setText("");
            subtitleField.setClickable(false);
            saveButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            showExport(0, true);
        } else if (args != null && args.getBoolean("extra_is_export")) {
            // A linker export starts right away and skips the preview.
            startExport(new HighlightExporter());
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new PreviewFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate can finish before it registers the receiver, and onDestroy still runs in that
        // case.
        if (saveReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(saveReceiver);
        }
        // An export still running is cancelled when the activity goes.
        if (exportStatus == 1) {
            exporter.cancel();
        }
        super.onDestroy();
    }

    /** Builds the segments from copies of the project's clips and starts the exporter. */
    final void startExport(HighlightExporter exporter) {
        ProjectManager manager = ProjectManager.getInstance(this);
        this.exporter = exporter;
        // Set first, so back and cancel reach this exporter from now on.
        exportStatus = 1;
        hasSubtitle = false;
        progressMax = progressBar.getMax();
        progressBar.setProgress(0);
        progressText.setText("0%");
        AppUtils.fadeIn(progressField);
        saveButton.setVisibility(View.GONE);
        // The preview is removed so that its playback stops while the export runs.
        Fragment preview = getSupportFragmentManager().findFragmentById(R.id.content);
        if (preview != null) {
            getSupportFragmentManager().beginTransaction().remove(preview).commit();
        }
        // The exporter is initialised before any segment is added.
        exporter.init(this, 0, new ExportActivityListener(this));
        // Only a locked (linker) project writes to its own folder; otherwise the directory is
        // null.
        String dir = manager.isLocked() ? manager.getTitle() : null;
        // A time split cuts the mix every getSplitTime() ms; each part is its own indexed segment.
        int time = exporter instanceof IndexedExporter ? ((IndexedExporter) exporter).getSplitTime() : Integer.MAX_VALUE;
        ExportSegment segment = null;
        int index = 0, mixTime = 0;
        for (Clip clip : manager.getClips()) {
            hasSubtitle |= clip.getSubtitle() != null && clip.getSubtitle().length() > 0;
            int start = clip.getStartTime(), left = clip.getDuration();
            while (left > 0) {
                // A new segment opens when the mix time reaches the current part's end. For
                // example, with a 30000 ms split and clips of 20000 and 25000 ms, part 1 gets all
                // of the first clip and 10000 ms of the second, and part 2 gets the remaining
                // 15000 ms.
                if (segment == null || (long) index * time <= mixTime) {
                    index++;
                    // Without a split there is only ever one segment, and it has index -1.
                    segment = time == Integer.MAX_VALUE ? new ExportSegment(-1, dir) : new ExportSegment(index, dir);
                    exporter.addSegment(segment);
                }
                // The long arithmetic keeps index * time from overflowing, including the
                // Integer.MAX_VALUE case for no split.
                int part = (int) Math.min(left, (long) index * time - mixTime);
                Clip copy = clip.copy();
                copy.setStartTime(start);
                copy.setEndTime(start + part);
                copy.setDuration(part);
                segment.addClip(copy);
                mixTime += part;
                left -= part;
                // Only video advances its source start; other media repeat from the same start in
                // every piece.
                if (clip.getType() == MediaType.VIDEO) {
                    start += part;
                }
            }
        }
        // The field shows the subtitle cues once the export plays, so it stays only with subtitles.
        subtitleField.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
        Audio audio = manager.getAudio();
        // Background music and the two volumes are set only when the project has audio.
        if (audio != null) {
            exporter.setBgm(audio.getPath(), audio.getOffset(), audio.getDuration());
            exporter.setVolume(manager.getVideoVolume(), manager.getAudioVolume());
        }
        Log.d(TAG, "ExportActivity:startExport segments=" + index + ", dir=" + dir);
        // Starts only after all segments and the music are in place.
        exporter.startExport();
    }

    /** Plays the export at index; with the list, the drawer lists the project's exports. */
    final void showExport(int index, boolean withList) {
        exportIndex = index;
        Bundle bundle = new Bundle();
        // Both fragments receive the same project and index.
        bundle.putParcelable("extra_project", project);
        bundle.putInt("extra_index", index);
        ShareFragment share = new ShareFragment();
        share.setArguments(bundle);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content, share);
        // Without the list, the drawer keeps the ExportListFragment it already has.
        if (withList) {
            ExportListFragment list = new ExportListFragment();
            list.setArguments(bundle);
            transaction.replace(R.id.drawer_content, list);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                // With use_split on, the export options come first; their save calls runExport.
                if (getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("use_split", false)) {
                    setControlsVisible(false);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.option_field, new ExportSplitFragment()).addToBackStack(null).commit();
                } else {
                    // Without split options, the export starts at once with a plain
                    // HighlightExporter.
                    runExport(new HighlightExporter());
                }
                break;
            case R.id.cancel:
                // exporter can be null outside an export, so cancel is called only while
                // exporting.
                if (exportStatus == 1) {
                    exporter.cancel();
                }
                break;
            case R.id.home_button:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The export saved the project, and a save dates it now: its page follows home's.
                if (exporter != null) {
                    intent.putExtra("extra_result", true);
                    intent.putExtra("extra_position", 1);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.subtitle_field:
                Intent writer = new Intent(this, WriterActivity.class);
                writer.putExtra("extra_text", subtitleText.getText().toString());
                writer.putExtra("extra_hint", subtitleText.getHint() == null ? "" : subtitleText.getHint().toString());
                // The writer limits the caption to 120 ems on 2 lines.
                writer.putExtra("extra_max_ems", 120);
                writer.putExtra("extra_max_lines", 2);
                // The request code must match the one that onActivityResult checks.
                startActivityForResult(writer, 32784);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32784) {
            // A cancelled writer, or one with no data, keeps the current caption.
            if (resultCode == RESULT_OK && data != null) {
                project.setSummary(data.getStringExtra("extra_text"));
                subtitleText.setText(project.getSummary());
                // The caption is the export's subtitle: every clip carries it to the .srt and the subtitle rows.
                for (Clip clip : ProjectManager.getInstance(this).getClips()) {
                    clip.setSubtitle(project.getSummary());
                }
            }
            // The preview restarts its playback after the writer closes.
            Fragment preview = getSupportFragmentManager().findFragmentById(R.id.content);
            if (preview instanceof PreviewFragment) {
                preview.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // During an export, back cancels it instead of leaving the screen.
        if (exportStatus == 1) {
            exporter.cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, final TimedText text) {
        // The views are touched only on the main thread, and this callback may arrive on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null cue clears the field.
                subtitleText.setText(text == null ? "" : text.getText());
            }
        });
    }

    @Override
    public boolean isExporting() {
        return exportStatus == 1;
    }

    @Override
    public void runExport(HighlightExporter exporter) {
        // Called by ExportSplitFragment's save with the exporter it configured.
        startExport(exporter);
    }

    @Override
    public void setPosition(int position) {
        // Called from the drawer list: the drawer closes, and the chosen export plays without the
        // list being rebuilt.
        drawerLayout.closeDrawer(Gravity.END);
        showExport(position, false);
    }

    @Override
    public int getPosition() {
        return exportIndex;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // The controls are hidden while the split options are showing.
        if (visible) {
            AppUtils.fadeIn(controlField);
        } else {
            AppUtils.fadeOut(controlField);
        }
    }
}
