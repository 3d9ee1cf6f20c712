/*
 * Wraps a native highlighting engine for Java callers. A static block loads the native libraries.
 * init() then checks that the engine reports version 2.1 before building the native side with a
 * weak reference to this object, and it records the result code as an analytics event. Most
 * operations are native methods; property and capability enums reach the engine only as integer
 * codes. The engine reports back through static callbacks, which resolve the weak reference and
 * switch on an event code to call the one listener held in a static field.
 */
package com.lanlaza.sdk.nexhighlighter;

import android.content.Context;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class NexHighlighter
{
    private static final String TAG = "NEXHIGHLIGHTER_JAVA";

    /**
     * init() accepts the engine only when getVersion(0) and getVersion(1) equal these two values;
     * getVersion(2) and getVersion(3) are never checked.
     */
    private static final int NEXHIGHLIGHTER_VERSION_MAJOR = 2;
    private static final int NEXHIGHLIGHTER_VERSION_MINOR = 1;

    private static final int    NEXHIGHLIGHTER_EVENT_NONE                          = 0;
    /**
     * Event codes are offsets from 0x10000, so ENDOFHIGHLIGHTING is 0x10001 and GENERATED_NEW_FILE
     * is 0x10010. callbackFromNativeRet handles HIGHLIGHTING, HIGHLIGHTING_END and
     * GENERATED_NEW_FILE, and callbackFromNative handles the rest listed here plus
     * GENERATED_NEW_FILE. Any other code, including 0x10000 itself, reaches no listener method.
     */
    private static final int    NEXHIGHLIGHTER_EVENT_BASE                          = 0x10000;
    private static final int    NEXHIGHLIGHTER_EVENT_ENDOFHIGHLIGHTING             = (NEXHIGHLIGHTER_EVENT_BASE+1);

    private static final int    NEXHIGHLIGHTER_EVENT_STARTVIDEOTASK                = (NEXHIGHLIGHTER_EVENT_BASE+2);
    private static final int    NEXHIGHLIGHTER_EVENT_STARTAUDIOTASK                = (NEXHIGHLIGHTER_EVENT_BASE+3);
    private static final int    NEXHIGHLIGHTER_EVENT_DEBUGINFO                     = (NEXHIGHLIGHTER_EVENT_BASE+7);

    private static final int    NEXHIGHLIGHTER_EVENT_ERROR                         = (NEXHIGHLIGHTER_EVENT_BASE+0x05);
    private static final int    NEXHIGHLIGHTER_EVENT_STATECHANGED                  = (NEXHIGHLIGHTER_EVENT_BASE+0x06);
    private static final int    NEXHIGHLIGHTER_EVENT_TIME                          = (NEXHIGHLIGHTER_EVENT_BASE+0x04);
    private static final int    NEXHIGHLIGHTER_EVENT_ASYNC_CMD_COMPLETE            = (NEXHIGHLIGHTER_EVENT_BASE+0x08);
    private static final int    NEXHIGHLIGHTER_EVENT_HIGHLIGHTING_START            = (NEXHIGHLIGHTER_EVENT_BASE+0x09);
    private static final int    NEXHIGHLIGHTER_EVENT_HIGHLIGHTING_END              = (NEXHIGHLIGHTER_EVENT_BASE+0x0A);
    private static final int    NEXHIGHLIGHTER_EVENT_HIGHLIGHTING_ERROR            = (NEXHIGHLIGHTER_EVENT_BASE+0x0B);
    private static final int    NEXHIGHLIGHTER_EVENT_HIGHLIGHTING                  = (NEXHIGHLIGHTER_EVENT_BASE+0x0C);
    private static final int    NEXHIGHLIGHTER_EVENT_DECODER_INIT_COMPLETE         = (NEXHIGHLIGHTER_EVENT_BASE+0x0D);
    private static final int    NEXHIGHLIGHTER_EVENT_STATUS_REPORT                 = (NEXHIGHLIGHTER_EVENT_BASE+0x0E);
    private static final int    NEXHIGHLIGHTER_EVENT_CHANGE_DURTION                = (NEXHIGHLIGHTER_EVENT_BASE+0x0F);
    private static final int    NEXHIGHLIGHTER_EVENT_GENERATED_NEW_FILE             = (NEXHIGHLIGHTER_EVENT_BASE+0x10);
    
    /**
     * Public so that listener code can compare values reported through onAsyncCmdComplete against
     * them; no method in this class reads them.
     */
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_NONE                      = 0;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_PREPARE                   = 1;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_START                     = 2;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_STOP                      = 3;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_PAUSE                     = 4;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_RESUME                    = 5;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_INTERNAL_MOVEPOSITION     = 0x1000;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_INTERNAL_STOP             = 0x1001;
    public static final int     NEXHIGHLIGHTER_ASYNC_CMD_DELETE_TASK               = 0x2000;

    /**
     * Public values for comparing against the native getstate() result and the onStateChanged
     * arguments; no method in this class reads them.
     */
    public static final int     NEXHIGHLIGHTER_STATE_NONE                          = 0;
    public static final int     NEXHIGHLIGHTER_STATE_PREPARED                      = 1;
    public static final int     NEXHIGHLIGHTER_STATE_STARTED                       = 2;
    public static final int     NEXHIGHLIGHTER_STATE_PAUSED                        = 3;
    public static final int     NEXHIGHLIGHTER_STATE_STOPPED                       = 4;

    /**
     * Zeroed by the constructor; no other Java code in this class writes or reads it.
     */
    public int mNativeNexHighlighterClient;
    /**
     * Only init() sets this to true, after _Constructor returns 0, and nothing in this class sets
     * it back to false.
     */
    private boolean mNexHighlighterInit;
    /**
     * Static, so setListener on any instance replaces the listener for all of them, and release()
     * on any instance clears it for all. Volatile, as native threads read it.
     */
    private static volatile IListener mListener;
    private int context;

    /**
     * Does no native work; init() must succeed before the native methods have an engine to act on.
     */
    public NexHighlighter()
    {
        mNativeNexHighlighterClient = 0;
        mNexHighlighterInit         = false;
    }

    /**
     * Runs once, when the class is first initialized and before any native method here can be
     * called; if a library cannot be found, loadLibrary throws UnsatisfiedLinkError at that point.
     */
    static
    {
        Log.d(TAG, "Loading nexHighlighter.");
        System.loadLibrary("nexadaptation_layer_for_dlsdk");
        System.loadLibrary("nexcal_in_mp3");
        System.loadLibrary("nexcal_in_aac");
        System.loadLibrary("nexcralbody_mc_jb");
        System.loadLibrary("nexhighlighterengine");
        Log.d(TAG, "Loading nexHighlighter done.");
    }

    /**
     * Creates the native engine if the engine version matches.
     * @return true if the engine is initialized
     */
    public final boolean init(Context context, int enginemode, long reserved, boolean mode360) {
    		Log.d(TAG, "Request to init NexHighlighter; current init status=" + mNexHighlighterInit);
    		// Once initialized, further calls return true at once, with no version check, no new
    		// native object and no analytics event.
    		if(mNexHighlighterInit == false) {
	    		// Version Confirm
	    		int EngineVersion_major = getVersion(0);
	    		int EngineVersion_minor = getVersion(1);
	    		// On a mismatch it returns false before any native construction and without
	    		// logging an analytics event.
	    		if( EngineVersion_major != NEXHIGHLIGHTER_VERSION_MAJOR || EngineVersion_minor != NEXHIGHLIGHTER_VERSION_MINOR)  {
	    			Log.d(TAG, "NexHighlighter Version Mismatch!");
	    			return mNexHighlighterInit;
	    		}
	    		// The weak reference is handed to native code and comes back as the first argument
	    		// of every callback, so a collected instance makes the callbacks return without
	    		// reaching the listener.
	    		int ret = _Constructor(new WeakReference<NexHighlighter>(this), context.getApplicationContext().getPackageName(), 0, enginemode, reserved, mode360);
	    		if( ret == 0 ) {
	    			mNexHighlighterInit = true;
                    Log.d(TAG, "Init success!");
	    		}
                else {
                    Log.d(TAG, "Init failure: " + ret);
                }

                // Logged on both success and failure, with the code in hex: a return of 0 gives
                // "0", and -1 gives "ffffffff".
                Map<String, String> event_params = new HashMap<>();
                event_params.put("Init", Integer.toHexString(ret));
                AnalyticsTracker.logEventWithParams("Export_Step", event_params);
    		}
       	return mNexHighlighterInit;
    }

    public final boolean isInitialized() {
    		return mNexHighlighterInit;
    }

    /**
     * Sends the enum's integer code to the engine, so OUTPUT_FILE_PATH queries code 4.
     */
    public final int getProperty(NexHighlighterProperty property) {
    		return getproperties(property.getPropertyCode());
    }
    
    /**
     * Only forwards to the native getcapabilities; getCapability reaches the engine through this
     * method.
     */
    private int getcapabilies(int capability) {
    		return getcapabilities(capability);
    }

    public final int getCapability(NexHighlighterCapability capability) {
    		return getcapabilies(capability.getCapabilityCode());
    }

    public final int setProperty(NexHighlighterProperty property, int nValue){
    		return setproperties(property.getPropertyCode(), nValue);
    }

    /**
     * Uses the same property code space as the int overload, but calls the native overload that
     * takes a String.
     */
    public final int setProperty(NexHighlighterProperty property, String lpszValue) {
    		return setproperties(property.getPropertyCode(), lpszValue);
    }

    public final native int setsectioninfo(String lpszFilePath, long nStartTime, long nEndTime, boolean bWideProcessor, String lpszdTimeStamp);
    
    public final native int resetsectioninfo();

    public final native int start();

    public final native int stop();

    public final native int prepare();

    public final native int pause();

    public final native int resume();

    public final native int setBgm(String lpszSourcePath,long nBGMUSTime, long nBGMUETime);

    public final native int setVolume(int nAudioDB,int nBGMDB);

    public final native int setSplitFileSize(long nSizeMegabytes);

    public final native int getVersion(int nVersionIndex);

    public final native String getSDKName();

    public final String getVersion() {
    		return getVersion(0)+"."+getVersion(1)+"."+getVersion(2)+"."+getVersion(3);
    }

    /**
     * @param listener set by the App
     * @return none
     */
    public final void setListener(IListener listener) {
       	// The listener is stored even before init(); the only effect of calling early is this log
       	// line.
       	if( mNexHighlighterInit == false)    Log.d(TAG, "Attempt to call setListered() but NexHighlighter not initialized; call NexHighlighter.init() first!");
        mListener   = listener;
    }

    /**
     * Release the NexHighlighter instance
     * @return none
     */
    public final void release() {
    		Log.d(TAG, "release() is called...");
       	// The native side is released first and the shared listener is cleared afterwards, so any
       	// callback that arrives between the two steps still dispatches.
       	_Release();
    		mListener = null;

            Map<String, String> event_params = new HashMap<>();
            // _Release returns nothing, so this event always records "0", whatever happened
            // natively.
            event_params.put("Release", Integer.toHexString(0));
            AnalyticsTracker.logEventWithParams("Export_Step", event_params);
    }

    /**
     * client_this is the WeakReference that the callbacks below cast back and dereference.
     */
    private final native int _Constructor(Object client_this, String packagename, int client_data, int enginemode, long reserved, boolean mode360);
    private native void _Release();
    public final native int setproperties(int keyStringAddress, String valueAddress);
    public final native int setproperties(int keyStringAddress, int value);
    public final native int getproperties(int keyStringAddress);
    public final native int getcapabilities(int capAddress);
    public final native int getstate();
    
    // Called from native code; returns -1 if the instance is gone, 0 otherwise.
    private static int callbackFromNativeRet(Object nexhighlighter_ref, int what, int arg1, int arg2, long arg3, Object obj) {
        // The unchecked cast relies on native code passing back the same WeakReference given to
        // _Constructor. Returning -1 tells the engine the Java object is gone, which it can tell
        // apart from 0.
        NexHighlighter highlighter = ((WeakReference<NexHighlighter>)nexhighlighter_ref).get();    
    	if (highlighter == null) {
			return -1;
		}
    	// One read of the shared listener for the whole event; events without one are dropped.
    	IListener mListener = NexHighlighter.mListener;
    	if (mListener == null) {
    		return 0;
    	}
    	// Only three events are handled here, and every other code returns 0 with nothing
    	// delivered. arg3 is a long on this path, so the last argument of onHighlighting and
    	// onHighlightingEnd carries a 64-bit value.
    	switch(what) {
    	case NEXHIGHLIGHTER_EVENT_HIGHLIGHTING:          mListener.onHighlighting(highlighter, arg1, arg2, arg3);                                              break;
    	case NEXHIGHLIGHTER_EVENT_HIGHLIGHTING_END:      mListener.onHighlightingEnd(highlighter, arg1, arg3);                                                 break;
        case NEXHIGHLIGHTER_EVENT_GENERATED_NEW_FILE:
            {
                // obj must be a String or null; any other type throws ClassCastException on the
                // native callback thread. arg2 is widened to long for writefilesize.
                String Filename = (String)obj;
                Log.d(TAG, "Receive New File Event finlename : "+Filename);                
                Log.d(TAG, "                       duration  : "+arg1);
                Log.d(TAG, "                           size  : "+arg2);
                mListener.onHighlightingGeneratedNewFile(highlighter,Filename, arg1,arg2);
            }
            break;
    	} 
    	return 0;
    }

    /**
     * Resolves the instance only so that it can skip dead ones; it logs the values and never calls
     * the listener.
     */
    private static void callbackFromNative2(Object thisObj, int nVal1, int nVal2, int nVal3, int nVal4, long nVal5, long nVal6, Object obj) {
        NexHighlighter highlighter = ((WeakReference<NexHighlighter>)thisObj).get();
        if( highlighter == null) return;

        Log.d(TAG, "callbackFromNative2  [what : " + nVal1 + "] [arg1 : " + nVal2 + "] [arg2 : " + nVal3 + "] [arg3 : " + nVal4 + "] [arg4 : " + nVal5 + "] [arg5 : " + nVal6 + "] ");
    }


    private static void callbackFromNative(Object nexhighlighter_ref, int what, int arg1, int arg2, int arg3, int arg4, Object obj) {
        NexHighlighter highlighter = ((WeakReference<NexHighlighter>)nexhighlighter_ref).get();
        if (highlighter == null) {
            return;
        }
        // One read of the shared listener for the whole event; events without one are dropped.
        IListener mListener = NexHighlighter.mListener;
        if (mListener == null) {
            return;
        }
        // Logs every event that has a live instance and a listener, before the event is
        // dispatched.
        Log.d(TAG, "callbackFromNative() what=" + what + ", arg1=" + arg1 + ", arg2=" + arg2 + ", arg3=" + arg3 + ", arg4=" + arg4);
        switch(what) {
            case NEXHIGHLIGHTER_EVENT_TIME:                             mListener.onTime(highlighter, arg1);										break;
            case NEXHIGHLIGHTER_EVENT_ENDOFHIGHLIGHTING:		          mListener.onEndOfHighlighting(highlighter);								break;
            // arg1 to arg4 are passed in order, landing in the result, cmd_id, arg1 and arg2
            // parameters of onAsyncCmdComplete.
            case NEXHIGHLIGHTER_EVENT_ASYNC_CMD_COMPLETE:               Log.d(TAG, "NEXHIGHLIGHTER_EVENT_ASYNC_CMD_COMPLETE, arg1 ["+arg1+"]"); mListener.onAsyncCmdComplete(highlighter, arg1,arg2,arg3,arg4);	break;
            case NEXHIGHLIGHTER_EVENT_STATECHANGED:			    	      mListener.onStateChanged(highlighter, arg1, arg2); 						break;
            case NEXHIGHLIGHTER_EVENT_STARTVIDEOTASK:			            mListener.onStartVideoTask(highlighter);									break;
            case NEXHIGHLIGHTER_EVENT_STARTAUDIOTASK:			            mListener.onStartAudioTask(highlighter);									break;
            case NEXHIGHLIGHTER_EVENT_DEBUGINFO:							        mListener.onDebugInfo(highlighter);										break;
            // The listener always receives INVALID_PARAMETER for this event, and none of arg1 to
            // arg4 is passed on.
            case NEXHIGHLIGHTER_EVENT_ERROR:							            mListener.onError(highlighter, NexHighlighterErrorCode.INVALID_PARAMETER); 				break;
            // The raw int is passed as it is; NexHighlighterErrorCode.fromIntegerValue can map it
            // to an enum value.
            case NEXHIGHLIGHTER_EVENT_HIGHLIGHTING_ERROR:				        mListener.onHighlightingError(highlighter, arg1);										break;
            case NEXHIGHLIGHTER_EVENT_HIGHLIGHTING_START:			          mListener.onHighlightingStart(highlighter); 								break;
            case NEXHIGHLIGHTER_EVENT_DECODER_INIT_COMPLETE:			      mListener.onDecoderInitComplete(highlighter);								break;
            case NEXHIGHLIGHTER_EVENT_STATUS_REPORT:				            mListener.onStatusReport(highlighter, arg1, arg2);									break;
            case NEXHIGHLIGHTER_EVENT_CHANGE_DURTION:			            mListener.onHighlightingChangeDuration(highlighter, arg1);                break;
            // Handled the same way as in callbackFromNativeRet, except that the size here starts
            // as an int.
            case NEXHIGHLIGHTER_EVENT_GENERATED_NEW_FILE:                 
                {
                    String Filename = (String)obj;
                    Log.d(TAG, "Receive New File Event finlename : "+Filename);                
                    Log.d(TAG, "                       duration  : "+arg1);
                    Log.d(TAG, "                           size  : "+arg2);
                    mListener.onHighlightingGeneratedNewFile(highlighter,Filename, arg1,arg2);
                }
                break;
        }
    }

    /**
     * Every method is called synchronously on the thread that invoked the native callback, so slow
     * work inside a listener holds up that thread.
     */
    public interface IListener {
        void onAsyncCmdComplete(NexHighlighter sender, int result, int cmd_id, int arg1, int arg2);

        void onDebugInfo(NexHighlighter sender);

        void onDecoderInitComplete(NexHighlighter sender);

        void onEndOfHighlighting(NexHighlighter sender);

        void onError(NexHighlighter sender, NexHighlighterErrorCode error);

        void onHighlighting(NexHighlighter sender, int remainingtime, int highlighting_start_time, long writefilesize);

        void onHighlightingChangeDuration(NexHighlighter sender, int duration);

        void onHighlightingEnd(NexHighlighter sender, int arg1, long arg2);

        void onHighlightingError(NexHighlighter sender, int errorCode);

        void onHighlightingGeneratedNewFile(NexHighlighter sender, String fileName, int duration, long writefilesize);

        void onHighlightingStart(NexHighlighter sender);

        void onStartAudioTask(NexHighlighter sender);

        void onStartVideoTask(NexHighlighter sender);

        void onStateChanged(NexHighlighter sender, int prevState, int newState);

        void onStatusReport(NexHighlighter sender, int arg1, int arg2);

        void onTime(NexHighlighter sender, int currentTimeMS);
    }

    /**
     * The integer codes passed to setproperties and getproperties. The values have gaps, so the
     * codes are fixed per constant and do not come from ordinal().
     */
    public enum NexHighlighterProperty {
        OUTPUT_FILE_PATH(4),
        TASK_PAUSE_MODE(8),
        NOTOPEN_PLAYVIDEO(9),
        NOTOPEN_PLAYAUDIO(10),
        HIGHLIGHT_MAX_WRITE_TIME(12),
        SPLIT_FILE_SIZE(17);
    
        private int mIntCode;

        private NexHighlighterProperty(int data) {
            this.mIntCode = data;
        }

        public final int getPropertyCode() {
            return this.mIntCode;
        }
    }

    /**
     * Integer codes passed to the native getcapabilities, in a range separate from the property
     * codes.
     */
    public enum NexHighlighterCapability {
        RANDOM_POSITION_HIGHLIGHT(20),
        MULTI_FILE_HIGHLIGHT(21),
        MULTI_SECTION_HIGHLIGHT(22);
    
        private int mIntCapCode;

        private NexHighlighterCapability(int data) {
            this.mIntCapCode = data;
        }

        public final int getCapabilityCode() {
            return this.mIntCapCode;
        }
    }

    /**
     * Grouping used by NexHighlighterErrorCode. Only HIGHLIGHTING_BASE uses BASE, and only NONE
     * uses NO_ERROR.
     */
    public enum NexErrorCategory {
        NO_ERROR,
        API,
        INTERNAL,
        NOT_SUPPORT,
        GENERAL,
        SYSTEM,
        CONTENT_ERROR,
        BASE;
    }

    /**
     * Codes missing from this list, such as 8 or 15, resolve to UNKNOWN. HIGHLIGHTING_BASE is
     * 0x90000, and the ADDFRAME codes sit just above it: 0x90001 to 0x90004, then 0x90011 to
     * 0x90013.
     */
    public enum NexHighlighterErrorCode {
        NONE(0, NexErrorCategory.NO_ERROR, null),
        HAS_NO_EFFECT(1, NexErrorCategory.API, null),
        INVALID_PARAMETER(2, NexErrorCategory.API, null),
        INVALID_INFO(3, NexErrorCategory.API, null),
        INVALID_STATE(4, NexErrorCategory.API, null),
        MEMORY_OPERATION(5, NexErrorCategory.SYSTEM, "Memory call failure"),
        FILE_OPERATION(6),
        FILE_INVALID_SYNTAX(7),
        NOT_SUPPORT_AUDIO_CODEC(9, NexErrorCategory.NOT_SUPPORT, "The audio codec is not supported"),
        NOT_SUPPORT_VIDEO_CODEC(10, NexErrorCategory.NOT_SUPPORT, "The video codec is not supported"),
        NOT_SUPPORT_VIDEO_RESOLUTION(11, NexErrorCategory.NOT_SUPPORT, "The video resolution is not supported"),
        NOT_SUPPORT_MEDIA(12, NexErrorCategory.NOT_SUPPORT, "The content format is not supported"),
        INVALID_CODEC(13, NexErrorCategory.CONTENT_ERROR, "The codec is not supported or is invalid"),
        CODEC(14, NexErrorCategory.GENERAL, "The codec reported an error"),
        ALREADY_CREATE_ASYNC_PROC(16, NexErrorCategory.INTERNAL),
        INVALID_ASYNC_CMD(17, NexErrorCategory.INTERNAL),
        SYSTEM_FAIL(21, NexErrorCategory.SYSTEM, "System call failure"),
        UNKNOWN(23),
        NOT_SUPPORT_AV_CODEC(25, NexErrorCategory.NOT_SUPPORT, "Neither the audio nor video codec is supported"),
        NOT_SUPPORT_AUIOD_MIXING(26, NexErrorCategory.NOT_SUPPORT, "The content is not supported audio mixing"),
        HIGHLIGHTING_BASE(589824, NexErrorCategory.BASE),
        ADDFRAME_SIZEFULL(589825),
        ADDFRAME_TIMEFULL(589826),
        ADDFRAME_MEMFULL(589827),
        ADDFRAME_ERROR(589828),
        ADDFRAME_NULLPOINTER(589841),
        ADDFRAME_SIZEZERO(589842),
        ADDFRAME_SIZEOVER(589843);
    
        private int mCode;
        private String mDesc;
        private NexErrorCategory mCategory;

        /**
         * Builds a generic description from the code in hex and the constant name, so
         * FILE_OPERATION gets "An error occurred (error 0x 6: FILE_OPERATION)." and the GENERAL
         * category. name() is usable here because the enum name is set before this body runs.
         */
        private NexHighlighterErrorCode(int code) {
            this.mCode = code;
            this.mDesc = "An error occurred (error 0x " + Integer.toHexString(this.mCode) + ": " + name() + ").";
            this.mCategory = NexErrorCategory.GENERAL;
        }

        /**
         * Same generated description as the single-argument constructor, but with the given
         * category; for example, ALREADY_CREATE_ASYNC_PROC gets INTERNAL.
         */
        private NexHighlighterErrorCode(int code, NexErrorCategory category) {
            this.mCode = code;
            this.mDesc = "An error occurred (error 0x " + Integer.toHexString(this.mCode) + ": " + name() + ").";
            this.mCategory = category;
        }

        /**
         * Keeps the given text as the description and always files the code under GENERAL.
         */
        private NexHighlighterErrorCode(int code, String debugMessage) {
            this.mCode = code;
            this.mDesc = debugMessage;
            this.mCategory = NexErrorCategory.GENERAL;
        }

        /**
         * NONE and the four API codes pass a null description, so getDesc() returns null for them,
         * not a generated message.
         */
        private NexHighlighterErrorCode(int code, NexErrorCategory category, String description) {
            this.mCode = code;
            this.mDesc = description;
            this.mCategory = category;
        }

        public final NexErrorCategory getCategory() {
            return this.mCategory;
        }

        /**
         * Linear search in declaration order, where the first match wins and no match returns
         * UNKNOWN (code 23). For example, 589842 gives ADDFRAME_SIZEZERO and 8 gives UNKNOWN.
         * values() returns a new array copy on every call, and this loop calls it on each pass.
         */
        public static NexHighlighterErrorCode fromIntegerValue(int errorCode) {
            int i = 0;
            while (i < values().length) {
                if (values()[i].getIntegerCode() == errorCode) {
                    return values()[i];
                }
                i++;
            }
            return UNKNOWN;
        }

        public final int getIntegerCode() {
            return this.mCode;
        }

        public final String getDesc() {
            return this.mDesc;
        }
    }
}
