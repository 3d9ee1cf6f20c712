package com.lanlaza.validation;

/**
 * <p>
 * Linker Error Code.<br>
 * These are the linker run results.<br>
 * </p>
 */
public enum LinkerError {
    /**
     * <p> Complete the check. No problem.</p>
     */
    VALID_COMPLETE,

    /**
     * <p> Invalid profile version for this linker.</p>
     */
    INVALID_API_VERSION,

    /**
     * <p> Unspecified the linker function.</p>
     */
    INVALID_API_FUNC,


    /**
     * <p> The minimum video file count rule is broken.</p>
     */
    INVALID_VIDEO_FILE_COUNT_MIN,

    /**
     * <p> The maximum video file count rule is broken.</p>
     */
    INVALID_VIDEO_FILE_COUNT_MAX,

    /**
     * <p> The video file associated with clip not exist.</p>
     */
    INVALID_VIDEO_FILE_NOT_EXIST,

    /**
     * <p> Invalid video file index no.</p>
     */
    INVALID_VIDEO_FILE_INDEX_NO,

    /**
     * <p> The minimum clip count rule is broken.</p>
     */
    INVALID_CLIP_ITEM_COUNT_MIN,

    /**
     * <p> The maximum clip count rule is broken.</p>
     */
    INVALID_CLIP_ITEM_COUNT_MAX,

    /**
     * <p> Invalid clip index no.</p>
     */
    INVALID_CLIP_ITEM_INDEX_NO,

    /**
     * <p> The video not exists for the clip.</p>
     */
    INVALID_CLIP_ITEM_NO_VIDEO,

    /**
     * <p> Invalid clip video value error.</p>
     */
    INVALID_CLIP_VIDEO_VALUE_ERR,

    /**
     * <p> Invalid clip type.</p>
     */
    INVALID_CLIP_ITEM_TYPE_ERR,

    /**
     * <p> Invalid clip start time.</p>
     */
    INVALID_CLIP_ITEM_START_TIME,

    /**
     * <p> Invalid clip duration.</p>
     */
    INVALID_CLIP_ITEM_DURATION,

    /**
     * <p> invalid linker command.</p>
     */
    INVALID_API_INVALID_COMMAND,

    /**
     * <p> invalid linker parameter.</p>
     */
    INVALID_API_PARAMETER,

    /**
     * <p> The project is based on a not supported media format type.</p>
     */
    UNSUPPORTED_MEDIA_FORMAT,

    /**
     * <p> The project media file has multiple media property set.</p>
     */
    DIFFERENT_MEDIA_FORMAT,

    /**
     * <p> Invalid RenderItem directory path for output location</p>
     */
    INVALID_DIR_PATH
}
