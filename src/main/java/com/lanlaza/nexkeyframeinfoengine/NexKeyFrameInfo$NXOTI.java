package com.lanlaza.nexkeyframeinfoengine;

/**
 * Stream type codes matched against StreamInfo.OTI. Video codes start at 0x10000000 and audio
 * codes at 0x40000000.
 */
public enum NexKeyFrameInfo$NXOTI {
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
    
	NexKeyFrameInfo$NXOTI(int type) {
    	this.value = type;
	}

    /**
     * Overloads rather than overrides Object.equals; it compares only the code.
     */
    public final boolean equals(int value) {
		if ( this.value == value ) return true;
		return false;
	}
    
    /**
     * Scans every constant and returns true on the first code match.
     */
    public static boolean contains(int value) {
    	boolean found = false;
    	for (com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo$NXOTI c : com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo$NXOTI.values()) {
    	    if (c.equals(value)) {
    	    	found = true;
    	    	break;
    	    }
    	}
    	return found;
    }
}
