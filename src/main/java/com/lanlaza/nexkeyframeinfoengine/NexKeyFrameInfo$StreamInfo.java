package com.lanlaza.nexkeyframeinfoengine;

public class NexKeyFrameInfo$StreamInfo {
	public int OTI;
	public byte[] DSI;
	
	public NexKeyFrameInfo$StreamInfo() {
		super();
	}
	/**
	 * Keeps the given DSI array itself, without copying it.
	 */
	public NexKeyFrameInfo$StreamInfo(int OTI, byte[] DSI) {
		super();
		this.OTI = OTI;
		this.DSI = DSI;
	}
	/**
	 * Prints the DSI length and at most its first 8 bytes in hex, adding "..." when it is longer.
	 * A null DSI prints only the OTI.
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
