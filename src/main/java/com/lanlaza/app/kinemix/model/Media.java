/*
 * Base media item identified only by its file path: equality, ordering and parceling all go
 * through that one field. Subclasses write their own fields to a Parcel after it.
 */
package com.lanlaza.app.kinemix.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanlaza.app.common.async.ListItem;

public class Media implements Parcelable, ListItem, java.lang.Comparable {

	private static final String tag = Media.class.getSimpleName();

	protected final String path;
	
	public Media(Parcel dest) {
		path = dest.readString();
	}
	
	public Media(String path) {
		this.path = path;
	}

	public Media(Cursor cursor) {
		path = cursor.getString(cursor.getColumnIndex("path"));
	}
	
	public final String getPath() {
		return path;
	}
	
	@Override
	public boolean equals(Object media) {
		// Two items are equal when their paths match, and this item's path must be non-null.
		if (media instanceof Media) {
			Media another = (Media)media;
			return path.equals(another.path);
		} else {
			return false;
		}
	}

	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {

		@Override
		public final Media createFromParcel(Parcel source) {
			return new Media(source);
		}

		@Override
		public final Media[] newArray(int size) {
			return new Media[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
    
    @Override
    public String toString() {
		return "[ path=" + path + " ]";
	}
    
    @Override
    public int compareTo(Object object) {
    	// The argument must be a Media, or the cast throws ClassCastException.
    	return compareMedia((Media) object);
    }
    
    public int compareMedia(Media media) {
    	// A null argument, or an argument with a null path, ranks as equal. A null path on this
    	// side throws instead.
    	if (media == null || media.path == null) {
    		return 0;
    	}
    	return path.compareTo(media.path);
    }
}
