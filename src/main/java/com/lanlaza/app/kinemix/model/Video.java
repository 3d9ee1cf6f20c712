/*
 * Holds a video's path together with its duration, resolution string and a supportable flag,
 * filled from a cursor row, by setters or from a Parcel. writeToParcel appends these three values
 * in a Bundle after Media's data, and the Parcel constructor reads them back in that same order.
 * Videos sort among themselves by path, ignoring case.
 */
package com.lanlaza.app.kinemix.model;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Video extends Media {
    public static final Parcelable.Creator<Video> CREATOR;
    private static final String TAG;
    private int duration;
    private String resolution;
    private boolean supportable;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The cursor must be positioned on a row that has _data, duration and resolution columns;
     * supportable always starts true.
     */
    public Video(Cursor cursor) {
        super(cursor.getString(cursor.getColumnIndex("_data")));
        this.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        this.resolution = cursor.getString(cursor.getColumnIndex("resolution"));
        this.supportable = true;
    }

    /**
     * Duration stays 0 and resolution stays null until a setter is called.
     */
    public Video(String path) {
        super(path);
        this.supportable = true;
    }

    static {
        TAG = Video.class.getSimpleName();
        CREATOR = new VideoCreator();
    }

    /**
     * Media's data must be read first and the Bundle second, mirroring the order in writeToParcel.
     */
    public Video(Parcel in) {
        super(in);
        Bundle bundle = in.readBundle();
        this.duration = bundle.getInt("duration");
        this.resolution = bundle.getString("resolution");
        this.supportable = bundle.getBoolean("supportable");
    }

    @Override
    public final int compareMedia(Media media) {
        // Two Videos compare by path alone, ignoring case, so "a.mp4" sorts before "B.mp4"; any
        // other Media falls back to Media's ordering.
        if (media instanceof Video) {
            return this.path.compareToIgnoreCase(media.path);
        }
        return super.compareMedia(media);
    }

    /**
     * Widens the stored int to long.
     */
    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(int milli) {
        this.duration = milli;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public final void setSupportable(boolean supportable) {
        this.supportable = supportable;
    }

    public final String getResolution() {
        return this.resolution;
    }

    public final boolean isSupportable() {
        return this.supportable;
    }

    @Override
    public String toString() {
        return new StringBuffer().append(super.toString()).append(", " + this.duration).append(", " + this.resolution).append(", " + this.supportable).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Bundle keys its values by name, so their order inside it does not matter, but the
        // Bundle must come after Media's data.
        Bundle bundle = new Bundle();
        bundle.putInt("duration", this.duration);
        bundle.putString("resolution", this.resolution);
        bundle.putBoolean("supportable", this.supportable);
        dest.writeBundle(bundle);
    }
}
