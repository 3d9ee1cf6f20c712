/*
 * SeekBar whose progress is shifted by one. updateRange lowers max by one, setProgress stores the
 * value minus one, and getProgress adds one back, so an XML max of 100 reports 1 to 100. Below
 * Jelly Bean it reads the thumb from the attributes, registers itself as the SeekBar listener,
 * forwards events to the caller's listener, and moves the thumb bounds by hand. On Jelly Bean and
 * later, the caller's listener goes straight to SeekBar.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.util.DeviceUtils;

public class NexTimeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    static final String TAG = NexTimeSeekBar.class.getSimpleName();

    private String unit = "s";
    /**
     * Used to place the thumb by hand below Jelly Bean. On later versions it is only taken from
     * getThumb.
     */
    Drawable thumb;


    /**
     * Lowers max by one so the +1 in getProgress maps the top internal value back to the original
     * max. A second call would lower it again.
     */
    private void updateRange() {
        final int orig = getMax();
        setMax(orig - 1);
    }

    public NexTimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateRange();

        // getThumb exists only from Jelly Bean on, so older versions read android:thumb from the
        // attributes and give it its intrinsic size.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            thumb = this.getThumb();
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.thumb});
            thumb = a.getDrawable(0);
            if (thumb != null) {
                thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
            }
            // Calling super bypasses the override below, which on these versions would store this
            // view as userListener and make it forward events to itself.
            super.setOnSeekBarChangeListener(this);
        }
    }

    public NexTimeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    /**
     * This constructor only adjusts the range. thumb stays null and the view does not register
     * itself as a listener.
     */
    public NexTimeSeekBar(Context context) {
        super(context);
        updateRange();
    }

    public final String formatProgress() {
        // The value is shown in tenths, so a progress of 25 renders as 2.5 followed by the unit.
        return String.format("%.1f%s", getProgress() / 10f, unit);
    }

    @Override
    public synchronized int getProgress() {
        // Internal 0 is reported as 1, and internal max - 1 as the original max.
        return super.getProgress() + 1;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (thumb != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // progress here is the raw internal value. For example, width 300, progress 50 and max
            // 99 give 151.
            int bds = (int)((float)width * progress / getMax());
            thumb.getBounds().offsetTo(bds, 0);
            Log.d(TAG, "NexRangeSeekBar:onProgressChanged bounds=" + bds + ", width=" + width + ", progress=" + progress);
        }

        if (userListener != null) {
            userListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (userListener != null) {
            userListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (userListener != null) {
            userListener.onStopTrackingTouch(seekBar);
        }
    }

    private OnSeekBarChangeListener userListener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // On these versions SeekBar calls the listener directly, so the forwarding methods here
        // stay unused.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            super.setOnSeekBarChangeListener(l);
        } else {
            userListener = l;
        }
    }

    @Override
    public synchronized void setProgress(final int progress) {
        // Stores one less than the given value, so setProgress(10) stores 9 and getProgress
        // returns 10.
        super.setProgress(progress - 1);

        if (thumb != null && !DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            // The deferred offset uses the caller's value, which is one more than the stored
            // progress that onProgressChanged scales.
            post(new Runnable() {
                @Override
                public void run() {
                    int bds = getWidth() - getPaddingLeft() - getPaddingRight();
                    bds = (int)((float)bds * progress / NexTimeSeekBar.this.getMax());
                    Rect r = thumb.getBounds();
                    r.offsetTo(bds, 0);
                    postInvalidate();
                    Log.d(TAG, "NexTimeSeekBar:setProgress " + r + ", width=" + getWidth());
                }
            });
        }
    }
}
