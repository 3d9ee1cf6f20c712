/*
 * A TextView that draws a thin shadow band across its top on every draw. When a progress value is
 * above zero, it also draws a border on the left, right and bottom edges, with a thickness that
 * scales with that progress. The full thickness is an XML dimension with a 4 dp default, and the
 * shadow band is half of it. The colour and progress setters only store values; a redraw must be
 * requested separately.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.app.kinemix.util.SourceColor;

public class NexHighlightTextView extends TextView {
    private static final String TAG;
    private int highlightColor;
    private float highlightProgress;
    private Paint paint;
    private Drawable shadowDrawable;
    private int strokeWidth;

    public NexHighlightTextView(Context context) {
        this(context, null);
    }

    public NexHighlightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NexHighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, ClipLayerStyleable.NexStrokeView, 0, 0);
        this.strokeWidth = typedArray.getDimensionPixelSize(0, (int) DeviceUtils.dpToPx(res, 4.0f));
        typedArray.recycle();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(SourceColor.SOURCE_1.getColor());
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        // Its bounds are set on every draw, so a change in view size is followed.
        this.shadowDrawable = getResources().getDrawable(R.drawable.shape_shadow_top);
    }

    static {
        TAG = NexHighlightTextView.class.getSimpleName();
    }

    public final void clearHighlight() {
        this.highlightProgress = 0.0f;
    }

    public final void setHighlightProgress(float progress) {
        this.highlightProgress = progress;
    }

    /**
     * Overrides TextView's own setter without calling super, so this value colours only the
     * border, not the text selection highlight.
     */
    @Override
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Example: strokeWidth 8 px gives a band 4 px tall across the full width, drawn even when
        // no highlight is active.
        this.shadowDrawable.setBounds(0, 0, w, this.strokeWidth / 2);
        this.shadowDrawable.draw(canvas);
        if (this.highlightProgress > 0.0f) {
            this.paint.setColor(this.highlightColor);
            this.paint.setStrokeWidth(this.strokeWidth * this.highlightProgress);
            canvas.drawLine(0.0f, 0.0f, 0.0f, h, this.paint);
            canvas.drawLine(w, 0.0f, w, h, this.paint);
            // Bottom edge; no top line is drawn, so the top has only the shadow band.
            canvas.drawLine(0.0f, h, w, h, this.paint);
        }
    }
}
