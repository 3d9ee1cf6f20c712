package com.lanlaza.nexkeyframeinfoengine;

/**
 * Container format codes, compared against raw int values.
 */
public enum NexKeyFrameInfo$NXFF {
	MP4(0x10),
	AVI(0x30);
	
	public final int value;
	
	NexKeyFrameInfo$NXFF(int type) {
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
	 * True when any constant carries the given code.
	 */
	public static boolean contains(int value) {
		boolean found = false;
		for (com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo$NXFF c : com.lanlaza.nexkeyframeinfoengine.NexKeyFrameInfo$NXFF.values()) {
		    if (c.equals(value)) {
		    	found = true;
		    	break;
		    }
		}
		return found;
	}
	
}
