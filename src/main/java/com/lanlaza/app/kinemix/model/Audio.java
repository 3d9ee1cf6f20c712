/*
 * Media item for an audio track that adds type, tags, duration, offset and a thumbnail to the path
 * kept by Media. It can be built from a Parcel, from a database row, or from just a type and path.
 * It parcels its own fields after the path in one fixed order.
 */
package com.lanlaza.app.kinemix.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Audio extends Media {

	private String type;
	private String title;
	private String artist;
	private String album;
	private int duration;
	private int offset;
	private String thumb;

	/**
	 * Fields are read in exactly the order writeToParcel writes them, after Media has consumed the
	 * path. Changing one side without the other shifts every later value.
	 */
	public Audio(Parcel in) {
		super(in);
		type = in.readString();
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		duration = in.readInt();
		offset = in.readInt();
		thumb = in.readString();
	}
	
	/**
	 * Sets only path and type; the tags stay null and the numbers stay 0 until the setters run.
	 */
	public Audio(String type, String path) {
		super(path);
		this.type = type;
	}

	/**
	 * Columns are looked up by name, so the row must hold type, title, artist, album, duration,
	 * offset and thumb besides path.
	 */
	public Audio(Cursor cursor) {
		super(cursor);
		type = cursor.getString(cursor.getColumnIndex("type"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		artist = cursor.getString(cursor.getColumnIndex("artist"));
		album = cursor.getString(cursor.getColumnIndex("album"));
		duration = cursor.getInt(cursor.getColumnIndex("duration"));
		offset = cursor.getInt(cursor.getColumnIndex("offset"));
		thumb = cursor.getString(cursor.getColumnIndex("thumb"));
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * type must be non-null here; exactly two type values count as bundle audio.
	 */
	public final boolean isBundle() {
		return type.equals("bundle_track") || type.equals("bundle_effect");
	}

	public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator() {
		public final Audio createFromParcel(Parcel in) {
			return new Audio(in);
		}

		public final Audio[] newArray(int size) {
			return new Audio[size];
		}
	};

	public final void setDuration(int dur) {
		this.duration = dur;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public final String getAlbum() {
		return album;
	}

	public final int getDuration() {
		return duration;
	}

	public final String getThumb() {
		return thumb;
	}

	public final String getArtist() {
		return artist;
	}

	public final int getOffset() {
		return offset;
	}

	public final String getTitle() {
		return title;
	}
	
	public final String getType() {
		return type;
	}
	
	@Override
	public boolean equals(Object object) {
		// Both type and path must match, so the same file under two different types counts as two
		// distinct items.
		if (object instanceof Audio) {
			return this.type.equals(((Audio)object).type) && super.equals(object);
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeInt(duration);
		dest.writeInt(offset);
		dest.writeString(thumb);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[")
		  .append(" path=").append(path)
		  .append(", title=").append(title)
		  .append(", artist=").append(artist)
		  .append(", album=").append(album)
		  .append(", duration=").append(duration)
		  .append(", offset=").append(offset)
		  .append(", thumb=").append(thumb)
		  .append(" ]");
		return sb.toString();
	}
}
