/*
 * Holds a project's id, summary, thumbnail, duration, two volume levels and creation time. It can
 * be filled from a Parcel, from a database row, or from defaults. Parceling goes through a Bundle
 * keyed by name, so field order does not matter there. The export helpers query the database
 * singleton on every call, keyed by projectId, and close their cursors before returning.
 */
package com.lanlaza.app.kinemix.model;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.KineMixApp;
import com.lanlaza.app.kinemix.database.KinemixDatabase;

public class Project implements Parcelable {
	private static final String tag = Project.class.getSimpleName();
	
    /**
     * Stays -1 until loaded or set; the byte constructor sets -2 instead.
     */
    private int projectId = -1;
    private String summary;
    private String thumb;
    private int duration = 0;
    /**
     * These defaults survive only in the no-arg and byte constructors; the Parcel and Cursor
     * readers overwrite both volumes.
     */
    private int videoVolume = 30;
    private int audioVolume = 70;
    private String createdAt;

    public Project(Parcel in) {
    	// Keys must match writeToParcel. A missing key reads back as 0 or null, not as the field
    	// default.
    	Bundle bundle = in.readBundle();
    	projectId = bundle.getInt("id");
		summary = bundle.getString("summary");
		thumb = bundle.getString("thumb");
		duration = bundle.getInt("duration");
		videoVolume = bundle.getInt("videoVol");
		audioVolume = bundle.getInt("audioVol");
		createdAt = bundle.getString("createdAt");
	}

    public Project() {}
    
    public Project(byte newHeader) {
        projectId = -2;
    }

    /**
     * Columns are read by name, so the row must carry all seven of them.
     */
    public Project(Cursor cursor) {
    	projectId = cursor.getInt(cursor.getColumnIndex("_id"));
		summary = cursor.getString(cursor.getColumnIndex("summary"));
		thumb = cursor.getString(cursor.getColumnIndex("thumb"));
		duration = cursor.getInt(cursor.getColumnIndex("duration"));
		videoVolume = cursor.getInt(cursor.getColumnIndex("videoVol"));
		audioVolume = cursor.getInt(cursor.getColumnIndex("audioVol"));
		createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
	}

	public final int getProjectId() {
		return projectId;
	}
	
	public final int getExportCount() {
		int count = 0;
		// Counts export rows whose project column equals this id, and returns 0 when the cursor is
		// null or empty.
		final Cursor cursor = KinemixDatabase.getInstance(KineMixApp.getInstance())
				.queryWithArgs("export", new String[] { "count(*)" }, "proejctId=?",
						new String[] { projectId + "" }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
	
	public final String getExportPath(int index) {
		String path = null;
		// The order clause also does the paging: index 2 gives "_id ASC LIMIT 2, 1", the third
		// export by _id. An index past the end yields no row, so the method returns null.
		final Cursor cursor = KinemixDatabase.getInstance(KineMixApp.getInstance())
				.queryWithArgs("export", new String[] { "path" }, "proejctId=?",
						new String[] { projectId + "" }, "_id ASC LIMIT " + index + ", 1");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		Log.d(tag, "Project:getExportPath path=" + path);
		return path;
	}

	public final String getSummary() {
		return summary;
	}

	/**
	 * thumb and createdAt have no setters, so only the constructors fill them.
	 */
	public final String getThumb() {
		return thumb;
	}

	public final int getDuration() {
		return duration;
	}

	public final int getVideoVolume() {
		return videoVolume;
	}

	public final int getAudioVolume() {
		return audioVolume;
	}

	public final String getCreatedAt() {
		return createdAt;
	}

	public final void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}
	
	public final void setDuration(int dur) {
		this.duration = dur;
	}

	public final void setVideoVolume(int videoVol) {
		this.videoVolume = videoVol;
	}

	public final void setAudioVolume(int audioVol) {
		this.audioVolume = audioVol;
	}
	
	public static final Parcelable.Creator<Project> CREATOR = new Parcelable.Creator<Project>() {
		@Override
		public final Project[] newArray(int size) {
			return new Project[size];
		}

		@Override
		public final Project createFromParcel(Parcel in) {
			return new Project(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("id", projectId);
    	bundle.putString("summary", summary);
    	bundle.putString("thumb", thumb);
    	bundle.putInt("duration", duration);
    	bundle.putInt("videoVol", videoVolume);
    	bundle.putInt("audioVol", audioVolume);
    	bundle.putString("createdAt", createdAt);
        dest.writeBundle(bundle);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[")
		  .append(" id=").append(projectId)
		  .append(", title=").append(summary)
		  .append(", thumb=").append(thumb)
		  .append(", duration=").append(duration)
		  .append(", videoVol=").append(videoVolume)
		  .append(", audioVol=").append(audioVolume)
		  .append(", createdAt=").append(createdAt)
		  .append(" ]");
		return sb.toString();
	}
}
