/*
 * Holds one timeline clip: its media type, source, start and end times, duration, group and
 * subtitle. It can be filled from a Parcel, from a database row, or from just a type. copy hands
 * back a new Clip carrying the same field values.
 */
package com.lanlaza.app.kinemix.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Clip implements Parcelable {
	private static final String tag = Clip.class.getSimpleName();
	
	private int clipId;
	private int startTime;
	private int endTime;
	private int duration;
    private MediaType type;
    private Source source;
    /**
     * Stays -1 unless set; the Parcel and Cursor constructors both overwrite it.
     */
    private int groupId = -1;
    private String subtitle;

	public Clip(Parcel in) {
		clipId = in.readInt();
		String type = in.readString();
        // Any type string other than IMAGE's value, including null, becomes VIDEO.
        this.type = MediaType.IMAGE.value.equals(type) ? MediaType.IMAGE : MediaType.VIDEO;
        source = in.readParcelable(Source.class.getClassLoader());
        startTime = in.readInt();
		endTime = in.readInt();
		duration = in.readInt();
		groupId = in.readInt();
		subtitle = in.readString();
	}

	public Clip(MediaType type) {
		this.type = type;
	}

	/**
	 * The row supplies no source or subtitle, so both stay null; set a source before calling
	 * getSourcePath.
	 */
	public Clip(Cursor cursor) {
		clipId = cursor.getInt(cursor.getColumnIndex("_id"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		this.type = MediaType.IMAGE.value.equals(type) ? MediaType.IMAGE : MediaType.VIDEO;
		startTime = cursor.getInt(cursor.getColumnIndex("startTime"));
		endTime = cursor.getInt(cursor.getColumnIndex("endTime"));
		duration = cursor.getInt(cursor.getColumnIndex("duration"));
		groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
	}

	public final Source getSource() {
		return source;
	}
	
	/**
	 * Delegates to source, which must be non-null here.
	 */
	public final String getSourcePath() {
		return source.getPath();
	}

	public final int getClipId() {
		return clipId;
	}

	public final MediaType getType() {
		return type;
	}

	public final int getStartTime() {
		return startTime;
	}

	public final int getEndTime() {
		return endTime;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public final void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

    public final void setSource(Source source) {
        this.source = source;
    }

	/**
	 * Shallow copy: the new Clip holds the same Source reference rather than a copy of it.
	 */
	public final Clip copy() {
		Clip clip = new Clip(type);
		clip.clipId = clipId;
		clip.source = source;
		clip.startTime = startTime;
		clip.endTime = endTime;
		clip.duration = duration;
		clip.groupId = groupId;
		clip.subtitle = subtitle;
		return clip;
	}

	/**
	 * Returns copy() instead of calling Object.clone, so the Cloneable contract never comes into
	 * play.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString())
		  .append(" [ type=").append(type)
		  .append(", source=").append(source)
		  .append(", startTime=").append(startTime)
		  .append(", endTime=").append(endTime)
		  .append(", duration=").append(duration)
		  .append(", gorup=").append(groupId)
		  .append(", subtitle=").append(subtitle)
		  .append(" ]");
		return sb.toString();
	}

	public static final Parcelable.Creator<Clip> CREATOR = new Parcelable.Creator() {
		public final Clip createFromParcel(Parcel in) {
			return new Clip(in);
		}

		public final Clip[] newArray(int size) {
			return new Clip[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor. type is stored by its value string, so it
	 * must be non-null here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(clipId);
		dest.writeString(type.value);
		dest.writeParcelable(source, flags);
		dest.writeInt(startTime);
		dest.writeInt(endTime);
		dest.writeInt(duration);
		dest.writeInt(groupId);
		dest.writeString(subtitle);
	}

	public final int getGroupId() {
		return groupId;
	}

	public final void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final String getSubtitle() {
		return subtitle;
	}

}
