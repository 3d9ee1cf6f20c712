/*
 * Paints a single solid color across the whole view after the normal image drawing, so the image
 * is tinted or covered by that color; the color comes from the first styled attribute when the
 * view is inflated with attributes.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanlaza.app.kinemix.ClipLayerStyleable;

public class NexMaskImageView extends ImageView {
    @SuppressWarnings("unused")
    private final static String TAG = NexMaskImageView.class.getSimpleName();

    /**
     * Zero means no overlay is drawn; it stays zero for the one-argument constructor and when the
     * attribute is absent, since getColor falls back to 0.
     */
    private int maskColor = 0;

    public NexMaskImageView(Context context) {
        super( context );
    }
    public NexMaskImageView(Context context, AttributeSet attrs) {
        super( context, attrs );
        initAttributes( context, attrs );
    }
    public NexMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        initAttributes( context, attrs );
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, ClipLayerStyleable.NexMaskImageView);
        maskColor = attributeArray.getColor(0, 0);
        attributeArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskColor != 0) {
            canvas.drawColor(maskColor);
        }
    }
}
