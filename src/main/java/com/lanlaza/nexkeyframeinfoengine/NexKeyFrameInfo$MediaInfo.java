package com.lanlaza.nexkeyframeinfoengine;

import android.database.Cursor;

import java.util.Arrays;

public class NexKeyFrameInfo$MediaInfo {
	public int mediaFormatType;
	public int videoTrackCount;
	public NexKeyFrameInfo$StreamInfo videoTrackInfo;
	public int audioTrackCount;
	public NexKeyFrameInfo$StreamInfo audioTrackInfo;

	public NexKeyFrameInfo$MediaInfo() {
		super();
	}

	/**
	 * Track info is read only for a track count above 0; otherwise it stays null.
	 */
	public NexKeyFrameInfo$MediaInfo(Cursor cursor) {
		super();
		mediaFormatType = cursor.getInt(cursor.getColumnIndex("mediaFormatType"));
		videoTrackCount = cursor.getInt(cursor.getColumnIndex("videoTrackCount"));
		if ( videoTrackCount > 0 ) {
			videoTrackInfo = new NexKeyFrameInfo$StreamInfo();
			videoTrackInfo.OTI = cursor.getInt(cursor.getColumnIndex("videoTrackOTI"));
			videoTrackInfo.DSI = cursor.getBlob(cursor.getColumnIndex("videoTrackDSI"));
		}
		audioTrackCount = cursor.getInt(cursor.getColumnIndex("audioTrackCount"));
		if ( audioTrackCount > 0 ) {
			audioTrackInfo = new NexKeyFrameInfo$StreamInfo();
			audioTrackInfo.OTI = cursor.getInt(cursor.getColumnIndex("audioTrackOTI"));
			audioTrackInfo.DSI = cursor.getBlob(cursor.getColumnIndex("audioTrackDST"));
		}
	}

	/**
	 * Video matches when OTI and DSI bytes are equal, or when the other side has no video tracks.
	 * With no video on this side the result is false.
	 */
	public boolean equals(Object that) {
		if ( that == null ) {
			return false;
		}
		if ( this == that ) {
			return true;
		}
		if ( super.equals(that) ) {
			return true;
		}
		
		com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo$MediaInfo thatInfo = (com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo$MediaInfo)that;
		
		boolean equalTrack = false;

		if ( videoTrackCount > 0 && videoTrackInfo != null ) {
			if ( thatInfo.videoTrackInfo != null && videoTrackInfo.OTI==thatInfo.videoTrackInfo.OTI ) {
				equalTrack = Arrays.equals(videoTrackInfo.DSI, thatInfo.videoTrackInfo.DSI);
			} else if ( thatInfo.videoTrackCount == 0 ) {
				equalTrack = true;
			}
		}

		// Audio is compared only when both audio counts are equal and positive; otherwise the
		// video result alone decides.
		if ( equalTrack && audioTrackCount == thatInfo.audioTrackCount && audioTrackCount > 0 && audioTrackInfo != null ) {
			if ( thatInfo.audioTrackInfo != null && audioTrackInfo.OTI==thatInfo.audioTrackInfo.OTI ) {
				return Arrays.equals(audioTrackInfo.DSI, thatInfo.audioTrackInfo.DSI);
			}
			if ( thatInfo.audioTrackCount == 0 ) {
				return true;
			}
		}
		return equalTrack;
	}

	
	public String toString() {
		StringBuffer sb = new StringBuffer("[ ");
		sb.append(", mediaFormatType="+mediaFormatType);
		sb.append(", videoTrackCount="+videoTrackCount);
		sb.append(", videoTrackInfo="+videoTrackInfo);
		sb.append(", audioTrackCount="+audioTrackCount);
		sb.append(", audioTrackInfo="+audioTrackInfo);
		sb.append(" ]");
		return sb.toString();
	}
}
