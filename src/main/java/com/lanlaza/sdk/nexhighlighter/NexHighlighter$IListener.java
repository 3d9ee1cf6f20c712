package com.lanlaza.sdk.nexhighlighter;

/**
 * Called from the static native callbacks. One listener serves all instances, so use sender to
 * tell them apart.
 */
public interface NexHighlighter$IListener {
    void onAsyncCmdComplete(NexHighlighter sender, int result, int cmd_id, int arg1, int arg2);

    void onDebugInfo(NexHighlighter sender);

    void onDecoderInitComplete(NexHighlighter sender);

    void onEndOfHighlighting(NexHighlighter sender);

    void onError(NexHighlighter sender, NexHighlighter$NexHighlighterErrorCode error);

    void onHighlighting(NexHighlighter sender, int remainingtime, int highlighting_start_time, long writefilesize);

    void onHighlightingChangeDuration(NexHighlighter sender, int duration);

    /**
     * arg1 comes from the native arg1 and arg2 from the native long arg3.
     */
    void onHighlightingEnd(NexHighlighter sender, int arg1, long arg2);

    void onHighlightingError(NexHighlighter sender, int errorCode);

    /**
     * When delivered by callbackFromNative, writefilesize comes from an int, so it is at most
     * 2147483647.
     */
    void onHighlightingGeneratedNewFile(NexHighlighter sender, String fileName, int duration, long writefilesize);

    void onHighlightingStart(NexHighlighter sender);

    void onStartAudioTask(NexHighlighter sender);

    void onStartVideoTask(NexHighlighter sender);

    void onStateChanged(NexHighlighter sender, int prevState, int newState);

    void onStatusReport(NexHighlighter sender, int arg1, int arg2);

    void onTime(NexHighlighter sender, int currentTimeMS);
}
