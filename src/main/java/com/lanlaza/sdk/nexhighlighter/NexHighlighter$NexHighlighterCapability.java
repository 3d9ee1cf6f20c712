package com.lanlaza.sdk.nexhighlighter;

/**
 * These codes are sent to native getcapabilities, so the values must match the native side.
 */
public enum NexHighlighter$NexHighlighterCapability {
    RANDOM_POSITION_HIGHLIGHT(20),
    MULTI_FILE_HIGHLIGHT(21),
    MULTI_SECTION_HIGHLIGHT(22);
    
    private int mIntCapCode;

    private NexHighlighter$NexHighlighterCapability(int data) {
        this.mIntCapCode = data;
    }

    public final int getCapabilityCode() {
        return this.mIntCapCode;
    }
}
