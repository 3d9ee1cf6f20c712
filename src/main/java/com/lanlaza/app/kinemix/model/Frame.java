/*
 * A timed frame taken from a Source, holding a start timestamp, a duration and a start offset, all
 * parceled in a fixed order.
 */
package com.lanlaza.app.kinemix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable, MediaInfo {
	private static final String tag = Frame.class.getSimpleName();
	
	public Frame(Parcel in) {
		// The read order must match writeToParcel; source is read first and comes back null if it
		// was written as null.
		source = in.readParcelable(Source.class.getClassLoader());
		timeStamp = in.readInt();
		duration = in.readInt();
		startOffset = in.readInt();
	}

	private int timeStamp;
	private int duration;
	private int startOffset;
	/**
	 * Fixed at construction; it is the only field without a setter.
	 */
	private final Source source;

	public Frame(Source source) {
		this.source = source;
	}

	public final Source getSource() {
		return source;
	}

	public final void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final int getStartOffset() {
		return startOffset;
	}

	public final void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	@Override
	public String toString() {
		// Without a source, this falls back to Object's identity string.
		if (source == null) {
			return super.toString();
		}
		StringBuilder sb = new StringBuilder();
		// endTime is not stored but derived as timeStamp + duration; for example, 2000 and 1500
		// give 3500.
		sb.append("[")
		  .append(" source=").append(source.getPath())
		  .append(", timeStamp=").append(timeStamp)
		  .append(", endTime=").append((timeStamp + duration))
		  .append(", duration=").append(duration)
		  .append(", startoffset=").append(startOffset)
		  .append(" ]");
		return sb.toString();
	}

	public static final Parcelable.Creator<Frame> CREATOR = new Parcelable.Creator() {
		public final Frame createFromParcel(Parcel in) {
			return new Frame(in);
		}

		public final Frame[] newArray(int size) {
			return new Frame[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(source, flags);
		dest.writeInt(timeStamp);
		dest.writeInt(duration);
		dest.writeInt(startOffset);
	}
	
	@Override
	public final int getWidth() {
		return timeStamp;
	}
	
	@Override
	public final int getHeight() {
		return duration;
	}
	
	@Override
	public final int getPosition() {
		return timeStamp;
	}

	@Override
	public final String getResolution() {
		return source.getPath();
	}

}
