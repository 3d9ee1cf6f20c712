// Host stand-in for the NexHighlighter native engine (its .so libraries are not here): a Robolectric
// shadow of com.lanlaza.sdk.nexhighlighter.NexHighlighter, listed in robolectric.properties. It keeps
// the callback protocol that HighlighterListener reads and writes real MP4 files with org.mp4parser:
// each video section [start, end] (ms) is cut from its source, the start moved back to a key frame,
// and the sections are joined. A split size (bytes) starts a new file when the next section would
// pass it. Image sections and the soundtrack's starts are recorded, not rendered; the volumes are
// taken and not applied.
package com.lanlaza.host;

import com.lanlaza.sdk.nexhighlighter.NexHighlighter;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@Implements(value = NexHighlighter.class, isInAndroidSdk = false)
public class ShadowNexHighlighter {
    private static final int ASYNC_CMD_COMPLETE = 0x10008, HIGHLIGHTING_ERROR = 0x1000B,
            HIGHLIGHTING = 0x1000C, GENERATED_NEW_FILE = 0x10010, CMD_INTERNAL_STOP = 0x1001;

    /** One section as setsectioninfo received it. */
    public static final class Section {
        public final String path, text;
        public final long start, end;
        public final boolean image;

        Section(String path, long start, long end, boolean image, String text) {
            this.path = path; this.start = start; this.end = end; this.image = image; this.text = text;
        }
    }

    /** The sections of every prepare(), in order. */
    public final List<List<Section>> runs = java.util.Collections.synchronizedList(new ArrayList<List<Section>>());
    /** The BGM start of every setBgm(). */
    public final List<Long> bgmOffsets = java.util.Collections.synchronizedList(new ArrayList<Long>());
    public long splitSize;
    public String outputPath;

    private List<Section> sections = new ArrayList<Section>();
    private Object ref;
    private int state;
    private volatile boolean stopped;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NexHighlighter stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int getVersion(int index) {
        return index == 0 ? 2 : index == 1 ? 1 : 0;
    }

    @Implementation
    protected String getSDKName() {
        return "NexHighlighter host stand-in";
    }

    @Implementation
    protected int _Constructor(Object thiz, String pkg, int data, int mode, long reserved, boolean mode360) {
        ref = thiz;
        return 0;
    }

    @Implementation
    protected void _Release() {
        worker.shutdown();
    }

    @Implementation
    protected int setsectioninfo(String path, long start, long end, boolean image, String text) {
        sections.add(new Section(path, start, end, image, text));
        return 0;
    }

    @Implementation
    protected int resetsectioninfo() {
        sections = new ArrayList<Section>();
        return 0;
    }

    @Implementation
    protected int setBgm(String path, long start, long end) {
        bgmOffsets.add(start);
        return 0;
    }

    @Implementation
    protected int setVolume(int audio, int bgm) {
        return 0;
    }

    @Implementation
    protected int setSplitFileSize(long size) {
        splitSize = size;
        return 0;
    }

    @Implementation
    protected int setproperties(int key, String value) {
        if (key == 4) {
            outputPath = value;
        }
        return 0;
    }

    @Implementation
    protected int setproperties(int key, int value) {
        return 0;
    }

    @Implementation
    protected int getproperties(int key) {
        return 0;
    }

    @Implementation
    protected int getcapabilities(int key) {
        return 0;
    }

    @Implementation
    protected int getstate() {
        return state;
    }

