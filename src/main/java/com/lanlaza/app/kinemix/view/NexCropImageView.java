/*
 * An ImageView that, before drawing its normal content, paints a strip of a bitmap given in XML,
 * stretched to fill the view. The strip's height is the bitmap height scaled by the view's share
 * of the screen height. The crop attribute picks whether the strip is taken from the top or the
 * bottom of the bitmap. Only the XML constructors read attributes; the one-argument constructor
 * leaves no bitmap, so only the ImageView content is drawn.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.ClipLayerStyleable;

public class NexCropImageView extends ImageView {
    private static final String TAG;
    private Bitmap bitmap;
    /**
     * START takes the strip from the top of the bitmap; END takes it from the bottom.
     */
    private Edge cropType = Edge.START;

    public NexCropImageView(Context context) {
        super(context);
    }

    public NexCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public NexCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    static {
        TAG = NexCropImageView.class.getSimpleName();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ClipLayerStyleable.NexCropImageView);
        // Any value other than "end" in some letter case, including a missing value, keeps START.
        String cropEdge = typedArray.getString(0);
        if ("end".equalsIgnoreCase(cropEdge)) {
            this.cropType = Edge.END;
        }
        Drawable drawable = typedArray.getDrawable(1);
        if (drawable != null) {
            // The drawable must be a BitmapDrawable, or the cast throws.
            this.bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        typedArray.recycle();
        Log.d(TAG, "cropType=" + cropEdge);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            int cWidth = getWidth();
            int cHeight = getHeight();
            int fWidth = this.bitmap.getWidth();
            int fHeight = this.bitmap.getHeight();
            // Example: a view 300 px tall on a 1920 px screen gives 0.15625, so a 1920 px bitmap
            // yields headHeight 300 and the strip maps 1:1 vertically.
            float stretchRatio = ((float) cHeight) / getResources().getDisplayMetrics().heightPixels;
            int headHeight = (int) (fHeight * stretchRatio);
            if (this.cropType == Edge.START) {
                canvas.drawBitmap(this.bitmap, new Rect(0, 0, fWidth, headHeight), new Rect(0, 0, cWidth, cHeight), null);
            } else {
                // Takes the bottom strip, rows fHeight-headHeight through fHeight.
                canvas.drawBitmap(this.bitmap, new Rect(0, fHeight - headHeight, fWidth, fHeight), new Rect(0, 0, cWidth, cHeight), null);
            }
        }
        // Called last, so the ImageView's own drawable is painted over the strip.
        super.onDraw(canvas);
    }
}
