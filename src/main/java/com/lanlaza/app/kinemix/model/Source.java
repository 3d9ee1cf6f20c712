/*
 * Models a media file by its path and reads its duration, MIME type and key-frame timestamps on
 * first request, caching each result in a field. Duration and MIME type come from
 * MediaMetadataRetriever, and key frames come from NexKeyFrameInfo. filterIFrameTimeStamps narrows
 * the cached key frames to a time window. None of these cached values are written to a Parcel, so
 * a Source rebuilt through CREATOR reads them from the file again when asked.
 */
package com.lanlaza.app.kinemix.model;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Source extends Media {
    /**
     * Parcelable factory, assigned to a SourceCreator in the static block below.
     */
    public static final Parcelable.Creator<Source> CREATOR;
    private static final String TAG;
    /**
     * -1 marks a value not yet read; a failed read stores 0, which is cached and never retried.
     */
    private int duration = -1;
    /**
     * Stays null after a failed or absent read, so getIFrameTimeStamps opens the file again on
     * each later call.
     */
    private int[] frameTimeStamps;
    private String mimeType;

    public Source(String path) {
        super(path);
    }

    public Source(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only Media's data, matching writeToParcel; duration starts at -1 again through its
     * field initializer.
     */
    public Source(Parcel in) {
        super(in);
    }

    static {
        TAG = Source.class.getSimpleName();
        CREATOR = new SourceCreator();
    }

    /**
     * Returns 0 when the path cannot be opened or the duration text is missing or not a number,
     * because Integer.valueOf throws inside the inner try in those cases. Errors get past the
     * inner catch and are rethrown unchanged by the outer one.
     */
    private static int readDuration(String path) {
        try {
            int duration = 0;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                // The duration key gives milliseconds.
                return Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                return duration;
            } finally {
                // Runs on every path, including the early returns from try and catch.
                mediaMetadataRetriever.release();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String readMimeType(String path) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String mimeType = "";
        try {
            mediaMetadataRetriever.setDataSource(path);
            // A failed read leaves "".
            mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (Exception e) {
        } finally {
            mediaMetadataRetriever.release();
        }
        return mimeType;
    }

    public final int getDuration() {
        if (this.duration == -1) {
            this.duration = readDuration(getPath());
        }
        return this.duration;
    }

    public final String getMimeType() throws IOException {
        // If readMimeType returns null, the field stays null and the next call reads the file
        // again; an empty string is cached.
        if (this.mimeType == null) {
            this.mimeType = readMimeType(getPath());
        }
        return this.mimeType;
    }

    /**
     * Opens the file with NexKeyFrameInfo, takes GetIFrameInformation(0) and closes the reader in
     * finally; a missing file or any exception gives null.
     */
    public final int[] getIFrameTimeStamps() {
        int[] timeStamps = null;
        if (this.frameTimeStamps == null) {
            NexKeyFrameInfo keyFrameInfo = null;
            try {
                File file = new File(getPath());
                if (file.exists()) {
                    keyFrameInfo = NexKeyFrameInfo.getInstance();
                    keyFrameInfo.open(file.getAbsolutePath());
                    timeStamps = keyFrameInfo.GetIFrameInformation(0);
                }
            } catch (Exception e) {
                // a failed read leaves no key frame information
            } finally {
                // close runs only when getInstance succeeded, even if open or the read threw.
                if (keyFrameInfo != null) {
                    keyFrameInfo.close();
                }
            }
            this.frameTimeStamps = timeStamps;
        }
        return this.frameTimeStamps;
    }

    /**
     * Returns the key frames t with startTimeStamp <= t <= endTimeStamp, or null (not an empty
     * array) when none match. The loop stops at the first t above endTimeStamp, so it relies on
     * ascending timestamps. Example: {0, 1000, 2000, 3000} with startTimeStamp=500,
     * endTimeStamp=2000 gives {1000, 2000}.
     */
    public final int[] filterIFrameTimeStamps(int startTimeStamp, int endTimeStamp) {
        Log.d(TAG, "Source:getIFrameTimeStampArray startTimeStamp=" + startTimeStamp + ", endTimeStamp=" + endTimeStamp);
        // Collects boxed matches first, because the size of the result is not known until the loop
        // ends.
        ArrayList arrayList = new ArrayList();
        int[] iFrameTimeStamps = getIFrameTimeStamps();
        if (iFrameTimeStamps != null) {
            int length = iFrameTimeStamps.length;
            for (int i = 0; i < length; i++) {
                int timeStamp = iFrameTimeStamps[i];
                if (timeStamp >= startTimeStamp) {
                    if (timeStamp > endTimeStamp) {
                        break;
                    }
                    arrayList.add(Integer.valueOf(timeStamp));
                    Log.d(TAG, "Source:getIFrameTimeStampArray timeStamp=" + timeStamp);
                }
            }
        }
        if (arrayList.size() > 0) {
            int[] result = new int[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                result[i] = ((Integer) arrayList.get(i)).intValue();
            }
            return result;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Null is rejected here; everything else is decided by Media.equals.
        return o == null ? false : super.equals(o);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Writes only what Media writes; the cached duration, MIME type and key frames are not
     * parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    // Propagates a throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
