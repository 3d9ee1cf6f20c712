/*
 * Wraps a native library, loaded when the class loads, behind one lazily created instance that
 * opens a media file and answers native queries about its I-frames, media properties and version.
 * Call open() before the per-file queries: it closes any file already open and sets the open flag
 * only when the native init returns zero. GetIFrameInformation pulls I-frame values in batches
 * through one shared static array and joins them into a single result. MediaInfo and StreamInfo
 * hold per-track data, which can be passed to the native GetMediaInfo or read from a database
 * cursor. The two enums hold numeric format and codec codes.
 */
package com.lanlaza.nexkeyframeinfoengine;

import android.database.Cursor;

import com.lanlaza.app.common.util.Log;

import java.nio.IntBuffer;
import java.util.Arrays;

public final class NexKeyFrameInfo {

	private static final String LOG_TAG = "NexKeyFrameInfo";
	private static final String LIB_VERSION = "1.2.0.2100";
    public int mNativeKeyFrameInfoClient = 0;
	
    static {
    	System.loadLibrary("nexkeyframeinfo");
    	Log.d(LOG_TAG, "Loading nexkeyframeinfo.");
    }

    private String m_path = null;
    private boolean isOpened = false;

	
	/**
	 * Created on the first getInstance call; every later call returns this same object, so its
	 * open state is shared by all callers.
	 */
	private static NexKeyFrameInfo sInstance = null;

	/**
	 * Reused by every GetIFrameInformation call as the native output buffer; its last slot is read
	 * as the start value for the next batch.
	 */
	private static int[] arrFrameInfo = new int[20];
	
	NexKeyFrameInfo() {
	}
	
	public final static NexKeyFrameInfo getInstance() {
		if ( sInstance == null ) sInstance = new NexKeyFrameInfo();
		return sInstance;
	}
	
	public final void open(String filePath) {
		// Closing first makes the native side deinitialize the old file before Init runs for the
		// new one.
		if (isOpened) {
			close();
		}
		int ret = Init(filePath);
		// On failure isOpened stays false, and any file that was open before is already closed.
		if (ret != 0) {
			Log.e(LOG_TAG, "### Init failure: "+ret);
		} else {
			isOpened = true;
		}
	}

	public final void close() {
		int ret = Deinit();
		Log.d(LOG_TAG, "### Deinit ret="+ret);
		// Cleared whatever Deinit returned, so a later open() will not call close() again.
		isOpened = false;
	}

	private native String getChipInfo();
	
    private native int Init(String fileName);
    private native int Deinit();
    public final native int GetIFrameCount(int uiTrackType);
    public final native int GetIFrameInfo(int uiTrackType, int arrFrameInfo[]);
    private native int GetVersion(int a_GetVersionType);
    public final native int GetIFramePos(int a_iIdx);

    
    public final String GetChipInformation() {
        String chipinfo = getChipInfo();
        // An empty native string is reported as null to the caller.
        if ( chipinfo.length() > 0 ) return chipinfo;
        else return null;
    }

	public final int GetIFrameCnt(int uiTrackType) {
		return GetIFrameCount(uiTrackType);
	}
	
	public final int[] GetIFrameInformation(int uiTrackType) {
		// A maxTime of 0 turns off the time cutoff, so each batch is kept whole.
		return GetIFrameInformation(uiTrackType, 0);
	}

	public final int[] GetIFrameInformation(int uiTrackType, int maxTime) {
		Log.w(LOG_TAG, "GetIFramePosition." );
		int[] result = null;
		for(;;) {
			// A count of zero or less ends the loop; on the first pass the method then returns
			// null.
			int i = GetIFrameCount(uiTrackType);
			if ( i <= 0 ) break;
			int r = GetIFrameInfo(uiTrackType, arrFrameInfo);
			Log.w(LOG_TAG, "GetIFramePosition. return:"+r );
			if ( r != 0 ) break;
			// Cuts the batch at the first value above maxTime, e.g. maxTime 500 with values 100,
			// 300, 600 sets i to 2 and keeps 100 and 300.
			if ( maxTime > 0 ) {
				for( int j = 0; j < i; j++ ) {
					if ( arrFrameInfo[j] > maxTime ) {
						i = j;
						break;
					}
				}
			}
			
			// The first batch is copied out of the shared buffer; later batches are appended after
			// the earlier results through an IntBuffer over a larger array.
			if ( result == null ) {
				result = Arrays.copyOf(arrFrameInfo, i);
			} else {
				int[] newResult = new int[result.length+i];
				IntBuffer ib = IntBuffer.wrap(newResult);
				ib.put(result);
				ib.put(arrFrameInfo, 0, i);
				result = newResult;
			}
			
			int t = arrFrameInfo[arrFrameInfo.length-1];
			// Stops once maxTime is reached or the last slot holds no positive value; otherwise
			// the loop asks for the next batch starting from that value.
			if ( maxTime > 0 && maxTime <= t ) break;
			if ( t <= 0 ) break;
			// the next batch is requested from the last value reported by the native side
			uiTrackType = t;
		}
		return result;
	}

    public final native int GetMediaInfo(String path, MediaInfo mediaInfo);
    public final native int SupportableContent(String fileName);
    public final native int SupportableSoundtrackContent(String fileName);
    public final native int CompareFileProperty(String fileName);
    
	public final String GetVersion() {
		StringBuilder sb = new StringBuilder();
    	sb.append(GetVersion(0));
    	sb.append('.');
    	sb.append(GetVersion(1));
    	sb.append('.');
    	sb.append(GetVersion(2));
    	sb.append('.');
    	sb.append(GetVersion(3));
    	String ret = sb.toString();
    	Log.d(LOG_TAG, "getVersion:"+ret);
		return ret;
	}

