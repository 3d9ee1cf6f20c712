/*
 * Shows a bitmap cut into a diamond with a white outline, and animates the view shrinking while
 * pressed and growing back after release. setImageBitmap builds one masked copy for each bitmap it
 * gets and recycles the previous copy. dispatchTouchEvent sets the pressed flag, and onDraw steps
 * scale toward 0.9 or 1.0, posting another invalidate each frame until it reaches that limit. When
 * the view is highlighted and an overlay drawable came from the attributes, the overlay is drawn
 * in place of the image.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.ClipLayerStyleable;

public class NexRhombusImageView extends ImageView {
    @SuppressWarnings("unused")
    private final static String TAG = NexRhombusImageView.class.getSimpleName();

    private boolean highlighted;
    private int strokeWidth;
    /**
     * Owned by this view; it is recycled and replaced on the next setImageBitmap call.
     */
    private Bitmap maskedBitmap;
    private Drawable overlayDrawable;
    private boolean pressed;
    /**
     * Current draw scale, kept between 0.9 and 1.0 by onDraw.
     */
    private float scale = 1.0f;

    public NexRhombusImageView(final Context context) {
        this(context, null);
    }

    public NexRhombusImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NexRhombusImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.soundtrack_selection_stroke);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ClipLayerStyleable.NexRhombusImageView, 0, 0);
        // Any exception from reading the drawable is printed and overlayDrawable stays null, which
        // turns off the highlight overlay.
        try {
            overlayDrawable = a.getDrawable(0);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            a.recycle();
        }
    }

    @SuppressWarnings("unused")
    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
        postInvalidate();
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    // Release snaps the scale to 0.9 so onDraw grows it back, which shows a shrink
                    // even on a quick tap.
                    scale = 0.9f;
                    pressed = false;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                pressed = false;
                postInvalidate();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (pressed) {
            // Within the 0.9 to 1.0 range, 1 - scale never exceeds 0.1, so each step is 0.01 and a
            // full shrink or regrow takes about ten frames.
            float speed = Math.max(1.0f - scale, 0.1f) / 10f;
            scale -= speed;
            if (scale < 0.9f) {
                scale = 0.9f;
            } else {
                postInvalidate();
            }
        } else {
            float speed = Math.max(1.0f - scale, 0.1f) / 10f;
            scale += speed;
            if (scale > 1.0f) {
                scale = 1.0f;
            } else {
                postInvalidate();
            }
        }
        // Scales around the view centre before either branch draws, so the overlay and the image
        // animate the same way.
        canvas.scale(scale, scale, getWidth() / 2.0f, getHeight() / 2.0f);
        if (highlighted && overlayDrawable != null) {
            overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
            overlayDrawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        if (maskedBitmap != null && !maskedBitmap.isRecycled()) {
            maskedBitmap.recycle();
            maskedBitmap = null;
        }
        if (bmp != null) {
            final int padding = getResources().getDimensionPixelSize(R.dimen.padding) / 2;
            final int srcWidth = bmp.getWidth();
            final int srcHeight = bmp.getHeight();
            // Same size and config as the source, so the diamond is cut in source pixels, not view
            // pixels.
            maskedBitmap = Bitmap.createBitmap(srcWidth, srcHeight, bmp.getConfig());
            final Canvas c = new Canvas(maskedBitmap);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.GRAY);
            final Path path = new Path();
            // Corners sit on the edge midpoints, inset by padding; a 200x200 bitmap with padding
            // 10 gives (100,10), (190,100), (100,190) and (10,100).
            path.moveTo(srcWidth / 2, padding);
            path.lineTo(srcWidth - padding, srcHeight / 2);
            path.lineTo(srcWidth / 2, srcHeight - padding);
            path.lineTo(padding, srcHeight / 2);
            path.lineTo(srcWidth / 2, padding);
            c.drawPath(path, paint);
            // SRC_IN keeps bitmap pixels only where the gray diamond was painted; the bitmap is
            // also scaled into the inset rect.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(bmp, null, new Rect(padding, padding, srcWidth - padding, srcHeight - padding), paint);
            // The outline is stroked after the mask so it lies over the image edge.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            c.drawPath(path, paint);
        }

        // A null bmp clears the image, because maskedBitmap has just been set to null.
        super.setImageBitmap(maskedBitmap);
    }
}
