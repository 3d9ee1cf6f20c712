/*
 * Parcelable holder of three strings: provider, title and video path. They are written and read in
 * that fixed order, so a ShareData can be put in an Intent or Bundle and rebuilt.
 */
package com.lanlaza.app.kinemix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a post shares: the provider, the text to start the post with, and the video file.
 */
public class ShareData implements Parcelable {
    /**
     * Returned by getProvider; the getter and setter have different names but both use this one
     * field.
     */
    private String socialType;
    private String title;
    private String videoPath;

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            ShareData data = new ShareData();
            // The read order must match writeToParcel exactly; swapping two lines would put the
            // title into socialType.
            data.socialType = in.readString();
            data.title = in.readString();
            data.videoPath = in.readString();
            return data;
        }

        @Override
        public ShareData[] newArray(int size) {
            // Returns an array of nulls for the Parcel machinery to fill.
            return new ShareData[size];
        }
    };

    public String getProvider() {
        return socialType;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    /** The post's starting text, set as its title. */
    public String getDescription() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(socialType);
        dest.writeString(title);
        dest.writeString(videoPath);
    }
}
