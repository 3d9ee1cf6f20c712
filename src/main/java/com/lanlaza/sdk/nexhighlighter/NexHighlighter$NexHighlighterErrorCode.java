package com.lanlaza.sdk.nexhighlighter;

/**
 * Codes with no constant, such as 8, 15, 18–20, 22 and 24, resolve to UNKNOWN in fromIntegerValue.
 */
public enum NexHighlighter$NexHighlighterErrorCode {
    NONE(0, NexHighlighter$NexErrorCategory.NO_ERROR, null),
    HAS_NO_EFFECT(1, NexHighlighter$NexErrorCategory.API, null),
    INVALID_PARAMETER(2, NexHighlighter$NexErrorCategory.API, null),
    INVALID_INFO(3, NexHighlighter$NexErrorCategory.API, null),
    INVALID_STATE(4, NexHighlighter$NexErrorCategory.API, null),
    MEMORY_OPERATION(5, NexHighlighter$NexErrorCategory.SYSTEM, "Memory call failure"),
    FILE_OPERATION(6),
    FILE_INVALID_SYNTAX(7),
    NOT_SUPPORT_AUDIO_CODEC(9, NexHighlighter$NexErrorCategory.NOT_SUPPORT, "The audio codec is not supported"),
    NOT_SUPPORT_VIDEO_CODEC(10, NexHighlighter$NexErrorCategory.NOT_SUPPORT, "The video codec is not supported"),
    NOT_SUPPORT_VIDEO_RESOLUTION(11, NexHighlighter$NexErrorCategory.NOT_SUPPORT, "The video resolution is not supported"),
    NOT_SUPPORT_MEDIA(12, NexHighlighter$NexErrorCategory.NOT_SUPPORT, "The content format is not supported"),
    INVALID_CODEC(13, NexHighlighter$NexErrorCategory.CONTENT_ERROR, "The codec is not supported or is invalid"),
    CODEC(14, NexHighlighter$NexErrorCategory.GENERAL, "The codec reported an error"),
    ALREADY_CREATE_ASYNC_PROC(16, NexHighlighter$NexErrorCategory.INTERNAL),
    INVALID_ASYNC_CMD(17, NexHighlighter$NexErrorCategory.INTERNAL),
    SYSTEM_FAIL(21, NexHighlighter$NexErrorCategory.SYSTEM, "System call failure"),
    UNKNOWN(23),
    NOT_SUPPORT_AV_CODEC(25, NexHighlighter$NexErrorCategory.NOT_SUPPORT, "Neither the audio nor video codec is supported"),
    NOT_SUPPORT_AUIOD_MIXING(26, NexHighlighter$NexErrorCategory.NOT_SUPPORT, "The content is not supported audio mixing"),
    /**
     * 589824 is 0x90000. The ADDFRAME codes are 0x90001–0x90004 and 0x90011–0x90013.
     */
    HIGHLIGHTING_BASE(589824, NexHighlighter$NexErrorCategory.BASE),
    ADDFRAME_SIZEFULL(589825),
    ADDFRAME_TIMEFULL(589826),
    ADDFRAME_MEMFULL(589827),
    ADDFRAME_ERROR(589828),
    ADDFRAME_NULLPOINTER(589841),
    ADDFRAME_SIZEZERO(589842),
    ADDFRAME_SIZEOVER(589843);
    
    private int mCode;
    private String mDesc;
    private NexHighlighter$NexErrorCategory mCategory;

    /**
     * Builds a generic text from the code and the constant's name, with category GENERAL. For
     * example, FILE_OPERATION gives "An error occurred (error 0x 6: FILE_OPERATION).". name() is
     * already set when an enum constructor body runs.
     */
    private NexHighlighter$NexHighlighterErrorCode(int code) {
        this.mCode = code;
        this.mDesc = "An error occurred (error 0x " + Integer.toHexString(this.mCode) + ": " + name() + ").";
        this.mCategory = NexHighlighter$NexErrorCategory.GENERAL;
    }

    private NexHighlighter$NexHighlighterErrorCode(int code, NexHighlighter$NexErrorCategory category) {
        this.mCode = code;
        this.mDesc = "An error occurred (error 0x " + Integer.toHexString(this.mCode) + ": " + name() + ").";
        this.mCategory = category;
    }

    private NexHighlighter$NexHighlighterErrorCode(int code, String debugMessage) {
        this.mCode = code;
        this.mDesc = debugMessage;
        this.mCategory = NexHighlighter$NexErrorCategory.GENERAL;
    }

    /**
     * description may be null. NONE through INVALID_STATE pass null, so their getDesc() returns
     * null.
     */
    private NexHighlighter$NexHighlighterErrorCode(int code, NexHighlighter$NexErrorCategory category, String description) {
        this.mCode = code;
        this.mDesc = description;
        this.mCategory = category;
    }

    public final NexHighlighter$NexErrorCategory getCategory() {
        return this.mCategory;
    }

    /**
     * Returns the first constant whose code matches. Unmatched codes give UNKNOWN, so 23 and any
     * unlisted code cannot be told apart.
     */
    public static NexHighlighter$NexHighlighterErrorCode fromIntegerValue(int errorCode) {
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