    @Implementation
    protected int prepare() {
        runs.add(sections);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    state = 1;
                    command(1, 0);
                }
            }
        });
        return 0;
    }

    /** Renders what the last prepare() took: the sections, the output path and the split size. */
    @Implementation
    protected int start() {
        final List<Section> run = runs.get(runs.size() - 1);
        final String out = outputPath;
        final long split = splitSize;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                render(run, out, split);
            }
        });
        return 0;
    }

    @Implementation
    protected int pause() {
        return 0;
    }

    @Implementation
    protected int resume() {
        return 0;
    }

    /** Aborts the running work, then reports command 3 (stop). */
    @Implementation
    protected int stop() {
        stopped = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                state = 4;
                command(3, 0);
            }
        });
        return 0;
    }

    private void render(List<Section> run, String out, long split) {
        if (stopped) {
            return;
        }
        state = 2;
        command(2, 0);
        List<Closeable> open = new ArrayList<Closeable>();
        try {
            long total = 0, done = 0;
            for (Section s : run) {
                total += s.end - s.start;
            }
            List<Map<String, Track>> file = new ArrayList<Map<String, Track>>();
            long fileSize = 0;
            int part = 0;
            for (Section s : run) {
                if (stopped) {
                    return;
                }
                done += s.end - s.start;
                if (!s.image) {
                    Map<String, Track> cut = cut(s, open);
                    long size = 0;
                    for (Track t : cut.values()) {
                        for (Sample sample : t.getSamples()) {
                            size += sample.getSize();
                        }
                    }
                    if (split > 0 && !file.isEmpty() && fileSize + size > split) {
                        write(file, partName(out, part++));
                        file.clear();
                        fileSize = 0;
                    }
                    file.add(cut);
                    fileSize += size;
                }
                callback("callbackFromNativeRet", HIGHLIGHTING, (int) (total > 0 ? done * 100 / total : 100), 0, fileSize, null);
            }
            if (stopped) {
                return;
            }
            if (!file.isEmpty()) {
                write(file, partName(out, part));
            }
            state = 4;
            command(CMD_INTERNAL_STOP, 0);
        } catch (Exception e) {
            e.printStackTrace();
            callback("callbackFromNative", HIGHLIGHTING_ERROR, 1, 0, 0, null);
        } finally {
            for (Closeable c : open) {
                try { c.close(); } catch (Exception ignored) { }
            }
        }
    }

    /** The first file takes the output path, the next ones add _1, _2, ... before .mp4. */
    private static String partName(String out, int part) {
        return part == 0 ? out : out.substring(0, out.lastIndexOf('.')) + "_" + part + ".mp4";
    }

    /** The section's tracks by handler, the start moved back to the video's key frame. */
    private static Map<String, Track> cut(Section s, List<Closeable> open) throws Exception {
        Movie movie = MovieCreator.build(s.path);
        open.addAll(movie.getTracks());
        double start = s.start / 1000.0, end = s.end / 1000.0;
        for (Track t : movie.getTracks()) {
            long[] sync = t.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double time = 0, key = 0;
                long[] durations = t.getSampleDurations();
                for (int i = 0, k = 0; i < durations.length && time <= start + 1e-6; i++) {
                    if (k < sync.length && sync[k] == i + 1) {
                        key = time;
                        k++;
                    }
                    time += (double) durations[i] / t.getTrackMetaData().getTimescale();
                }
                start = key;
            }
        }
        Map<String, Track> tracks = new LinkedHashMap<String, Track>();
        for (Track t : movie.getTracks()) {
            long[] durations = t.getSampleDurations();
            long from = -1, to = durations.length;
            double time = 0;
            for (int i = 0; i < durations.length; i++) {
                if (from < 0 && time >= start - 1e-6) {
                    from = i;
                }
                if (time >= end - 1e-6) {
                    to = i;
                    break;
                }
                time += (double) durations[i] / t.getTrackMetaData().getTimescale();
            }
            if (from >= 0 && from < to && !tracks.containsKey(t.getHandler())) {
                tracks.put(t.getHandler(), new ClippedTrack(t, from, to));
            }
        }
        return tracks;
    }

    /** Joins the sections' tracks of each handler that every section has, and reports the file. */
    private void write(List<Map<String, Track>> sections, String path) throws Exception {
        Movie movie = new Movie();
        for (String handler : sections.get(0).keySet()) {
            List<Track> parts = new ArrayList<Track>();
            for (Map<String, Track> section : sections) {
                if (section.containsKey(handler)) {
                    parts.add(section.get(handler));
                }
            }
            if (parts.size() == sections.size()) {
                movie.addTrack(parts.size() == 1 ? parts.get(0) : new AppendTrack(parts.toArray(new Track[0])));
            }
        }
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream stream = new FileOutputStream(path);
        try {
            container.writeContainer(stream.getChannel());
        } finally {
            stream.close();
        }
        double seconds = 0;
        for (Track t : movie.getTracks()) {
            seconds = Math.max(seconds, (double) t.getDuration() / t.getTrackMetaData().getTimescale());
        }
        callback("callbackFromNativeRet", GENERATED_NEW_FILE, (int) (seconds * 1000), (int) new File(path).length(), 0, path);
    }

    /** Async command completion: the command goes in arg1 and the result in arg2, as HighlighterListener reads them. */
    private void command(int command, int result) {
        callback("callbackFromNative", ASYNC_CMD_COMPLETE, command, result, 0, null);
    }

    private void callback(String name, int what, int arg1, int arg2, long arg3, Object obj) {
        try {
            if (name.equals("callbackFromNative")) {
                Method m = NexHighlighter.class.getDeclaredMethod(name, Object.class, int.class, int.class, int.class, int.class, int.class, Object.class);
                m.setAccessible(true);
                m.invoke(null, ref, what, arg1, arg2, (int) arg3, 0, obj);
            } else {
                Method m = NexHighlighter.class.getDeclaredMethod(name, Object.class, int.class, int.class, int.class, long.class, Object.class);
                m.setAccessible(true);
                m.invoke(null, ref, what, arg1, arg2, arg3, obj);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
