/*
 * Horizontally scrolling tab strip that builds one tab view per TabAdapter item and draws a
 * sliding white indicator under the tabs. onLayout creates a horizontal LinearLayout container
 * when it finds an adapter and no child. It clamps each tab's width between minTabWidth and
 * maxTabWidth and routes tab clicks to tabListener. setAdapter and the data observer both remove
 * the child and request layout, so the next onLayout rebuilds the tabs. draw paints a dark
 * background and lets the scroll view draw its children. It then overlays the indicator, placed
 * from currentPage, positionOffset and selectedTab, and adds fades and arrows at whichever ends
 * still hide content.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.util.DeviceUtils;

public class NexTabView extends HorizontalScrollView {
    private static final String TAG = NexTabView.class.getSimpleName();
    /**
     * The five dimensions are read once in the constructor. The width limits bound every tab,
     * tabPadding insets the indicator, and indicatorHeight and bottomMargin place it vertically.
     */
    private final int minTabWidth;
    private final int maxTabWidth;
    private final int tabPadding;
    private final int indicatorHeight;
    private final int bottomMargin;
    private TabAdapter adapter;
    /**
     * Assigned only by onLayout after it builds the tabs, and null before the first build.
     * setSelectedTab and the tab-related parts of draw are skipped while it is null.
     */
    private ViewGroup container;
    /**
     * Interpolation factor for the indicator. draw multiplies it by tab widths, so 0 leaves the
     * indicator at currentPage and 1 moves it one tab width to the right with selectedTab's width.
     */
    private float positionOffset = 1.0f;
    private int currentPage;
    private Paint paint;
    private Paint gradientPaint;
    private Bitmap arrowLeft;
    private Bitmap arrowRight;
    /**
     * Index of the tab shown as selected. It also gives the target width the indicator grows or
     * shrinks toward.
     */
    private int selectedTab;
    TabSelectionListener tabListener;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public final void onChanged() {
            // Removing the child makes getChildCount() zero, which is the condition onLayout
            // checks before rebuilding the tabs from the adapter.
            removeAllViewsInLayout();
            requestLayout();
        }
    };

    public NexTabView(Context context) {
        this(context, null);
    }

    public NexTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NexTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Styleable indexes 0 to 4 are read in this order. Each one falls back to a dp default
        // converted to pixels by DeviceUtils.dpToPx.
        TypedArray a = context.obtainStyledAttributes(attrs, ClipLayerStyleable.NexTabView);
        minTabWidth = a.getDimensionPixelSize(0, (int)DeviceUtils.dpToPx(getResources(), 112f));
        maxTabWidth = a.getDimensionPixelSize(1, (int)DeviceUtils.dpToPx(getResources(), 230f));
        tabPadding = a.getDimensionPixelSize(2, (int)DeviceUtils.dpToPx(getResources(), 12f));
        indicatorHeight = a.getDimensionPixelSize(3, (int)DeviceUtils.dpToPx(getResources(), 1.33f));
        bottomMargin = a.getDimensionPixelSize(4, (int)DeviceUtils.dpToPx(getResources(), 10f));
        // A TypedArray must be recycled once the last value has been read.
        a.recycle();

        setHorizontalScrollBarEnabled(false);
        setSmoothScrollingEnabled(true);
        setHorizontalFadingEdgeEnabled(true);
        // Fading edges 80 px long soften both ends of the scrolled content.
        setFadingEdgeLength(80);

        paint = new Paint();
        paint.setColor(0x80ffffff);
        paint.setAntiAlias(true);
        paint.setDither(false);

        gradientPaint = new Paint(paint);

        // Both arrow bitmaps are decoded once here and drawn by draw at the scrollable ends.
        arrowLeft = BitmapFactory.decodeResource(getResources(), R.drawable.camera_roll_category_arrow_left);
        arrowRight = BitmapFactory.decodeResource(getResources(), R.drawable.camera_roll_category_arrow_right);
    }

    public final void setSelectedTab(int pos) {
        // Before the first layout builds the container, the call is ignored completely, including
        // the update of selectedTab.
        if (container != null) {
            View c = container.getChildAt(pos);
            if (c != null) {
                c.setSelected(true);
                // The scroll target centres the tab. For example, a tab at left 300 and width 200
                // in a 400-wide view gives 300 - 200 + 100 = 200, which puts the tab's centre at
                // 400 in a visible range of 200 to 600.
                int cx = c.getLeft() - (getWidth() / 2);
                cx += (c.getWidth() / 2);
                smoothScrollTo(cx, 0);
            }

            // The old tab is deselected only when the index changes. If pos has no child,
            // selectedTab still moves to pos.
            if (selectedTab != pos) {
                c = container.getChildAt(selectedTab);
                if (c != null) {
                    c.setSelected(false);
                }

                selectedTab = pos;
            }
        }
    }

    /**
     * Stores the inputs for the indicator's interpolation and requests a redraw so that draw uses
     * them.
     */
    public final void setScrollOffset(int position, float offset) {
        this.currentPage = position;
        this.positionOffset = offset;
        invalidate();
    }

    public final void setAdapter(TabAdapter adapter) {
        // Clearing the child forces onLayout to rebuild the tabs from the new adapter.
        removeAllViewsInLayout();

        // Unregistering from the old adapter stops its data changes from clearing this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
        if (adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        requestLayout();
    }

    public final void setOnTabSelectedListener(TabSelectionListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void draw(Canvas canvas) {
        int left = getScrollX();
        int right = left + getWidth();

        // A 2-pixel vertical gradient from transparent to black forms the top edge. It is drawn
        // from scrollX, so it stays fixed on screen while the content scrolls.
        gradientPaint.setShader(new LinearGradient(0, 0, 0, 2, Color.TRANSPARENT, Color.BLACK,
                Shader.TileMode.CLAMP));
        canvas.drawRect(new Rect(left, 0, right, 2), gradientPaint);

        // A translucent black body follows, then a faint white line near y 2, both spanning the
        // visible width only.
        paint.setColor(Color.argb(215, 0, 0, 0));
        canvas.drawRect(new Rect(left, 2, right, getHeight()), paint);

        paint.setColor(Color.argb(40, 255, 255, 255));
        canvas.drawLine(left, 2, right, 3, paint);

        // Children are drawn above the background but below the indicator and the edge fades.
        super.draw(canvas);

        if (adapter != null && adapter.getCount() > 0 && container != null) {
            // The indicator sits bottomMargin plus 6 px above the bottom edge.
            int y = getHeight() - bottomMargin - 6;
            int indX = tabPadding;

            // Both widths are clamped the same way as in onLayout, so the indicator matches the
            // laid-out tab widths.
            int curWidth = Math.max(Math.min(adapter.getTabWidth(currentPage), maxTabWidth),
                    minTabWidth);
            int nextWidth = Math.max(Math.min(adapter.getTabWidth(selectedTab), maxTabWidth),
                    minTabWidth);

            // Example: curWidth 150, nextWidth 200, offset 0.5 and tabPadding 12 with the tab at
            // left 0 give widthDelta 25, indX 12 + 75 = 87, and a right edge of 150 + 87 + 25 - 24
            // = 238.
            int widthDelta = (int) ((nextWidth - curWidth) * positionOffset);
            indX += (int) (curWidth * positionOffset);

            // currentPage must index an existing tab, because its left edge is read with no null
            // check.
            View indicatorStart = container.getChildAt(currentPage);
            indX += indicatorStart.getLeft();

            paint.setColor(Color.WHITE);
            // Twice tabPadding is subtracted because indX already includes one padding, so the bar
            // is inset by tabPadding on each side.
            canvas.drawRect(new Rect(indX, y, curWidth + indX + widthDelta - (tabPadding << 1), y + indicatorHeight), paint);
        }

        if (container != null) {
            // The left fade and arrow appear only after the view has scrolled away from the start.
            if (getScrollX() > 0) {
                int arrowWidth = arrowLeft.getWidth();
                // The fade spans four arrow widths.
                int width = arrowWidth << 2;

                gradientPaint.setShader(new LinearGradient(getScrollX() + width, 0, getScrollX(), 0,
                        Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
                // The same translucent gradient is drawn three times to build up its opacity.
                for (int i = 0; i < 3; i++) {
                    canvas.drawRect(new Rect(getScrollX(), 2, getScrollX() + width,
                            getHeight()), gradientPaint);
                }
                // The left arrow is drawn at the top, one arrow width in from the visible left
                // edge.
                canvas.drawBitmap(arrowLeft, getScrollX() + arrowLeft.getWidth(), 0, null);
            }

            // The right fade appears only while the content extends past the visible right edge.
            if (getScrollX() + getWidth() < container.getWidth()) {
                int arrowWidth = arrowRight.getWidth();
                int width = arrowWidth << 2;

                gradientPaint.setShader(new LinearGradient(getScrollX() + getWidth() - width, 0,
                        getScrollX() + getWidth(), 0,
                        Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
                for (int i = 0; i < 3; i++) {
                    canvas.drawRect(new Rect(getScrollX() + getWidth() - width, 2,
                            getScrollX() + getWidth(), getHeight()), gradientPaint);
                }
                // The right arrow starts two arrow widths from the right edge, so its right side
                // sits one width inside, mirroring the left arrow.
                canvas.drawBitmap(arrowRight, getScrollX() + getWidth() - (arrowWidth << 1), 0, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container is added after super.onLayout has run, so it is sized in a later layout
        // pass that addView requests.
        super.onLayout(changed, l, t, r, b);

        // Tabs are built once for each adapter or data change; an existing child means the tabs
        // are current.
        if (adapter != null && getChildCount() == 0) {
            LinearLayout root = new LinearLayout(getContext());
            root.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setOrientation(LinearLayout.HORIZONTAL);
            addView(root);

            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                final int tabIndex = i;
                // convertView is always null, so a new view is requested for every tab.
                View view = adapter.getView(i, null, NexTabView.this);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tabListener != null) {
                            tabListener.onTabSelected(tabIndex);
                        }
                    }
                });

                // The selected state is restored on each rebuild from selectedTab.
                if (i == selectedTab) {
                    view.setSelected(true);
                }

                // With minTabWidth 224 and maxTabWidth 460, a requested 100 becomes 224, 300 stays
                // 300, and 600 becomes 460.
                int width = adapter.getTabWidth(i);
                if (width < minTabWidth) {
                    width = minTabWidth;
                } else if (width > maxTabWidth) {
                    width = maxTabWidth;
                }

                root.addView(view, new FrameLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Set only after all tabs are added, which enables the indicator and fades in draw.
            container = root;
        }
    }
}
