// Host stand-in (not app code) for the device's MediaMetadataRetriever, listed in robolectric.properties:
// Robolectric's shadow, with the answers read from the file itself (MediaProbe): duration, video size and
// mime type; a frame of a video file is a plain placeholder bitmap of the video's size.
// Data that a test registers through ShadowMediaMetadataRetriever still answers for other sources.
// ThumbnailUtils.createVideoThumbnail runs through this too.
package com.lanlaza.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class ShadowFileMetadataRetriever extends ShadowMediaMetadataRetriever {
    private MediaProbe probe;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        probe = read(path, path);
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        probe = read(DeviceMedia.pathOf(uri), uri.toString());
        super.setDataSource(context, uri);
    }

    private static MediaProbe read(String path, String key) {
        MediaProbe probe = path == null ? null : MediaProbe.of(new File(path));
        if (probe != null && probe.iso) {
            addMetadata(key, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.durationMs));
            addMetadata(key, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, probe.mime);
            if (probe.hasVideo()) {
                addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(probe.width));
                addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(probe.height));
            }
        }
        return probe;
    }

    /** A placeholder frame of the video's size, or null when the source has no readable video. */
    private Bitmap frame(int width, int height) {
        if (probe == null || !probe.hasVideo() || probe.width <= 0 || probe.height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : probe.width, height > 0 ? height : probe.height,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x30, 0x50, 0x90));
        return bitmap;
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        // The time and option are ignored and the frame is a single solid colour, where the device
        // decodes the picture shown at that time.
        Bitmap bitmap = frame(0, 0);
        return bitmap != null ? bitmap : super.getFrameAtTime(timeUs, option, params);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap bitmap = frame(0, 0);
        return bitmap != null ? bitmap : super.getFrameAtTime(timeUs, option);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime() {
        Bitmap bitmap = frame(0, 0);
        return bitmap != null ? bitmap : super.getFrameAtTime();
    }

    @Override
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        // The bitmap takes exactly the requested size here, where the device scales the frame to
        // fit within it while keeping the video's aspect ratio.
        Bitmap bitmap = frame(dstWidth, dstHeight);
        return bitmap != null ? bitmap : super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        // The BitmapParams are dropped, so a preferred bitmap config is ignored here, unlike on
        // the device.
        return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
    }
}
