/*
 * Runs HighlightExporter and SizeDivExporter on real test videos, with a ShadowNexHighlighter
 * behind the exporter's highlighter that records the music offsets it is given. It checks how the
 * background-music offset moves from segment to segment, where a size-limited export starts a new
 * file, and that cancelling removes every file of the run. run() initialises the exporter with the
 * shared callback, adds the segments, sets the music window from 10000 to 14000 ms and starts it.
 * It then blocks until onComplete has stored the paths or onCancelled has been recorded.
 */
package com.lanlaza.app.kinemix.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanlaza.app.kinemix.MediaTestSupport;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.host.ShadowNexHighlighter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The exporter's rules: the soundtrack offset across segments, the split by size and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {
    /**
     * Names of video files under src/test/resources/media, used through clip().
     */
    public static final String KF1000 = "h264_kf1000.mp4", KF200 = "h264_kf200.mp4";
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Ordered record of cancel and finish calls, read by the cancel test.
     */
    final List<String> events = new ArrayList<String>();
    String[] completed;
    /**
     * The progress value of current at which the callback cancels; the events.isEmpty check makes
     * it cancel only once.
     */
    int cancelAt;

    final ExportCallback callback = new ExportCallback() {
        public void onPrepared() { }
        public void onStarted() { }
        public void onProgress(HighlightExporter exporter, int percent, int current, int max) {
            if (current == cancelAt && events.isEmpty()) {
                events.add("cancel");
                exporter.cancel();
            }
        }
        // The same path can come back more than once, so the tests put the paths in a
        // LinkedHashSet before counting.
        public void onComplete(String[] paths) { completed = paths; }
        public void onCancelled() { events.add("cancelled"); }
        public void onError(int err) { events.add("error " + err); }
    };

    public static Clip clip(String file, int start, int end) {
        Clip clip = new Clip(MediaType.VIDEO);
        clip.setSource(new Source(new File("src/test/resources/media/" + file).getAbsolutePath()));
        clip.setStartTime(start);
        clip.setEndTime(end);
        // The duration is the trimmed span, for example 2000 to 5000 gives 3000.
        clip.setDuration(end - start);
        return clip;
    }

    ExportSegment segment(int index, Clip... clips) {
        // Output goes into the temporary folder, so the cancel test can check that it is left
        // empty.
        ExportSegment segment = new ExportSegment(index, dir.getRoot().getPath());
        for (Clip clip : clips) {
            segment.addClip(clip);
        }
        return segment;
    }

    HighlightExporter run(HighlightExporter exporter, ExportSegment... segments) throws Exception {
        exporter.init(RuntimeEnvironment.getApplication(), 0, callback);
        for (ExportSegment segment : segments) {
            exporter.addSegment(segment);
        }
        // The music window runs from 10000 to 14000 ms; offsets past the end wrap back to 10000.
        exporter.setBgm("/sdcard/song.mp3", 10000, 14000);
        exporter.startExport();
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return completed != null || events.contains("cancelled"); }
        });
        return exporter;
    }

    @Test
    public void soundtrackOffsetAdvancesByEachFinishedSegmentAndWrapsToItsStart() throws Exception {
        // Segments of 2000, 3000 and 1000 ms; each segment's offset comes only from the segments
        // finished before it.
        HighlightExporter exporter = run(new HighlightExporter(), segment(1, clip(KF200, 0, 2000)),
                segment(2, clip(KF200, 2000, 5000)), segment(3, clip(KF200, 0, 1000)));
        // 10000, +2000, +3000 passes the end (14000) and wraps to the start: 15000 - 14000 + 10000
        assertEquals(Arrays.asList(10000L, 12000L, 11000L), ((ShadowNexHighlighter) Shadow.extract(exporter.highlighter)).bgmOffsets);
        // One distinct output file per segment.
        assertEquals(3, new LinkedHashSet<String>(Arrays.asList(completed)).size());
    }

    @Test
    public void sizeSplitStartsANewFileWhenTheNextSectionWouldPassIt() throws Exception {
        // The sections' samples weigh 940, 310 and 940 bytes: 940 + 310 fit in 1500, the next 940 would not.
        ExportSegment segment = segment(-1, clip(KF200, 0, 2000), clip(KF200, 3000, 5000), clip(KF200, 0, 2000));
        // Read before the run, because the second file is named from it with a _1 suffix.
        String out = segment.outputPath;
        // 1500 is the size limit in bytes that the sections are checked against.
        run(new SizeDivExporter(1500), segment);
        String[] files = new LinkedHashSet<String>(Arrays.asList(completed)).toArray(new String[0]);
        assertArrayEquals(new String[]{out, out.replace(".mp4", "_1.mp4")}, files);
        int total = 0;
        for (String file : files) {
            total += MediaManager.getDurationMillis(file);
        }
        // 2000 + 2000 + 2000 ms of clips, so the split loses and repeats nothing.
        assertEquals(6000, total);
    }

    @Test
    public void cancelDeletesEveryFileOfTheRun() throws Exception {
        // Cancels on the first progress call that reports current 2.
        cancelAt = 2;
        run(new HighlightExporter(), segment(1, clip(KF200, 0, 2000)), segment(2, clip(KF1000, 0, 4000)));
        MediaTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return events.contains("cancelled"); }
        });
        assertEquals("cancelled", events.get(events.size() - 1));
        // Nothing remains in the folder, including files of segments that had finished.
        assertEquals(0, dir.getRoot().list().length);
    }
}
