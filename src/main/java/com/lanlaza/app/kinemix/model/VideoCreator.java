/*
 * Rebuilds Video objects from a Parcel through Video(Parcel) and makes typed arrays; Video uses an
 * instance as its CREATOR.
 */
package com.lanlaza.app.kinemix.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoCreator implements Parcelable.Creator<Video> {
    VideoCreator() {
    }

    @Override
    public final Video createFromParcel(Parcel in) {
        return new Video(in);
    }

    @Override
    public final Video[] newArray(int size) {
        return new Video[size];
    }
}
