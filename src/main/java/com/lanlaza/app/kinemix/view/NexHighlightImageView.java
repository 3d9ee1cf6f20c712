/*
 * An ImageView that can draw vertical bars over its image along the left and right edges, in a
 * chosen colour and with a thickness that grows with a progress value. The full thickness comes
 * from an XML dimension and defaults to 4 dp. Setters only store values and do not request a
 * redraw, so the caller must invalidate the view to see a change.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.app.kinemix.util.SourceColor;

public class NexHighlightImageView extends ImageView {
    private static final String TAG;
    private int highlightColor;
    /**
     * Multiplies strokeWidth; at 0 or below nothing is drawn, and at 1 the bars have the full
     * width.
     */
    private float highlightProgress;
    private Paint paint;
    private int strokeWidth;

    public NexHighlightImageView(Context context) {
        this(context, null);
    }

    public NexHighlightImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NexHighlightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, ClipLayerStyleable.NexStrokeView, 0, 0);
        this.strokeWidth = typedArray.getDimensionPixelSize(0, (int) DeviceUtils.dpToPx(res, 4.0f));
        typedArray.recycle();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // Replaced by highlightColor before each highlight is drawn.
        this.paint.setColor(SourceColor.SOURCE_1.getColor());
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
    }

    static {
        TAG = NexHighlightImageView.class.getSimpleName();
    }

    /**
     * Full-progress bar width in pixels.
     */
    public final int getStrokeWidth() {
        return this.strokeWidth;
    }

    public final void setHighlightProgress(float progress) {
        this.highlightProgress = progress;
    }

    public final void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public final void clearHighlight() {
        this.highlightProgress = 0.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.highlightProgress > 0.0f) {
            this.paint.setColor(this.highlightColor);
            // Example: strokeWidth 12 px and progress 0.5 give 6 px lines. Each stroke is centred
            // on x=0 or x=getWidth(), so about half of it lies outside the view.
            this.paint.setStrokeWidth(this.strokeWidth * this.highlightProgress);
            canvas.drawLine(0.0f, 0.0f, 0.0f, getHeight(), this.paint);
            canvas.drawLine(getWidth(), 0.0f, getWidth(), getHeight(), this.paint);
        }
    }
}
