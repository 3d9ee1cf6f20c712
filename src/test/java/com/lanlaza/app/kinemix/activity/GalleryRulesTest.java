/*
 * Checks the rules under the gallery's jobs, each on its own, with files copied into the app's
 * files folder. It covers the 16-video pick limit, format matching through the audio codec, the
 * supportable check on container and codecs, reading every key-frame timestamp, and caching media
 * info in the database. The UI is only built where the rule lives on GalleryActivity.
 */
package com.lanlaza.app.kinemix.activity;

import static com.lanlaza.app.kinemix.MediaTestSupport.copy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lanlaza.app.kinemix.MediaTestSupport;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.MediaDatabase;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.model.Source;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.host.Host;
import com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the gallery's jobs rest on: the 16 limit, the supportable check, key-frame batches, the info cache. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {
    Context ctx;
    File dir;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        dir = ctx.getFilesDir();
        // Host.install gets null, and no folders are scanned, because the rules are driven through
        // direct calls rather than the gallery grid.
        Host.install(ctx, null);
    }

    @Test
    public void selectionStopsAtSixteen() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        for (int i = 0; i < 16; i++) {
            // Each copy has its own file name, so all 16 picks are distinct videos of the same
            // format and nothing else can refuse them.
            assertTrue(gallery.addVideo(new Video(copy("h264_kf1000.mp4", dir, i + ".mp4").getPath())));
        }
        // The seventeenth pick is refused with the limit toast and the count stays at 16, so the
        // limit is enforced inside addVideo.
        assertFalse(gallery.addVideo(new Video(copy("h264_kf1000.mp4", dir, "16.mp4").getPath())));
        assertEquals(ctx.getString(R.string.msg_gallery_select_limited), ShadowToast.getTextOfLatestToast());
        assertEquals(16, gallery.getSelectedCount());
    }

    @Test
    public void aVideoWithAnotherAudioCodecIsAnotherFormat() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertTrue(gallery.addVideo(new Video(copy("h264_kf1000.mp4", dir, "a.mp4").getPath())));
        NexKeyFrameInfo.MediaInfo other = MediaManager.getInstance(ctx).getMediaInfo(new Video(copy("h264_kf1000.mp4", dir, "b.mp4").getPath()));
        // A second copy of the same sample matches the picked format. Changing only its audio
        // codec to MP3 then breaks the match, so audio codec is part of the format.
        assertTrue(gallery.matchesMediaInfo(other));
        other.audioTrackInfo.OTI = NexKeyFrameInfo.NXOTI.A_MP3.value;
        assertFalse(gallery.matchesMediaInfo(other));
    }

    @Test
    public void supportableNeedsKnownContainerAndCodecs() throws Exception {
        MediaManager manager = MediaManager.getInstance(ctx);
        File broken = new File(dir, "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // A file of zero bytes cannot be parsed as media, so isSupportable must return false
            // rather than throw.
            out.write(new byte[64]);
        }
        assertFalse(manager.isSupportable(new Video(broken.getPath())));

        NexKeyFrameInfo.MediaInfo info = manager.getMediaInfo(new Video(copy("h264_kf1000.mp4", dir, "a.mp4").getPath()));
        assertTrue(MediaManager.isSupportableMedia(info));
        // Each step puts back the field broken just before and then breaks one more. This way each
        // false result comes from a single field: audio codec, then video codec, then container
        // type.
        info.audioTrackInfo.OTI = 0x40000099;
        assertFalse(MediaManager.isSupportableMedia(info));
        info.audioTrackInfo.OTI = NexKeyFrameInfo.NXOTI.A_AAC.value;
        info.videoTrackInfo.OTI = 0x10000099;
        assertFalse(MediaManager.isSupportableMedia(info));
        info.videoTrackInfo.OTI = NexKeyFrameInfo.NXOTI.V_H264.value;
        info.mediaFormatType = 0x20;
        assertFalse(MediaManager.isSupportableMedia(info));
        // A null info, as a failed parse would give, also counts as not supportable.
        assertFalse(MediaManager.isSupportableMedia(null));
    }

    @Test
    public void keyFramesPastTwentyComeInBatches() throws Exception {
        int[] times = new Source(copy("h264_kf200.mp4", dir, "b.mp4").getPath()).getIFrameTimeStamps();
        // The 200 ms sample has 25 key frames. All of them must come back in order, 0, 200 and so
        // on up to 4800, even past the first twenty.
        assertEquals(25, times.length);
        for (int i = 0; i < 25; i++) {
            assertEquals(i * 200, times[i]);
        }
        // A missing file gives null, not an empty array.
        assertNull(new Source(new File(dir, "missing.mp4").getPath()).getIFrameTimeStamps());
    }

    @Test
    public void cachedMediaInfoMatchesFresh() throws Exception {
        Video video = new Video(copy("h264_kf1000.mp4", dir, "a.mp4").getPath());
        video.setDuration(4000);
        video.setResolution("64x48");
        NexKeyFrameInfo.MediaInfo fresh = MediaManager.getInstance(ctx).getMediaInfo(video);
        NexKeyFrameInfo.MediaInfo cached = MediaManager.getInstance(ctx).getMediaInfo(video);
        // Two lookups leave one mediaInfo row, so the second was served from the stored row.
        Cursor rows = MediaDatabase.getInstance(ctx).query("mediaInfo", null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        // The stored info matches the fresh one in its text form and in its audio DSI bytes, so
        // cached info can stand in for a new parse.
        assertEquals(fresh.toString(), cached.toString());
        assertEquals(1, cached.audioTrackCount);
        assertArrayEquals(fresh.audioTrackInfo.DSI, cached.audioTrackInfo.DSI);
    }
}
