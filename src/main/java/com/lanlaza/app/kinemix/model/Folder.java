/*
 * Media item for a directory: its name is the last path segment, and it keeps a list of the media
 * added to it. The name and the list both go through a Parcel after the path.
 */
package com.lanlaza.app.kinemix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Folder extends Media {

	private final List<Media> medias;
	private final String name;

	public Folder(Parcel in) {
		super(in);
		name = in.readString();
		medias = new ArrayList<Media>();
		try {
			// List entries load with Folder's class loader. Any exception is swallowed so the
			// folder still gets built, possibly with an incomplete list.
			in.readList(medias, getClass().getClassLoader());
		} catch (Exception e) {
		}
	}
	
	public Folder(String path) {
		super(path);
		name = new File(path).getName();
		medias = new ArrayList<Media>();
	}
		
	public final String getName() {
		return name;
	}

	public final void addMedia(Media media) {
		medias.add(media);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this folder.
	 */
	public final List<Media> getMedias() {		
		return medias;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(getPath());
		result.append("(" + medias.size() + ")");
		return result.toString();
	}

	public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator() {
		public final Folder createFromParcel(Parcel in) {
			return new Folder(in);
		}

		public final Folder[] newArray(int size) {
			return new Folder[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeList(medias);
	}
	
    @Override
    public final int compareMedia(Media media) {
    	if (media instanceof Folder) {
    		// Folders order against each other by name, case-sensitively.
    		return name.compareTo(((Folder)media).name);
    	}
    	return super.compareMedia(media);
    }
}
