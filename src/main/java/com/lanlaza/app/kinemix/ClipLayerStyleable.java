/*
 * Re-exports the generated R.styleable arrays as constants for the custom views. The views read
 * their attributes by index into these arrays.
 */
package com.lanlaza.app.kinemix;

/**
 * The custom views' attribute arrays, read by index. res/values/attrs.xml declares each
 * styleable's attributes in the order of the indices that its view reads.
 */
public final class ClipLayerStyleable {
    public static final int[] NexClipLayer = R.styleable.NexClipLayer;
    public static final int[] NexGallery = R.styleable.NexGallery;
    public static final int[] NexIndicator = R.styleable.NexIndicator;
    public static final int[] NexTabView = R.styleable.NexTabView;
    public static final int[] NexRangeSeekBar = R.styleable.NexRangeSeekBar;
    public static final int[] NexCropImageView = R.styleable.NexCropImageView;
    public static final int[] NexEditText = R.styleable.NexEditText;
    public static final int[] NexMaskImageView = R.styleable.NexMaskImageView;
    public static final int[] NexRhombusImageView = R.styleable.NexRhombusImageView;
    public static final int[] NexStrokeView = R.styleable.NexStrokeView;

    /**
     * Not meant to be instantiated; only the static arrays are used.
     */
    private ClipLayerStyleable() {
    }
}
