package com.lanlaza.nexkeyframeinfoengine;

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

	
	private static NexKeyFrameInfo sInstance = null;

	/**
	 * Shared by every call on every instance. One native batch fills at most 20 values, and the
	 * last slot is read as the point to continue from.
	 */
	private static int[] arrFrameInfo = new int[20];
	
	NexKeyFrameInfo() {
	}
	
	/**
	 * Creates the single instance on first use and returns that same one afterwards.
	 */
	public final static NexKeyFrameInfo getInstance() {
		if ( sInstance == null ) sInstance = new NexKeyFrameInfo();
		return sInstance;
	}
	
	/**
	 * Any file already open is closed before the new one is initialised. isOpened becomes true
	 * only when Init returns 0; a failure is only logged.
	 */
	public final void open(String filePath) {
		if (isOpened) {
			close();
		}
		int ret = Init(filePath);
		if (ret != 0) {
			Log.e(LOG_TAG, "### Init failure: "+ret);
		} else {
			isOpened = true;
		}
	}

	public final void close() {
		int ret = Deinit();
		Log.d(LOG_TAG, "### Deinit ret="+ret);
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
        // An empty chip string is reported as null.
        if ( chipinfo.length() > 0 ) return chipinfo;
        else return null;
    }

	public final int GetIFrameCnt(int uiTrackType) {
		return GetIFrameCount(uiTrackType);
	}
	
	public final int[] GetIFrameInformation(int uiTrackType) {
		return GetIFrameInformation(uiTrackType, 0);
	}

	/**
	 * Collects key-frame values batch by batch. A maxTime of 0 or less means no limit. Returns
	 * null when the first count is 0 or less or the first GetIFrameInfo call fails.
	 */
	public final int[] GetIFrameInformation(int uiTrackType, int maxTime) {
		Log.w(LOG_TAG, "GetIFramePosition." );
		int[] result = null;
		for(;;) {
			int i = GetIFrameCount(uiTrackType);
			if ( i <= 0 ) break;
			int r = GetIFrameInfo(uiTrackType, arrFrameInfo);
			Log.w(LOG_TAG, "GetIFramePosition. return:"+r );
			if ( r != 0 ) break;
			if ( maxTime > 0 ) {
				// Cuts the batch at the first value above maxTime, so only values up to maxTime
				// are kept.
				for( int j = 0; j < i; j++ ) {
					if ( arrFrameInfo[j] > maxTime ) {
						i = j;
						break;
					}
				}
			}
			
			if ( result == null ) {
				result = Arrays.copyOf(arrFrameInfo, i);
			} else {
				// Appends this batch to what was gathered so far, e.g. 20 earlier values plus 5
				// kept now give 25.
				int[] newResult = new int[result.length+i];
				IntBuffer ib = IntBuffer.wrap(newResult);
				ib.put(result);
				ib.put(arrFrameInfo, 0, i);
				result = newResult;
			}
			
			// The loop ends once the last slot reaches maxTime or is 0 or less.
			int t = arrFrameInfo[arrFrameInfo.length-1];
			if ( maxTime > 0 && maxTime <= t ) break;
			if ( t <= 0 ) break;
			// the next batch is requested from the last value reported by the native side
			uiTrackType = t;
		}
		return result;
	}

    public final native int GetMediaInfo(String path, NexKeyFrameInfo$MediaInfo mediaInfo);
    public final native int SupportableContent(String fileName);
    public final native int SupportableSoundtrackContent(String fileName);
    public final native int CompareFileProperty(String fileName);
    
	/**
	 * Joins the four parts 0 to 3 into a dotted string.
	 */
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
}
