/*
 * Media item for an exported video. It adds a duration that travels through a Parcel and a size
 * that is kept only in memory.
 */
package com.lanlaza.app.kinemix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportVideo extends Media {
	private static final String tag = ExportVideo.class.getSimpleName();
	private int duration;
	/**
	 * size is not written to the Parcel, so it reads back as 0.
	 */
	private long size;

	/**
	 * Reads duration after the path written by Media, matching the order in writeToParcel.
	 */
	public ExportVideo(Parcel in) {
		super(in);
		this.duration = in.readInt();
	}
	
	public ExportVideo(String path) {
		super(path);
	}
	
	public final int getDuration() {
		return duration;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(super.toString());
		result.append(", " + duration);
		return result.toString();
	}
	
	public static final Parcelable.Creator<ExportVideo> CREATOR = new Parcelable.Creator() {
		public final ExportVideo createFromParcel(Parcel in) {
			return new ExportVideo(in);
		}

		public final ExportVideo[] newArray(int size) {
			return new ExportVideo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(duration);
	}
	
	/**
	 * Two export videos compare by path ignoring case, so "A.mp4" against "a.mp4" gives 0, and
	 * path must be non-null here. Any other pairing falls back to Media's case-sensitive compare.
	 */
	@Override
	public final int compareMedia(Media media) {
		if (media instanceof ExportVideo) {
			return path.compareToIgnoreCase(media.path);
		}
		return super.compareMedia(media);
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final long getSize() {
		return size;
	}
}
