/*
 * Shared helpers for tests that use real media: copying a bundled file to disk, clearing the app's
 * static singletons between tests, and driving Robolectric's main looper while background threads
 * work. Use await when a condition depends on another thread, since idle alone only moves the
 * looper's clock.
 */
package com.lanlaza.app.kinemix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.database.MediaDatabase;
import com.lanlaza.app.kinemix.database.SubtitleDatabase;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.Callable;

/**
 * Test media under src/test/resources/media (key frames in ms): h264_kf1000.mp4 (H.264 + AAC, 4 s,
 * 0,1000,2000,3000), h264_kf200.mp4 (H.264 of the same format, 5 s, every 200 ms: 25 key frames) and
 * mpeg4_kf1000.mp4 (MPEG-4 part 2, 3 s, 0,1000,2000).
 */
public final class MediaTestSupport {
    private MediaTestSupport() {
    }

    /** Copies a test file to dir/as and returns it. */
    public static File copy(String name, File dir, String as) throws Exception {
        // An existing directory is fine; an existing file at dir/as is overwritten.
        dir.mkdirs();
        File file = new File(dir, as);
        // The resource path is absolute, so the name is looked up under /media on the test
        // classpath. A missing name gives a null stream, which fails on the first read.
        try (InputStream in = MediaTestSupport.class.getResourceAsStream("/media/" + name);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /** The app's singletons outlive a test in Robolectric's sandbox: drop them so each test starts clean. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{KinemixDatabase.class, MediaDatabase.class, SubtitleDatabase.class,
                QuickGuidePrefs.class, ThumbnailLoader.class, MediaManager.class}) {
            // Each listed class must have a static field named instance; setting it to null drops
            // the object it holds.
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // ProjectManager keeps a table of instances instead, so the table is cleared rather than
        // nulled.
        Field field = ProjectManager.class.getDeclaredField("instances");
        field.setAccessible(true);
        ((Hashtable<?, ?>) field.get(null)).clear();
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idle(long millis) {
        // Only the looper's clock moves: tasks due within that time run, but no real time passes
        // for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, its clock going on as time passes, until the condition holds while
     * background threads work; the machine may be slow, so it waits up to 30 s.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, because the looper's clock does not measure real
        // waiting.
        long end = System.currentTimeMillis() + 30000;
        do {
            // Checked before each round, so a condition that never holds fails after about 30 s of
            // real time. The condition is first read after one full round.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives background threads real time; idling 10 ms then runs whatever they
            // posted.
            Thread.sleep(10);
            idle(10);
        } while (!condition.call());
    }
}
