/*
 * A row indicator that draws up to 16 identical marker bitmaps centred in the view, plus one
 * selected-marker bitmap that slides between them. onDraw lays out the row and records each
 * marker's top-left point. setCurrentItem uses those points to compute a pixel offset and animates
 * animOffset toward it over 200 ms through NexIndicatorEvaluator, which redraws on each step;
 * NexIndicatorAnimListener clears the animator when the animation ends. Because the points come
 * from drawing, setCurrentItem moves nothing until the view has been drawn at least once.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.util.DeviceUtils;

public class NexIndicator extends View {
    private static final String TAG;
    /**
     * Package-visible so NexIndicatorAnimListener can clear it; null when no animation is in
     * progress.
     */
    Animator animator;
    /**
     * Horizontal pixel shift of the selected marker from the first marker; NexIndicatorEvaluator
     * writes it on each frame.
     */
    int animOffset;
    private Bitmap normalBitmap;
    private Paint paint;
    /**
     * Top-left corner of each marker as last drawn, filled by onDraw; 16 slots match the cap in
     * setItemCount.
     */
    private Point[] points;
    private Bitmap selectedBitmap;

    private final int itemWidth;
    private final int itemHeight;
    private final int itemSpacing;
    private final int selectedWidth;
    private final int selectedHeight;

    private int itemCount;
    private int currentItem;

    public NexIndicator(Context context) {
        this(context, null);
    }

    public NexIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NexIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One item at position 0 until setItemCount and setCurrentItem are called.
        itemCount = 1;
        currentItem = 0;
        points = new Point[16];
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ClipLayerStyleable.NexIndicator);
        Resources resources = getResources();
        // The five sizes come from XML styleable indexes 0 to 4, and each has a dp default
        // converted to pixels.
        this.itemWidth = typedArray.getDimensionPixelSize(0, (int) DeviceUtils.dpToPx(resources, 4.0f));
        this.itemHeight = typedArray.getDimensionPixelSize(1, (int) DeviceUtils.dpToPx(resources, 14.7f));
        this.itemSpacing = typedArray.getDimensionPixelSize(2, (int) DeviceUtils.dpToPx(resources, 10.0f));
        this.selectedWidth = typedArray.getDimensionPixelSize(3, (int) DeviceUtils.dpToPx(resources, 14.7f));
        this.selectedHeight = typedArray.getDimensionPixelSize(4, (int) DeviceUtils.dpToPx(resources, 14.7f));
        typedArray.recycle();
        this.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mix_frame_navi_normal);
        this.selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mix_frame_navi_focuse);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
    }

    static {
        TAG = NexIndicator.class.getSimpleName();
    }

    public final int getCurrentItem() {
        return this.currentItem;
    }

    /**
     * The position is clamped to 0..itemCount-1, and to 0 when there are no items.
     */
    public final void setCurrentItem(int itemPosition) {
        this.currentItem = itemPosition;
        if (this.currentItem < 0) {
            this.currentItem = 0;
        } else if (this.currentItem > this.itemCount - 1) {
            this.currentItem = Math.max(this.itemCount - 1, 0);
        }
        if (this.points[this.currentItem] != null) {
            // The target shift is this marker's distance from the first, plus half a marker width
            // for any marker but the first, minus the current shift, so the animation runs from
            // where the selected marker is now. Example: itemWidth 4, spacing 10, moving from item
            // 0 with animOffset 0 to item 2 gives 28 + 2 - 0 = 30.
            int offset = (this.points[this.currentItem].x - this.points[0].x) - this.animOffset;
            if (this.currentItem > 0) {
                offset += this.itemWidth / 2;
            }
            if (offset != 0) {
                if (this.animator != null) {
                    // The running animation is cancelled first, so the new one starts from the
                    // current animOffset and does not compete with it.
                    this.animator.cancel();
                    this.animator = null;
                }
                ValueAnimator valueAnimator = ValueAnimator.ofObject(new NexIndicatorEvaluator(this), Integer.valueOf(this.animOffset), Integer.valueOf(this.animOffset + offset));
                valueAnimator.addListener(new NexIndicatorAnimListener(this));
                valueAnimator.setDuration(200);
                valueAnimator.start();
                this.animator = valueAnimator;
            }
            Log.d(TAG, "NexIndicator:setCurrentItem position=" + itemPosition + ", confirm=" + this.currentItem);
        }
    }

    public final void setItemCount(int itemCount) {
        // Larger counts are capped at 16, the size of points; currentItem is re-clamped only on
        // the next setCurrentItem call.
        this.itemCount = Math.min(itemCount, 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row's left edge centres its total width, which is count*(itemWidth+itemSpacing)
        // minus one spacing. Example: width 200, itemWidth 4, spacing 10 and 3 items give 32 px
        // and x=84, so the markers start at 84, 98 and 112.
        int x = (getWidth() / 2) - ((((this.itemWidth + this.itemSpacing) * this.itemCount) - this.itemSpacing) / 2);
        // Each marker's top edge sits at mid-height.
        int y = getHeight() / 2;
        for (int idx = 0; idx < this.itemCount; idx++) {
            canvas.drawBitmap(this.normalBitmap, null, new Rect(x, y, this.itemWidth + x, this.itemHeight + y), this.paint);
            this.points[idx] = new Point(x, y);
            x += this.itemSpacing + this.itemWidth;
        }
        if (this.points[0] != null) {
            // The selected bitmap is centred on the first marker's left edge and then shifted by
            // animOffset.
            x = (this.points[0].x - (this.selectedWidth / 2)) + this.animOffset;
            y = this.points[0].y;
            canvas.drawBitmap(this.selectedBitmap, null, new Rect(x, y, this.selectedWidth + x, this.selectedHeight + y), this.paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int minSize = widthSize <= heightSize ? widthSize : heightSize;
        // Both dimensions get the smaller of the two offered sizes and keep their own modes, so an
        // offer of 300x50 becomes 50x50.
        super.onMeasure(MeasureSpec.makeMeasureSpec(minSize, widthMode), MeasureSpec.makeMeasureSpec(minSize, heightMode));
    }
}
