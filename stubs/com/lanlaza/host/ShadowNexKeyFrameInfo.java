// Host stand-in (not app code) for the native key-frame library libnexkeyframeinfo that NexKeyFrameInfo
// loads: a Robolectric shadow, listed in src/test/resources/robolectric.properties. It reads MP4 files
// through MediaProbe (org.mp4parser isoparser): the media info (container, codecs, decoder config bytes)
// and the key-frame times in ms, handed out in batches of at most 20. A file it can't read gives zeros.
package com.lanlaza.host;

import com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@Implements(NexKeyFrameInfo.class)
public class ShadowNexKeyFrameInfo {
    private static final int MP4 = 0x10;
    private static final int BATCH = 20;

    /** Key-frame times of the open file; null while none is open. */
    private int[] keyFrames;

    @Implementation
    protected static void __staticInitializer__() {
        // The class's static block without its System.loadLibrary: the native library is this shadow.
        ReflectionHelpers.setStaticField(NexKeyFrameInfo.class, "arrFrameInfo", new int[BATCH]);
    }

    /** 0 when the file is an MP4 with a video track, -1 otherwise. */
    @Implementation
    protected int Init(String fileName) {
        MediaProbe probe = MediaProbe.of(new File(fileName));
        keyFrames = probe != null && probe.hasVideo() ? probe.keyFrames : null;
        return keyFrames == null ? -1 : 0;
    }

    @Implementation
    protected int Deinit() {
        keyFrames = null;
        return 0;
    }

    /** Key frames after the given time (from the start for 0 or less), up to one batch. */
    private int[] batch(int after) {
        if (keyFrames == null) {
            return new int[0];
        }
        int from = 0;
        while (after > 0 && from < keyFrames.length && keyFrames[from] <= after) {
            from++;
        }
        return Arrays.copyOfRange(keyFrames, from, Math.min(keyFrames.length, from + BATCH));
    }

    @Implementation
    protected int GetIFrameCount(int after) {
        return batch(after).length;
    }

    /**
     * Fills out with the next batch; slots past it are zeroed, so the last slot is the time to
     * continue from only when the batch is full.
     */
    @Implementation
    protected int GetIFrameInfo(int after, int[] out) {
        if (keyFrames == null) {
            return -1;
        }
        int[] times = batch(after);
        Arrays.fill(out, 0);
        System.arraycopy(times, 0, out, 0, times.length);
        return 0;
    }

    @Implementation
    protected int GetMediaInfo(String path, NexKeyFrameInfo.MediaInfo info) {
        MediaProbe probe = MediaProbe.of(new File(path));
        info.mediaFormatType = 0;
        info.videoTrackCount = 0;
        info.audioTrackCount = 0;
        info.videoTrackInfo = null;
        info.audioTrackInfo = null;
        if (probe == null || !probe.iso) {
            return -1;
        }
        info.mediaFormatType = MP4;
        info.videoTrackCount = probe.videoTracks;
        if (probe.video != null) {
            info.videoTrackInfo = new NexKeyFrameInfo.StreamInfo(probe.video.oti, probe.video.dsi);
        }
        info.audioTrackCount = probe.audioTracks;
        if (probe.audio != null) {
            info.audioTrackInfo = new NexKeyFrameInfo.StreamInfo(probe.audio.oti, probe.audio.dsi);
        }
        return 0;
    }
}