	public static class MediaInfo {
		public int mediaFormatType;
		public int videoTrackCount;
		public StreamInfo videoTrackInfo;
		public int audioTrackCount;
		public StreamInfo audioTrackInfo;

		public MediaInfo() {
			super();
		}

		/**
		 * Reads columns by name from the cursor's current row; track info is built only when the
		 * matching count is positive, and otherwise it stays null.
		 */
		public MediaInfo(Cursor cursor) {
			super();
			mediaFormatType = cursor.getInt(cursor.getColumnIndex("mediaFormatType"));
			videoTrackCount = cursor.getInt(cursor.getColumnIndex("videoTrackCount"));
			if ( videoTrackCount > 0 ) {
				videoTrackInfo = new StreamInfo();
				videoTrackInfo.OTI = cursor.getInt(cursor.getColumnIndex("videoTrackOTI"));
				videoTrackInfo.DSI = cursor.getBlob(cursor.getColumnIndex("videoTrackDSI"));
			}
			audioTrackCount = cursor.getInt(cursor.getColumnIndex("audioTrackCount"));
			if ( audioTrackCount > 0 ) {
				audioTrackInfo = new StreamInfo();
				audioTrackInfo.OTI = cursor.getInt(cursor.getColumnIndex("audioTrackOTI"));
				audioTrackInfo.DSI = cursor.getBlob(cursor.getColumnIndex("audioTrackDST"));
			}
		}

		/**
		 * Video is compared first: equalTrack becomes true only when this object has video info
		 * and either the OTI and DSI bytes match or the other object has no video tracks. So an
		 * object without video info is equal only to itself.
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
			
			MediaInfo thatInfo = (MediaInfo)that;
			
			boolean equalTrack = false;

			if ( videoTrackCount > 0 && videoTrackInfo != null ) {
				if ( thatInfo.videoTrackInfo != null && videoTrackInfo.OTI==thatInfo.videoTrackInfo.OTI ) {
					equalTrack = Arrays.equals(videoTrackInfo.DSI, thatInfo.videoTrackInfo.DSI);
				} else if ( thatInfo.videoTrackCount == 0 ) {
					equalTrack = true;
				}
			}

			// Audio is checked only when video matched and both audio counts are equal and
			// positive; in every other case the video result decides.
			if ( equalTrack && audioTrackCount == thatInfo.audioTrackCount && audioTrackCount > 0 && audioTrackInfo != null ) {
				if ( thatInfo.audioTrackInfo != null && audioTrackInfo.OTI==thatInfo.audioTrackInfo.OTI ) {
					return Arrays.equals(audioTrackInfo.DSI, thatInfo.audioTrackInfo.DSI);
				}
				if ( thatInfo.audioTrackCount == 0 ) {
					return true;
				}
				return false;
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

	public static class StreamInfo {
		public int OTI;
		public byte[] DSI;
		
		public StreamInfo() {
			super();
		}
		public StreamInfo(int OTI, byte[] DSI) {
			super();
			this.OTI = OTI;
			this.DSI = DSI;
		}
		/**
		 * Prints the DSI length and at most its first 8 bytes in hex, adding "..." when there are
		 * more; a 12-byte DSI shows 16 hex digits and then "...".
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer("[ ");
			sb.append("OTI="+OTI);
			if ( DSI != null ) {
				sb.append(" pDSI=["+DSI.length+"]{ ");
				for( int i = 0; i < 8 && i < DSI.length; i++ ) {
					sb.append(String.format("%02X", DSI[i]));
				}
				if ( DSI.length > 8 ) sb.append("...");
				sb.append(" }");
			}
			sb.append(" ]");
			return sb.toString();
		}
	}

	public enum NXFF {
		MP4(0x10),
		AVI(0x30);
		
		public final int value;
		
		NXFF(int type) {
			this.value = type;
		}
		
		/**
		 * Overloads rather than overrides Object.equals, comparing the raw code with an int.
		 */
		public final boolean equals(int value) {
			if ( this.value == value ) return true;
			return false;
		}
		
		/**
		 * Scans every constant linearly and returns true at the first one whose code matches.
		 */
		public static boolean contains(int value) {
			boolean found = false;
			for (NXFF c : NXFF.values()) {
			    if (c.equals(value)) {
			    	found = true;
			    	break;
			    }
			}
			return found;
		}
		
	}

	public enum NXOTI {
		/**
		 * Used for the video stream. 
		 */
	    V_MPEG4V(0x10000000),		
	    V_H263(0x10000002),
	    V_H264(0x10000003),

	    /**
	     * It is used for audio stream.
	     */
	    A_MP2(0x40000000),			
	    A_MP3(0x40000001),
	    A_AMR(0x40000031),
	    A_AMRWB(0x40000032),
	    
	    // AAC-LC / RAW
	    A_AAC(0x40000014),			
	    A_HEAAC(0x40000015),
	    A_ENHANCEDAAC(0x40000016),
	    A_ELDAAC(0x40000040),
	    
	    /**
	     * LATM / MPEG4-GENERICE 
	     */
	    A_MP4A(0x40000025),
	    
	    A_FLAC(0x4000001A),
	    A_VORBIS(0x40000017);
			
		public final int value;
	    
		NXOTI(int type) {
	    	this.value = type;
		}

	    public final boolean equals(int value) {
			if ( this.value == value ) return true;
			return false;
		}
	    
	    /**
	     * Same linear scan as NXFF.contains, done over the codec codes.
	     */
	    public static boolean contains(int value) {
	    	boolean found = false;
	    	for (NXOTI c : NXOTI.values()) {
	    	    if (c.equals(value)) {
	    	    	found = true;
	    	    	break;
	    	    }
	    	}
	    	return found;
	    }
	}
}
