package com.lanlaza.sdk.nexhighlighter;

/**
 * Groups error codes. BASE is used only by HIGHLIGHTING_BASE.
 */
public enum NexHighlighter$NexErrorCategory {
    NO_ERROR,
    API,
    INTERNAL,
    NOT_SUPPORT,
    GENERAL,
    SYSTEM,
    CONTENT_ERROR,
    BASE;
}
