/*
 * Draws a seek bar whose thumb marks the start of a fixed-length span: onDraw fills the track,
 * then the span from the thumb centre to a width set by range, a partial highlight inside it, and
 * an edge marker at its end. While drawing, range and highlightPosition are read as thousandths of
 * the inner width. setProgress caps progress so the span fits on the bar, and onTouchEvent clamps
 * the touch x to a matching limit. Below Jelly Bean the thumb drawable is read from the attributes
 * and moved by hand in onProgressChanged and ThumbMoveRunnable; the view listens to itself and
 * forwards callbacks to changeListener.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.util.DeviceUtils;

public class NexRangeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    @SuppressWarnings("unused")
    private final static String TAG = NexRangeSeekBar.class.getSimpleName();

    /**
     * Limits that onMeasure uses to clamp the track drawable's intrinsic size; when the attributes
     * are missing they default to 24, 48, 6 and 6 pixels.
     */
    private int minWidth;
    private int maxWidth;
    private int minHeight;
    private int maxHeight;

    private Drawable trackDrawable;
    private Drawable rangeDrawable;
    private Drawable highlightDrawable;
    private Drawable edgeDrawable;
    private Bitmap edgeBitmap;
    /**
     * Package-visible so ThumbMoveRunnable can move its bounds; from Jelly Bean on it is the
     * SeekBar's own thumb.
     */
    Drawable thumbDrawable;
    private Paint paint;
    /**
     * Span length in progress units, capped at getMax() by setRange; onDraw and onTouchEvent
     * divide it by 1000 to get a fraction of the inner width.
     */
    private int range;
    /**
     * Highlight length in thousandths of the distance from the highlight start to the span end; a
     * value of 0 or less draws no highlight.
     */
    private int highlightPosition;

    /**
     * Only set below Jelly Bean, where this view is registered as its own SeekBar listener and
     * relays each callback here.
     */
    private OnSeekBarChangeListener changeListener;

    public NexRangeSeekBar(Context context) {
        super( context );
        initAttributes( context, null );
    }
    public NexRangeSeekBar(Context context, AttributeSet attrs) {
        super( context, attrs );
        initAttributes( context, attrs );
    }
    public NexRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        initAttributes( context, attrs );
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final int defaultTrackColor = Color.rgb(135, 134, 129);
        final int defaultRangeColor = Color.WHITE;
        final int defaultHighlightColor = Color.rgb(238, 90, 90);
        // Attribute indices follow ClipLayerStyleable.NexRangeSeekBar: 0 is min width, 1 min
        // height, 2 max width, 3 max height, and 4 to 6 are the track, range and highlight colors.
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, ClipLayerStyleable.NexRangeSeekBar);
        minWidth = attributeArray.getDimensionPixelSize(0, 24);
        maxWidth = attributeArray.getDimensionPixelSize(2, 48);
        minHeight = attributeArray.getDimensionPixelSize(1, 6);
        maxHeight = attributeArray.getDimensionPixelSize(3, 6);
        trackDrawable = new ColorDrawable(attributeArray.getColor(4, defaultTrackColor));
        rangeDrawable = new ColorDrawable(attributeArray.getColor(5, defaultRangeColor));
        highlightDrawable = new ColorDrawable(attributeArray.getColor(6, defaultHighlightColor));
        attributeArray.recycle();
        // edgeDrawable supplies the size and position of the end marker, and edgeBitmap is the
        // source that is cropped to show the highlighted part of that marker.
        edgeDrawable = getResources().getDrawable(R.drawable.soundtrack_mix_track1_end);
        edgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundtrack_mix_track1_end_01);
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setFilterBitmap( true );

        // getThumb() only exists from Jelly Bean; earlier platforms read android:thumb, give it
        // its intrinsic bounds at the origin, and route progress changes through this class so
        // those bounds can be moved.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            thumbDrawable = getThumb();
        } else {
            final TypedArray attributes =
                    context.obtainStyledAttributes(attrs, new int[]{android.R.attr.thumb});
            thumbDrawable = attributes.getDrawable(0);
            thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
            super.setOnSeekBarChangeListener( this );
        }
    }

    /**
     * postInvalidate lets this be called off the UI thread, unlike setRange, which uses
     * invalidate.
     */
    public final void setHighlightPosition(int position) {
        highlightPosition = position;
        postInvalidate();
    }

    public final void setRange(int progress) {
        range = Math.min(progress, getMax());
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (trackDrawable != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            trackDrawable.draw(canvas);
            if (rangeDrawable != null) {
                final int paddingLeft = -getPaddingLeft();
                final Rect thumbBounds;
                final int selectedBegin;
                if (thumbDrawable != null) {
                    thumbBounds = thumbDrawable.getBounds();
                    // Begins at the thumb's centre x minus the left padding; for example, with
                    // padding 20, thumb left 100 and width 40 the result is -20 + 100 + 20 = 100.
                    selectedBegin = paddingLeft + thumbBounds.left + thumbBounds.width()/2;
                } else {
                    selectedBegin = paddingLeft;
                    thumbBounds = new Rect();
                }
                final int w = getWidth() - getPaddingLeft() - getPaddingRight();
                // With an inner width of 800 and a range of 250, selectedEnd = 100 + 800 * 0.25 =
                // 300.
                final int selectedEnd = selectedBegin + (int) ( w * (float) range / 1000F);
                Log.d(TAG, "NexRangeSeekBar:onDraw startPos=" + getProgress() + ", mRange=" + range + ", left=" + selectedBegin + ", right=" + selectedEnd + ", width=" + w + ", " + (selectedEnd - selectedBegin) +
                        "\nthumbBounds=" + thumbBounds + ", paddingLeft=" + -getPaddingLeft() + ", half=" + thumbBounds.width() / 2 + ", left=" + thumbBounds.left);
                final Rect bounds = trackDrawable.getBounds();
                // The span uses the track's vertical bounds, so it covers the same band as the
                // track.
                rangeDrawable.setBounds(selectedBegin, bounds.top, selectedEnd, bounds.bottom);
                rangeDrawable.draw(canvas);
                final int highlightBegin = selectedBegin + thumbBounds.width()/2;
                final int highLightEnd = highlightBegin + (int) ( (selectedEnd - highlightBegin) * ( highlightPosition / 1000F));
                if (highlightPosition > 0) {
                    highlightDrawable.setBounds(selectedBegin, bounds.top, highLightEnd, bounds.bottom);
                    highlightDrawable.draw(canvas);
                }
                final int edgeWidth = edgeDrawable.getIntrinsicWidth();
                final int edgeHeight = edgeDrawable.getIntrinsicHeight();
                final int edgeLeft = selectedEnd - edgeHeight / 2;
                // Centres the edge vertically on the track band; with bounds.top 10, band height 6
                // and edge height 30, edgeTop = 10 - (15 - 3) = -2.
                final int edgeTop = bounds.top - (edgeHeight / 2 - bounds.height() / 2);
                edgeDrawable.setBounds(edgeLeft, edgeTop, edgeLeft + edgeWidth, edgeTop + edgeHeight);
                edgeDrawable.draw(canvas);
                // Once the highlight reaches the edge marker, overlay the highlighted part of the edge bitmap
                if (highLightEnd > edgeLeft + 5) {
                    // The crop width grows as the highlight passes the edge; with edgeWidth 30 and
                    // highLightEnd 15 px past edgeLeft, the width is (10 / 15) * 30 * 1.5 = 30.
                    final int lastEdgeWidth = (int) ((float) (highLightEnd - edgeLeft - 5) / (edgeWidth / 2) * edgeWidth * 1.5F);
                    Rect edgeBound = new Rect(0, 0, lastEdgeWidth, edgeHeight);
                    // Copies the left lastEdgeWidth pixels of edgeBitmap into a new bitmap, draws
                    // it over the edge marker, and recycles it, so a bitmap is allocated on each
                    // such frame.
                    Bitmap bitmap = Bitmap.createBitmap(edgeBound.width(), edgeBound.height(), edgeBitmap.getConfig());
                    Canvas c = new Canvas(bitmap);
                    c.drawBitmap(edgeBitmap, edgeBound, edgeBound, null);
                    edgeBound.offset(edgeLeft, edgeTop);
                    canvas.drawBitmap(bitmap, null, edgeBound, null);
                    bitmap.recycle();
                }
            }
            // Restored before super.onDraw, so the drawing that SeekBar itself does sees the
            // untranslated canvas and lands over these custom layers.
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = trackDrawable;
        final int thumbHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();
        int dw = 0;
        int dh = 0;
        if ( drawable != null ) {
            // ColorDrawable reports an intrinsic size of -1, so the track's width resolves to
            // minWidth (24 by default); a 40 px thumb makes dh = max(40, max(6, -1)) = 40.
            dw = Math.max( minWidth, Math.min( maxWidth, drawable.getIntrinsicWidth() ) );
            dh = Math.max( thumbHeight, Math.max( minHeight, Math.min( maxHeight, drawable.getIntrinsicHeight() ) ) );
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension( resolveSizeAndState( dw, widthMeasureSpec, 0 ),
                resolveSizeAndState( dh, heightMeasureSpec, 0 ) );
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (thumbDrawable != null) {
            final int w = getWidth() - getPaddingLeft() - getPaddingRight();
            // Places the thumb in proportion to progress; with an inner width of 800, max 1000 and
            // progress 250 it sits at x 200.
            final int bounds = (int) ((float) w * progress / getMax());
            // offsetTo changes the drawable's own bounds rect in place, keeping its size and
            // pinning its top to 0.
            thumbDrawable.getBounds().offsetTo(bounds, 0);
            Log.d(TAG, "NexRangeSeekBar:onProgressChanged bounds=" + bounds + ", width=" + w + ", progress="+progress);
        }
        if ( changeListener != null ) {
            changeListener.onProgressChanged( seekBar, progress, fromUser );
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable bg = trackDrawable;
        if ( bg != null ) {
            w -= getPaddingLeft() + getPaddingRight();
            h -= getPaddingTop() + getPaddingBottom();
            final int thumbHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();
            // The track band is at most maxHeight tall; with h 40, maxHeight 6 and a 40 px thumb,
            // inset = 17 and the track spans y 17 to 23.
            final int inBgWidth = Math.min(maxHeight, h);
            if (thumbHeight > inBgWidth) {
                final int inset = (thumbHeight - inBgWidth) / 2;
                bg.setBounds(0, inset, w, h - inset);
            } else {
                bg.setBounds(0, 0, w, h);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if ( changeListener != null ) {
            changeListener.onStartTrackingTouch( seekBar );
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if ( changeListener != null ) {
            changeListener.onStopTrackingTouch( seekBar );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (range > 0) {
            final int w = getWidth() - getPaddingLeft() - getPaddingRight();
            // Touches at or past this x are moved back to it before SeekBar sees them; with width
            // 800, range 250 and left padding 20, maxPos = 800 - 200 + 20 = 620.
            final int maxPos = w - (int) (range / 1000F * w) + getPaddingLeft();
            Log.d(TAG, "NexRangeSeekBar:onTouchEvent x=" + event.getX() + ", maxX=" + maxPos + ", width=" + w + ", position=" + getProgress());
            if (event.getX() >= maxPos) {
                event.setLocation(maxPos, event.getY());
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        // From Jelly Bean on the listener goes straight to SeekBar; before that it is kept here
        // because this view is already the registered listener.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            super.setOnSeekBarChangeListener(onSeekBarChangeListener);
        } else {
            changeListener = onSeekBarChangeListener;
        }
    }

    /**
     * Progress never passes getMax() - range, so that the range span stays on the bar.
     */
    @Override
    public synchronized void setProgress(final int progress) {
        // With max 1000 and range 250, a requested progress of 900 becomes 750.
        final int percent = progress > getMax() - range ? getMax() - range : progress;
        super.setProgress(percent);
        if (thumbDrawable != null && !DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)){
            // Posted so the thumb offset is computed on the UI thread from the current width.
            post(new ThumbMoveRunnable(this, percent));
        }
    }

    // Moves the thumb to match the progress on platforms where the thumb drawable is tracked manually
    private static final class ThumbMoveRunnable implements Runnable {
        private NexRangeSeekBar seekBar;
        private final int progress;

        ThumbMoveRunnable(NexRangeSeekBar seekBar, int progress) {
            this.seekBar = seekBar;
            this.progress = progress;
        }

        @Override
        final public void run() {
            // Uses the same proportional formula as onProgressChanged, from the progress captured
            // when the runnable was posted.
            final int bounds =
                    (int) ((float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / seekBar.getMax());
            seekBar.thumbDrawable.getBounds().offsetTo(bounds, 0);
            seekBar.postInvalidate();
        }
    }
}
