package com.lanlaza.sdk.nexhighlighter;

/**
 * These are key codes for native setproperties/getproperties, so the values must match the native
 * side.
 */
public enum NexHighlighter$NexHighlighterProperty {
    OUTPUT_FILE_PATH(4),
    TASK_PAUSE_MODE(8),
    NOTOPEN_PLAYVIDEO(9),
    NOTOPEN_PLAYAUDIO(10),
    HIGHLIGHT_MAX_WRITE_TIME(12),
    SPLIT_FILE_SIZE(17);
    
    private int mIntCode;

    private NexHighlighter$NexHighlighterProperty(int data) {
        this.mIntCode = data;
    }

    public final int getPropertyCode() {
        return this.mIntCode;
    }
}
