/*
 * Gives the app one shared object that reads video facts from files, the media store and the
 * key-frame engine, and decides which videos the app can use. Static helpers read resolution,
 * duration and MIME type, and fall back to empty or zero values when a read fails. getVideo and
 * getVideoFolders build Video objects from media store rows, and each one is checked with
 * isSupportable. That check goes through getMediaInfo, which first looks in the "mediaInfo" table
 * of MediaDatabase and asks the engine only when no row matches, then stores the engine's answer.
 */
package com.lanlaza.app.kinemix.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.database.MediaDatabase;
import com.lanlaza.app.kinemix.model.Folder;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaManager {
    private static final String TAG = MediaManager.class.getSimpleName();

    /**
     * Filled on the first getInstance call and kept for later calls.
     */
    private static MediaManager instance = null;

    private final Context context;

    /**
     * Folder paths are matched against this prefix to move the camera folder to the front in
     * getVideoFolders.
     */
    private final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private MediaManager(Context _context) {
        context = _context;
        NexKeyFrameInfo.getInstance();
    }

    /**
     * Only the context passed on the first call is kept, and later calls ignore their argument.
     */
    public final static MediaManager getInstance(Context _context) {
        if (instance == null) {
            instance = new MediaManager(_context);
        }
        return instance;
    }

    /**
     * The container format must be in NXFF and there must be a video track whose OTI is in NXOTI;
     * an audio track, if present, must also have a listed OTI. For example, a listed format with a
     * listed video OTI and no audio gives true, while an audio-only file stays false because only
     * the video check can set the flag to true. Any exception during the checks leaves the result
     * false.
     */
    public static boolean isSupportableMedia(NexKeyFrameInfo.MediaInfo mediaInfo) {
        boolean supportable = false;
        try {
            if (NexKeyFrameInfo.NXFF.contains(mediaInfo.mediaFormatType)) {
                if (mediaInfo.videoTrackCount > 0 && mediaInfo.videoTrackInfo != null) {
                    supportable = NexKeyFrameInfo.NXOTI.contains(mediaInfo.videoTrackInfo.OTI);
                }
                if (supportable && mediaInfo.audioTrackCount > 0 && mediaInfo.audioTrackInfo != null) {
                    supportable = NexKeyFrameInfo.NXOTI.contains(mediaInfo.audioTrackInfo.OTI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "MediaManager:isSupportableMedia supportable=" + supportable);
        return supportable;
    }

    /**
     * Returns the video size as "WIDTHxHEIGHT", or an empty string if it cannot be read.
     */
    public static String getResolution(String filePath) throws IOException {
        String resolution = "";
        MediaMetadataRetriever metadataRetriever = null;
        try {
            // If a width or height entry is missing, parseInt throws and the method returns ""
            // rather than failing; for 1920 and 1080 it returns "1920x1080".
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(filePath);
            int width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            resolution = String.valueOf(width) + "x" + String.valueOf(height);
        } catch (Exception e) {
        } finally {
            if (metadataRetriever != null) {
                metadataRetriever.release();
            }
        }
        return resolution;
    }


    /**
     * Only the thumbnail's existence matters, so a created bitmap is recycled at once. Exceptions
     * and Errors, such as OutOfMemoryError, while decoding both count as having no thumbnail.
     */
    public static boolean hasThumbnail(Video video) {
        boolean thumbnail = true;
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                } catch (Exception e2) {
                } catch (Error error) {}
            } else {
                thumbnail = false;
            }
        } catch (Exception e1) {
            thumbnail = false;
        } catch (Error error) {
            thumbnail = false;
        }
        Log.d(TAG, "MediaManager:hasThumbnail " + thumbnail);
        return thumbnail;
    }

    /**
     * Reads the duration from the metadata, falling back to a MediaPlayer if that fails.
     */
    public static int getDurationMillis(String filePath) {
        int durationMillis = 0;
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(filePath);
            // A missing duration entry makes parseInt throw, which sends control to the
            // MediaPlayer fallback below.
            durationMillis = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            try {
                durationMillis = getDurationWithPlayer(filePath);
            } finally {
                if (metadataRetriever != null) {
                    try {
                        metadataRetriever.release();
                    } catch (IOException ignored) {
                    }
                    metadataRetriever = null;
                }
            }
        } finally {
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.release();
                } catch (IOException ignored) {
                }
                metadataRetriever = null;
            }
        }
        return durationMillis;
    }

    /**
     * Returns 0 when the file cannot be opened or prepared, so callers cannot tell a failure from
     * a zero-length file.
     */
    public static int getDurationWithPlayer(String filePath) {
        int durationMillis = 0;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            durationMillis = mediaPlayer.getDuration();
        } catch (Exception e) {
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return durationMillis;
    }

    /**
     * Failures give "", but the result can still be null when the retriever has no MIME entry for
     * the file.
     */
    public static String getMimeType(String filePath) throws IOException {
        String mimeType = "";
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(filePath);
            mimeType = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (Exception e) {
        } finally {
            if (metadataRetriever != null) {
                metadataRetriever.release();
                metadataRetriever = null;
            }
        }
        return mimeType;
    }

    /**
     * Returns null for a null uri, an empty result or any exception, and builds the Video from the
     * first row only. The columns are asked for in the order _data, duration, resolution.
     */
    public final Video getVideo(Uri uri) {
        Video video = null;
        if (uri != null) {
            try {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data", "duration", "resolution"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        video = new Video(cursor);
                        video.setSupportable(isSupportable(video));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return video;
    }


    /**
     * Groups all videos in the media store by parent folder; the DCIM folder comes first.
     */
    public final List<Folder> getVideoFolders() {
        List<Folder> videoFolderList = new ArrayList<Folder>();
        Map<String, Folder> parentPathFolderMap = new Hashtable<String, Folder>();
        // The projection order must match the i++ reads below: path first, then duration, then
        // resolution.
        Cursor cursor = context.getContentResolver().query(videoUri, new String[]{"_data", "duration", "resolution"}, null, null, MediaStore.Video.VideoColumns.ALBUM + " ASC, " + MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int i = 0;
                File file = new File(cursor.getString(i++));
                // Rows whose file is no longer on disk are skipped, so a folder is only created
                // for paths that still exist.
                if (file.exists()) {
                    String parentPath = file.getParent();
                    Folder folder = null;
                    // The map lets each parent path produce exactly one Folder, while the list
                    // keeps them in the order they were first seen until the sort.
                    if (!parentPathFolderMap.containsKey(parentPath)) {
                        folder = new Folder(parentPath);
                        videoFolderList.add(folder);
                        parentPathFolderMap.put(parentPath, folder);
                    } else {
                        folder = parentPathFolderMap.get(parentPath);
                    }
                    Log.d(TAG, "MediaManager:getAllVideoFolders file=" + file + ", parentPath" + parentPath);
                    if (folder != null) {
                        Video video = new Video(file.getAbsolutePath());
                        video.setDuration(cursor.getInt(i++));
                        video.setResolution(cursor.getString(i++));
                        video.setSupportable(isSupportable(video));
                        // A video that passes the format check but reports a duration under 1 ms
                        // is still marked unsupported.
                        if (video.isSupportable() && video.getDuration() < 1) {
                            video.setSupportable(false);
                        }
                        folder.addMedia(video);
                    }
                }
            }
            cursor.close();
        }
        // The sort relies on Folder's own ordering. Afterwards only the first folder whose path
        // contains the DCIM path, for example a Camera subfolder, is moved to index 0, and the
        // loop stops so the list is not changed while it is still being walked.
        Collections.sort(videoFolderList);
        for (Folder folder : videoFolderList) {
            if (folder.getPath().contains(dcimPath)) {
                videoFolderList.remove(folder);
                videoFolderList.add(0, folder);
                break;
            }
        }
        return videoFolderList;
    }

    public final boolean isSupportable(Video video) {
        return isSupportableMedia(getMediaInfo(video));
    }

    /**
     * Looks up the cached media info for the video, or reads it from the engine and caches it.
     */
    public final NexKeyFrameInfo.MediaInfo getMediaInfo(Video video) {
        // The cache lookup always matches on path, but only adds duration and resolution when they
        // are set. A video with duration 0 therefore matches any stored row for that path, while a
        // changed duration or resolution misses and causes a new row to be stored.
        NexKeyFrameInfo.MediaInfo mediaInfo = null;
        StringBuffer stringBuffer = new StringBuffer();
        // Single quotes are doubled to fit SQL string literal syntax, so a path like O'Brien.mp4
        // becomes path='O''Brien.mp4'.
        stringBuffer.append("path='" + video.getPath().replaceAll("'", "''") + "'");
        if (video.getDuration() > 0) {
            stringBuffer.append(" AND duration='" + video.getDuration() + "'");
        }
        if (video.getResolution() != null && video.getResolution().length() > 0) {
            stringBuffer.append(" AND resolution='" + video.getResolution().replaceAll("'", "''") + "'");
        }
        Cursor cursor = MediaDatabase.getInstance(context).query("mediaInfo", null, stringBuffer.toString(), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mediaInfo = new NexKeyFrameInfo.MediaInfo(cursor);
            }
            cursor.close();
        }
        // On a cache miss the engine fills a fresh MediaInfo. The result is stored with the same
        // path, duration and resolution that the lookup above uses, so the next call for the same
        // video finds it.
        if (mediaInfo == null) {
            mediaInfo = new NexKeyFrameInfo.MediaInfo();
            NexKeyFrameInfo.getInstance().GetMediaInfo(video.getPath(), mediaInfo);
            Log.d(TAG, "MediaMaanger:getMediaInfo info=" + mediaInfo);
            ContentValues contentValues = new ContentValues();
            contentValues.put("path", video.getPath());
            contentValues.put("duration", video.getDuration());
            contentValues.put("resolution", video.getResolution());
            contentValues.put("mediaFormatType", mediaInfo.mediaFormatType);
            contentValues.put("videoTrackCount", mediaInfo.videoTrackCount);
            contentValues.put("audioTrackCount", mediaInfo.audioTrackCount);
            // Track columns are written only when that track exists and has info, and otherwise
            // stay unset in the row.
            if (mediaInfo.videoTrackCount > 0 && mediaInfo.videoTrackInfo != null) {
                contentValues.put("videoTrackOTI", mediaInfo.videoTrackInfo.OTI);
                contentValues.put("videoTrackDSI", mediaInfo.videoTrackInfo.DSI);
            }
            if (mediaInfo.audioTrackCount > 0 && mediaInfo.audioTrackInfo != null) {
                contentValues.put("audioTrackOTI", mediaInfo.audioTrackInfo.OTI);
                contentValues.put("audioTrackDST", mediaInfo.audioTrackInfo.DSI);
            }
            // The timestamp uses the device's default locale and time zone.
            contentValues.put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            MediaDatabase.getInstance(context).insert("mediaInfo", contentValues);
        }
        return mediaInfo;
    }
}
