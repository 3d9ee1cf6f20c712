/*
 * Rebuilds Source objects from a Parcel through Source(Parcel) and makes typed arrays; Source uses
 * an instance as its CREATOR.
 */
package com.lanlaza.app.kinemix.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SourceCreator implements Parcelable.Creator<Source> {
    SourceCreator() {
    }

    @Override
    public final Source createFromParcel(Parcel in) {
        return new Source(in);
    }

    @Override
    public final Source[] newArray(int size) {
        return new Source[size];
    }
}
