/*
 * Lays out adapter views side by side at a fixed itemSpacing step from one shared scroll offset,
 * keeps one item centred, recycles views that leave the screen and tilts the side items by a
 * pinch-driven scale. Touches pass through dispatchTouchEvent and onTouchEvent to the scale
 * detector or the gesture detector. Those detectors move scrollOffset through offset() or
 * GalleryScroller and request a layout, and onLayout then drops, refills and places the children
 * and picks the centre item. Scroll-state changes go to a listener, and the idle state is reported
 * through a delayed handler message 100 ms after movement ends. Tapping the centre item opens a
 * window over its bounds that plays video with MediaPlayer until it completes or is released.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lanlaza.app.common.async.ListItem;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.model.Frame;
import com.lanlaza.app.kinemix.model.MediaInfo;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.util.LinkedList;

/**
 * touchState values as the code uses them: 0 idle, 1 pressed, 2 horizontal scroll, 3 vertical drag
 * of the centre item, 4 pinch, which lasts until the scale-back animation ends. scrollState
 * values: 0 idle, 1 scrolling, 2 flinging.
 */
public class NexGallery extends AdapterView<Adapter> {
    static final String TAG = NexGallery.class.getSimpleName();

    /**
     * The only message the handler acts on. It is always sent with a 100 ms delay and removed
     * whenever movement resumes, so the idle report fires only after things have stayed still.
     */
    private static final int SCROLL_MSG = 0;

    /**
     * Holds views detached by removeNonVisibleChilds. They are added at the tail and taken from
     * the head by pollRecycledView, then passed to adapter.getView as the view to reuse.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    /**
     * 아이템 최기 길이
     */
    int itemWidth;
    /**
     * 아이템 간격
     */
    protected int itemSpacing;
    /**
     * 현재 스케일 값.
     */
    float scaleFactor = 1.0F;
    /**
     * 갤러리 아이템을 관리
     */
    Adapter adapter;
    /**
     * 스크롤 관리.
     */
    final GalleryScroller scroller = new GalleryScroller(NexGallery.this);
    /**
     * 제스쳐 디덱터.
     */
    private GestureDetector gestureDetector;
    /**
     * onTouchEvent consults this detector before gestureDetector. During a pinch, and on the event
     * that ends it, the gesture detector never sees the event.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * 선택 리스너.
     */
    private ListItem selectListener;
    /**
     * 그리기 리스너.
     */
    private ListItem drawListener;
    /**
     * 터치 상태
     */
    int touchState = 0;
    /**
     * 스크롤 시작시 화면 내 포지션.
     */
    int scrollOrigin;
    /**
     * down 시 pointer 위치.
     */
    float downX, downY;
    /**
     * 스크롤 상태
     */
    int scrollState = 0;
    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the view. It
     * only handles SCROLL_MSG, which resets scrollState to 0.
     */
    final Handler handler;

    /**
     * Obtained lazily on the first dispatched event and recycled on ACTION_UP.
     */
    private VelocityTracker velocityTracker;
    /**
     * Horizontal velocity in pixels per millisecond from the latest ACTION_MOVE. Only the pinch
     * callback reports it.
     */
    float velocityX;
    /**
     * 화면 내 첫 아이템 위치.
     */
    protected int firstItemIndex;
    /**
     * 화면에 표시된 마지막 아이템 위치.
     */
    private int lastFilledIndex;
    /**
     * 최기 레이아웃 표시 여부.
     */
    private boolean firstLayout = true;
    /**
     * 스크롤 오프스.
     */
    int scrollOffset = -1;
    /**
     * 데이터 변경.
     */
    boolean dataChanged;
    /**
     * 현재 중심에 있어 아이템.
     */
    protected int centerItem = 0;
    /**
     * 아이템 스크롤시 스크롤 상태 리스너.
     */
    protected GalleryScrollCallback stateListener;
    /**
     * 선택된 아이템 위치.
     */
    private int selectedItem = 0;
    /**
     * Set by showVideoOverlay and cleared by releaseOverlay.
     */
    boolean overlayShown;
    /**
     * Set in onDown when that touch closed an open overlay, so the same tap cannot reopen it in
     * onSingleTapConfirmed or onDoubleTap. It is cleared once the touch turns into a scroll or a
     * drag.
     */
    boolean overlayWasShown;
    /**
     * Root view of the overlay window added through windowManager. releaseOverlay removes it.
     */
    private ViewGroup overlayLayout;
    /**
     * Assigned only after playback has started. Setting it to null in releaseOverlay is also what
     * ends the polling thread's loop.
     */
    MediaPlayer videoPlayer;
    Thread playbackThread;
    private WindowManager windowManager;
    /**
     * The height spec from the last onMeasure. addChildInLayout reuses it to measure children that
     * are added during onLayout.
     */
    private int heightMeasureSpec;
    protected GalleryScrollListener scaleListener;
    /**
     * Span at the previous scale event, so each onScale call reports only the change since then.
     */
    float lastSpan;
    /**
     * When set, supplies the overlay bounds and gates the single-tap overlay through
     * hasPendingLayout.
     */
    protected GalleryItemCallback overlayProvider;
    /**
     * Decides, child by child, the result of getChildStaticTransformation.
     */
    private ViewFilter transformListener;
    protected ItemViewBinder doubleTapListener;
    protected ItemViewListener dragListener;

    public NexGallery(Context context) {
        this(context, null);
    }

    public NexGallery(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public NexGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();

        // Attributes are read by index: 0 is the item width (default 179 dp) and 1 is the item
        // spacing (default 56 dp). Because the spacing is smaller than the width, neighbouring
        // items overlap.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ClipLayerStyleable.NexGallery, 0, 0);

        itemWidth = a.getDimensionPixelSize(0, (int) DeviceUtils.dpToPx(res, 179));
        itemSpacing = a.getDimensionPixelSize(1, (int) DeviceUtils.dpToPx(res, 56));

        a.recycle();

        // Drawing is kept on, and custom child order and static transformations are enabled, so
        // that getChildDrawingOrder and getChildStaticTransformation are called.
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(true);
        setStaticTransformationsEnabled(true);

        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SCROLL_MSG:
                        // The listener is notified only when the state actually changes from
                        // non-idle to idle.
                        if (scrollState != 0) {
                            scrollState = 0;
                            if (stateListener != null) {
                                stateListener.onScrolledTo(scrollState);
                            }
                        }

                        return true;

                }

                return false;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Uses addViewInLayout so that adding a child during onLayout does not request another layout.
     * The child is then measured right away so onLayout can read its measured size.
     */
    private void addChildInLayout(View childView, int index) {
        ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();

        if (layoutParams == null) {
            // Default params are wrap-content width and match-parent height.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        addViewInLayout(childView, index, layoutParams, true);

        int paddings = getPaddingTop() + getPaddingBottom();

        // Height is measured against this view's saved height spec minus its vertical padding.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, paddings, layoutParams.height);

        int childWidthSpec;

        // Width is exact only when the params give a positive pixel width. Otherwise it is
        // UNSPECIFIED and the child chooses its own width.
        if (layoutParams.width > 0) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        childView.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 스크린 엣지가 넘어선 아이템들은 레이아웃 제거하고 재사용을 위해 보관
     *
     * @param dx 스크롤 오프셋
     */
    private void removeNonVisibleChilds(int dx) {

        int childCount = getChildCount();

        // 화면 좌측에서 벗어난 아이템 처리.
        if (childCount > 1) {

            View childView = getChildAt(0);

            // A child goes only when its right edge, after the shift dx plus one itemWidth of
            // margin, is still left of 0. Example: itemWidth 200, right -150, dx -100 gives -50,
            // so it is removed.
            while (childView != null && childView.getRight() + itemWidth + dx < 0) {

                removeViewInLayout(childView);

                childCount--;

                recycledViews.addLast(childView);

                // Moves the first index forward so that child 0 still matches firstItemIndex.
                firstItemIndex++;

                if (childCount > 1) {
                    childView = getChildAt(0);
                } else {
                    childView = null;
                }
            }

        }

        // 화면 우측에서 벗어난 아이템 처리.
        if (childCount > 1) {

            View childView = getChildAt(childCount - 1);

            // Mirror of the left test: the left edge minus one itemWidth, after the shift, lies
            // past the view's width.
            while (childView != null && childView.getLeft() - itemWidth + dx > getWidth()) {

                removeViewInLayout(childView);

                childCount--;

                recycledViews.addLast(childView);

                lastFilledIndex--;

                if (childCount > 1) {
                    childView = getChildAt(childCount - 1);
                } else {
                    childView = null;
                }
            }
        }

        Log.d(TAG, "NexGallery:removeNonVisibleChilds childCount=" + childCount);
    }

    /**
     * Add view to left position.
     */
    private void fillLeftList(int dx) {
        // Starts from the left edge of child 0 before the shift and steps back one itemSpacing per
        // added item. It stops once the edge passes -itemWidth or adapter index 0 has been added.
        View rightView = getChildAt(0);

        int startEdge = rightView != null ? rightView.getLeft() : 0;

        Log.d(TAG, "fillLeftList edge=" + startEdge + ", offset=" + dx);

        int spacing = this.itemSpacing;

        // Add views to left position.
        while (startEdge + dx > -this.itemWidth && firstItemIndex > 0) {
            firstItemIndex--;
            View childView = adapter.getView(firstItemIndex, pollRecycledView(), this);
            // Inserting at index 0 keeps the children in adapter order.
            addChildInLayout(childView, 0);
            startEdge -= spacing;

            Log.d(TAG, "fillLeftList leftItemPosition=" + firstItemIndex);
        }
    }

    /**
     * Add view to right position.
     */
    private void fillRightList(int dx) {
        // Starts from the right edge of the last child and adds items until the shifted edge
        // reaches width plus itemWidth or the last adapter item. Nothing is added when the adapter
        // is empty.
        View leftView = getChildAt(getChildCount() - 1);

        int endEdge = leftView != null ? leftView.getRight() : 0;

        Log.d(TAG, "fillRightList edge=" + endEdge + ", offset=" + dx);

        int spacing = this.itemSpacing;

        while (endEdge + dx < getWidth() + this.itemWidth && lastFilledIndex < adapter.getCount() - 1) {
            lastFilledIndex++;

            // On the first fill after a reset, both indices are -1, and the first item added sets
            // firstItemIndex.
            if (firstItemIndex < 0) {
                firstItemIndex = lastFilledIndex;
            }

            View childView = adapter.getView(lastFilledIndex, pollRecycledView(), this);
            // An index of -1 appends the view at the end.
            addChildInLayout(childView, -1);
            endEdge += spacing;

            Log.d(TAG, "fillRightList rightItemPosition=" + lastFilledIndex + ", edge=" + endEdge);
        }

    }

    private View pollRecycledView() {
        if (recycledViews.size() != 0) {
            return recycledViews.removeFirst();
        } else {
            return null;
        }
    }

    /**
     * 스크롤 중심 위치를 조절.
     */
    void adjustChildPosition() {
        // Does nothing while GalleryScroller is still running, because the snap is only applied
        // once motion has stopped.
        if (scroller.isFinished()) {
            View child = getChildAt(centerItem);

            if (child != null) {
                // Left edge that the centred item should have.
                int centerX = getWidth() / 2 - itemWidth / 2;

                int distance = centerX - child.getLeft();

                Log.d(TAG, "### adjustChildPosition centerX=" + centerX + ", distance=" + distance + ", child.left=" + child.getLeft() + ", centerItem=" + centerItem + "/" + getChildCount() + ", " + itemSpacing);

                // A distance of 0 or exactly one itemSpacing starts no scroll. In that case, if a
                // scroll state is active, only the idle message is rescheduled.
                if (distance != 0 && Math.abs(distance) != this.itemSpacing) {
                    downX = centerX;
                    // scrollOrigin is set to the current position of adapter item 0, the same
                    // value onDown computes, so the scroller's steps go through offset() from
                    // where the items now are.
                    scrollOrigin = getChildAt(0).getLeft() - firstItemIndex * itemSpacing;
                    scroller.scrollBy(0, distance);
                } else {
                    if (this.scrollState != 0) {
                        handler.removeMessages(SCROLL_MSG);
                        handler.sendEmptyMessageDelayed(SCROLL_MSG, 100);
                    }
                }
            }
        }
    }

    /**
     * Returns a child index, not an adapter index, clamped to the laid-out children. It is 0 when
     * there are none.
     */
    public int getCenterPosition() {
        return Math.max(Math.min(centerItem, getChildCount() - 1), 0);
    }

    public void scrollToPosition(final int pos) {
        Log.d(TAG, "NexGallery:scrollToPosition position=" + pos + ", center=" + centerItem + ", firstItem=" + firstItemIndex);
        // The call is ignored while a scroll is still running, when pos is already centred or
        // while no item is laid out.
        if (pos != centerItem + firstItemIndex && scroller.isFinished() && getChildCount() > 0) {
            // A positive dstPos means the target lies to the right, so the items must move left
            // and distance is negative.
            int dstPos = pos - (centerItem + firstItemIndex);

            int centerX = getWidth() / 2 - itemWidth / 2;

            int distance = -dstPos * itemSpacing;

            Log.d(TAG, "NexGallery:scrollToPosition dstPos=" + dstPos + ", distance=" + distance);

            if (distance != 0) {
                int duration;

                downX = centerX;

                scrollOrigin = getChildAt(0).getLeft() - firstItemIndex * itemSpacing;

                // The duration is one millisecond per 10 px, clamped to 500–1500 ms. Example: 3
                // steps of 150 px gives 450 px, hence 45 ms, raised to 500 ms.
                duration = Math.abs(distance / 10);

                duration = Math.max(500, Math.min(duration, 1500));

                scroller.scrollByDuration(0, distance, duration);

                // The scroll start is reported only on a change into state 1.
                if (scrollState != 1) {
                    scrollState = 1;
                    handler.removeMessages(SCROLL_MSG);

                    if (stateListener != null) {
                        stateListener.onScrolledTo(scrollState);
                    }
                }
            }
        }
    }


    /**
     * Moves the items to dx px from scrollOrigin, within the limits that keep the first and last
     * item reachable at the centre. Touch scrolls and GalleryScroller both step through here.
     */
    void offset(int dx) {
        // scrollOrigin is the position of adapter item 0 when the move began, so dx is an absolute
        // displacement, not a delta.
        scrollOffset = scrollOrigin + dx;

        // 첫번째 아이템이 중심에 위치할 수 있도록 허용한다.
        int limit = (getWidth() / 2 - itemWidth / 2);

        // Example: a width of 1000 and itemWidth 200 give a limit of 400. Item 0's left edge can
        // then sit no further right than the centre slot.
        if (scrollOffset > limit) {
            scrollOffset = limit;

            // Hitting a bound stops a running scroll and schedules the idle report.
            if (!scroller.isFinished()) {
                scroller.cancel();

                if (scrollState != 0) {
                    handler.removeMessages(SCROLL_MSG);
                    handler.sendEmptyMessageDelayed(SCROLL_MSG, 100);
                }
            }
        }

        // 마지막 아이템이 중심에 위치할 수 있도록 허용한다.
        limit = (adapter.getCount() - 1) * itemSpacing - (getWidth() / 2 - itemWidth / 2);

        if (scrollOffset < -limit) {
            scrollOffset = -limit;

            if (!scroller.isFinished()) {
                scroller.cancel();

                if (scrollState != 0) {
                    handler.removeMessages(SCROLL_MSG);
                    handler.sendEmptyMessageDelayed(SCROLL_MSG, 100);
                }
            }
        }

        // The new scrollOffset only takes effect in onLayout.
        requestLayout();
    }

    /**
     * Handles taps, horizontal scrolling, flinging and the vertical drag that hands the centre
     * item to dragListener.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        /**
         * 드레그 시작시 조건을 검사.
         */
        public boolean onDown(MotionEvent e) {
            boolean res = false;

            // 더블 탭을 체크하기 위해 이전 스테이트 저장.
            overlayWasShown = false;
            // Closing an open overlay on any new touch; overlayWasShown records it for the tap
            // callbacks.
            if (overlayShown) {
                releaseOverlay();
                overlayWasShown = true;
            }

            // While a pinch is active (state 4), a new down does not cancel anything or reset the
            // state.
            if (touchState != 4) {
                if (!scroller.isFinished()) {
                    scroller.cancel();
                }

                // 터치시 해당 위치를 저장.
                touchState = 1;
                downX = e.getX();
                downY = e.getY();

                // getChildAt(0) is not null here because onTouchEvent forwards events only when
                // children exist. The value is the position of adapter item 0.
                scrollOrigin = getChildAt(0).getLeft() - firstItemIndex * itemSpacing;

                return true;
            }

            return res;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean res = false;

            if (overlayShown) {
                releaseOverlay();
            }

            // Moves with more than one pointer belong to the pinch and do not scroll.
            if (e2.getPointerCount() > 1) {
                return false;
            }

            // 중앙 아이템 위에서 세로로 움직이면 드래그 상태로 전환한다.
            if (touchState == 1 && !(Math.abs(e2.getX() - downX) > Math.abs(e2.getY() - downY))
                    && e2.getX() > getWidth() / 2 - itemWidth / 2 && e2.getX() < getWidth() / 2 + itemWidth / 2
                    && (e2.getY() < downY - 30 || e2.getY() > downY + 30)) {
                // Reached only from state 1, when the vertical movement is at least the horizontal
                // one, the pointer lies within the centre item's column and it has moved more than
                // 30 px vertically.
                touchState = 3;
                overlayWasShown = false;

                // A drag ends any reported scroll right away, with no 100 ms delay.
                if (scrollState == 1 || scrollState == 2) {
                    scrollState = 0;
                    handler.removeMessages(SCROLL_MSG);

                    if (stateListener != null) {
                        stateListener.onScrolledTo(scrollState);
                    }
                }

                if (dragListener != null) {
                    View cv = getChildAt(centerItem);
                    if (cv != null) {
                        // The listener gets the adapter index and the centre child view.
                        dragListener.onItemViewReady(centerItem + firstItemIndex, cv);
                    }
                }

                // Re-centres the items in case the press left them between slots.
                adjustChildPosition();

                return res;
            }

            // Horizontal scrolling starts only after the pointer moves more than 10 px from the
            // down point.
            if (touchState == 1 && (e2.getX() < downX - 10 || e2.getX() > downX + 10)) {
                touchState = 2;
                overlayWasShown = false;

            }

            if (touchState == 2) {
                int dx = (int) (e2.getX() - downX);

                Log.d(TAG, "NexGallery:scrollToDistance distance=" + dx);

                offset(dx);
            }

            // The scroll start is reported once per move from idle. Drag and pinch are excluded.
            if (scrollState == 0 && touchState != 3 && touchState != 4) {
                scrollState = 1;
                overlayWasShown = false;
                handler.removeMessages(SCROLL_MSG);

                if (stateListener != null) {
                    stateListener.onScrolledTo(scrollState);
                }
            }

            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (overlayShown) {
                releaseOverlay();
            }

            if (touchState != 3 && touchState != 4) {
                Log.d(TAG, "onFling sx=" + (int) (e2.getX() - downX) + ", v=" + velocityX);

                // Velocities from GestureDetector are in pixels per second. They are clamped to
                // ±8000 before being passed to the scroller.
                if (velocityX > 8000) {
                    velocityX = 8000;
                } else if (velocityX < -8000) {
                    velocityX = -8000;
                }

                // The scroller receives the displacement since the down event together with the
                // velocity, so it continues from where the finger left off.
                scroller.fling((int) (e2.getX() - downX), (int) velocityX);

                if (scrollState != 2) {
                    scrollState = 2;
                    handler.removeMessages(SCROLL_MSG);

                    if (stateListener != null) {
                        stateListener.onScrolledTo(scrollState);
                    }
                }
                return true;
            }

            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean res = false;

            // The overlay opens only after a clean tap: no overlay was just dismissed, nothing is
            // scrolling and the touch was not a scroll, drag or pinch.
            if (!overlayWasShown && !overlayShown && scrollState == 0 && touchState != 2 && touchState != 3 && touchState != 4) {
                View cv = getChildAt(centerItem);

                if (cv != null) {
                    Rect bounds = new Rect();

                    cv.getGlobalVisibleRect(bounds);

                    // Raw screen coordinates are compared with the child's global visible
                    // rectangle.
                    if (bounds.contains((int) e.getRawX(), (int) e.getRawY())) {
                        // When a provider is set, its hasPendingLayout() must return true for the
                        // overlay to open. Otherwise the tap is consumed-as-false with nothing
                        // shown.
                        if (overlayProvider != null && !overlayProvider.hasPendingLayout()) {
                            return res;
                        }

                        // The item at the centre adapter index is cast to Frame and shown.
                        showVideoOverlay(((Frame) adapter.getItem(firstItemIndex + centerItem)));

                        return true;
                    }
                }

            }

            overlayWasShown = false;

            res = super.onSingleTapConfirmed(e);

            return res;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean res = false;

            // Uses the same gate as the single tap. A hit on the centre item returns false when no
            // doubleTapListener is set.
            if (!overlayWasShown && !overlayShown && scrollState == 0 && touchState != 2 && touchState != 3 && touchState != 4) {
                View cv = getChildAt(centerItem);

                if (cv != null) {
                    Rect bounds = new Rect();

                    cv.getGlobalVisibleRect(bounds);

                    if (bounds.contains((int) e.getRawX(), (int) e.getRawY())) {
                        if (doubleTapListener != null) {
                            doubleTapListener.bindItemView(centerItem + firstItemIndex, cv);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }

            res = super.onDoubleTap(e);

            return res;
        }

    };

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {

            // Scale steps multiply, and the result is clamped to 0.25–1.75. Example: 1.5 × 1.4 =
            // 2.1, clamped to 1.75.
            scaleFactor *= detector.getScaleFactor();

            scaleFactor = Math.max(0.25f, Math.min(scaleFactor, 1.75f));

            requestLayout();

            if (scaleListener != null) {
                // Reports the span change in pixels since the last event and the absolute
                // horizontal velocity.
                scaleListener.onScrollChanged((int) (detector.getCurrentSpan() - lastSpan), Math.abs(velocityX));
                lastSpan = detector.getCurrentSpan();
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {

            Log.d(TAG, "NexGallery:onScaleBegin currentSpan=" + detector.getCurrentSpan());

            boolean res = false;

            // A pinch is refused while scrolling or dragging. Once accepted, state 4 blocks
            // onDown, onScroll and onFling until the scale-back finishes.
            if (touchState != 2 && touchState != 3) {
                res = true;

                touchState = 4;

                lastSpan = detector.getCurrentSpan();

                if (scaleListener != null) {
                    scaleListener.onScrollStart();
                }
            }

            return res;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {

            // The evaluator writes each interpolated value back into scaleFactor and requests a
            // layout, so the animator animates the scale from its final pinch value back to 1.0
            // without an update listener.
            ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator() {
                public Float evaluate(float fraction, Number startValue, Number endValue) {

                    float res = super.evaluate(fraction, startValue, endValue);

                    scaleFactor = res;

                    requestLayout();

                    return res;
                }
            }, scaleFactor, 1.0f);

            anim.addListener(new AnimatorListenerAdapter() {
                // touchState returns to 0 only after the 400 ms animation. The items are then
                // snapped to a slot.
                public void onAnimationEnd(Animator animation) {
                    touchState = 0;

                    adjustChildPosition();
                }
            });

            anim.setDuration(400);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());

            anim.start();

            // The stop is reported at once, before the scale-back animation finishes.
            if (scaleListener != null) {
                scaleListener.onScrollStop();
            }
        }
    };

    public void setSelectListener(ListItem listener) {
        selectListener = listener;
    }

    public void showVideoOverlay(final MediaInfo mediaInfo) {

        // Only one overlay exists at a time.
        if (overlayShown) {
            releaseOverlay();
        }

        final Rect bounds = new Rect();

        // Bounds come from the provider when one is set. Otherwise they are the centre child's
        // on-screen rectangle.
        if (overlayProvider != null) {
            overlayProvider.onItemLayout(this, centerItem, bounds);
        } else {
            View cv = getChildAt(centerItem);
            cv.getGlobalVisibleRect(bounds);
        }

        // The window is placed in screen coordinates over the bounds. FLAG_NOT_TOUCHABLE lets
        // touches reach the gallery beneath, whose onDown then closes the overlay.
        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();

        winParams.gravity = Gravity.TOP + Gravity.LEFT;
        winParams.x = bounds.left;
        winParams.y = bounds.top;
        winParams.width = bounds.width();
        winParams.height = bounds.height();
        winParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        winParams.format = PixelFormat.TRANSPARENT;
        winParams.windowAnimations = 0;

        Context context = getContext();
        final RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.BLACK);
        layout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        final SurfaceView view = new SurfaceView(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(view, layoutParams);

        // An exception from addView is dropped. The overlay fields below are still set.
        if (windowManager != null) {
            try {
                windowManager.addView(layout, winParams);
            } catch (Exception e) {

            }
        }


        SurfaceHolder holder = view.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }

            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                // The player is created once the surface exists and is posted to the view's
                // thread, because MediaPlayer.create is given this holder.
                view.post(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            MediaPlayer player = MediaPlayer.create(getContext(), Uri.parse(mediaInfo.getResolution()), holder);

                            // When create returns null, nothing plays, but the overlay stays until
                            // it is released.
                            if (player != null) {

                                float vratio = ((float) (player.getVideoWidth())) / player.getVideoHeight();
                                float wratio = ((float) bounds.width()) / bounds.height();

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                                // The video is letterboxed into the bounds. Example: a 1920×1080
                                // video (1.78) in 400×300 bounds (1.33) gets 400×225; a narrower
                                // video fills the height instead.
                                if (vratio > wratio) {
                                    layoutParams.width = bounds.width();
                                    layoutParams.height = (int) (bounds.width() / vratio);

                                } else {
                                    layoutParams.width = (int) (vratio * bounds.height());
                                    layoutParams.height = bounds.height();
                                }

                                view.setLayoutParams(layoutParams);
                                view.requestLayout();

                                player.setScreenOnWhilePlaying(true);
                                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer player) {
                                        if (overlayProvider != null) {
                                            overlayProvider.onReset();
                                        }

                                        // When onPrepared runs, a background thread polls the
                                        // playback position.
                                        final Thread thread = new Thread(new Runnable() {

                                            @Override
                                            public void run() {

                                                try {
                                                    while (videoPlayer != null) {

                                                        // Playback ends once the position reaches
                                                        // mediaInfo.getWidth() plus mediaInfo.getHeight().
                                                        // The release is posted because the overlay views
                                                        // belong to the UI thread.
                                                        if (videoPlayer.getCurrentPosition() >= mediaInfo.getWidth() + mediaInfo.getHeight()) {
                                                            post(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    releaseOverlay();
                                                                }
                                                            });
                                                            break;
                                                        } else {
                                                            // The thread polls every 500 ms and exits once the
                                                            // player is released or no longer playing.
                                                            Thread.sleep(500);

                                                            if (videoPlayer == null || !videoPlayer.isPlaying()) {
                                                                break;
                                                            }
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        thread.start();
                                        playbackThread = thread;
                                    }
                                });

                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        if (overlayShown) {
                                            releaseOverlay();
                                        }
                                    }
                                });

                                // Playback starts at mediaInfo.getWidth().
                                player.seekTo(mediaInfo.getWidth());
                                player.start();

                                videoPlayer = player;
                            }

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "NexGallery:surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }
        });

        overlayLayout = layout;
        overlayShown = true;
    }

    public void setTransformListener(ViewFilter transformListener) {
        this.transformListener = transformListener;
    }

    public void setOnItemDoubleTapListener(ItemViewBinder listener) {
        doubleTapListener = listener;
    }

    public void setOnItemDragListener(ItemViewListener listener) {
        dragListener = listener;
    }

    public void setOnScaleListener(GalleryScrollListener listener) {
        scaleListener = listener;
    }

    public void setOverlayProvider(GalleryItemCallback overlayProvider) {
        this.overlayProvider = overlayProvider;
    }

    public void setOnScrollStateListener(GalleryScrollCallback listener) {
        stateListener = listener;
    }

    /**
     * Safe to call at any time; it does nothing when no overlay is open.
     */
    public void dismissOverlay() {
        if (overlayShown) {
            releaseOverlay();
        }
    }

    public void setDrawListener(ListItem listener) {
        drawListener = listener;
    }

    /**
     * Adapter index of the centre item, unlike getCenterPosition.
     */
    public int getCurrentItemPosition() {
        return centerItem + firstItemIndex;
    }

    public void releaseOverlay() {

        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }

        if (playbackThread != null) {
            // Only a RUNNABLE thread is interrupted. A thread that is sleeping exits after its
            // sleep, when it finds videoPlayer null.
            if (playbackThread.getState().equals(Thread.State.RUNNABLE)) {
                playbackThread.interrupt();
            }

            playbackThread = null;
        }

        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            ViewGroup layout = overlayLayout;

            if (windowManager != null) {
                try {
                    windowManager.removeView(layout);
                } catch (Exception e) {

                }
            }

            overlayLayout = null;
        }
        // Both flags are cleared, so the next tap may open an overlay again.
        overlayShown = false;
        overlayWasShown = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A units value of 1 gives pixels per millisecond.
                velocityTracker.computeCurrentVelocity(1);
                velocityX = velocityTracker.getXVelocity();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public boolean isOverlayShown() {
        return overlayShown;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 중앙 아이템을 가장 마지막에 그린다.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Example with 5 children and centre 2: positions 0,1,2,3,4 draw children 0,1,4,3,2. Each
        // side is drawn from the edge inward and the centre item last, so it overlaps its
        // neighbours.
        if (i < centerItem) {
            return i;
        } else if (i > centerItem) {
            return (centerItem + (childCount - 1)) - i;
        } else {
            return childCount - 1;
        }
    }

    /**
     * The listener's boolean alone decides whether a transformation applies. t is not passed to
     * it.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (transformListener != null) {
            return transformListener.accept(child);
        } else {
            return super.getChildStaticTransformation(child, t);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (adapter == null) {
            return;
        }

        if (firstLayout) {
            // On the first layout, item 0 is centred and both indices are marked empty.
            scrollOffset = getWidth() / 2 - itemWidth / 2;
            firstItemIndex = -1;
            lastFilledIndex = -1;
            firstLayout = false;
        }

        // When items were removed and the centre index is past the end, the items shift by whole
        // slots so the last item is centred. Example: count 3, first 2, centre 2 gives (2 - 0) ×
        // spacing, which moves the centre index from 4 to 2.
        if (centerItem + firstItemIndex >= adapter.getCount()) {
            int count = adapter.getCount() - 1;
            scrollOffset += (centerItem - (count - firstItemIndex)) * itemSpacing;
        }

        Log.d(TAG, "NexGallery:onLayout mDataChanged " + dataChanged + ", mItemStartPosition=" + scrollOffset);

        // After a data change every child is discarded and rebuilt. The indices are clamped, and
        // they become -1 when the adapter is empty.
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            firstItemIndex = -1;
            lastFilledIndex = -1;

            int count = adapter.getCount();

            if (centerItem > count - 1) {
                centerItem = count - 1;
            }

            if (selectedItem > count - 1) {
                selectedItem = count - 1;
            }
        }

        int childPos = 0;

        // The shift between where child 0 sits now and where this layout puts it. With no children
        // it is based on scrollOffset alone.
        int startOffsets = firstItemIndex * itemSpacing + (getChildCount() <= 0 ? scrollOffset : (scrollOffset - getChildAt(0).getLeft()));

        // Children are removed first so the fill methods work from the edges that remain. The
        // right side is filled before the left.
        removeNonVisibleChilds(startOffsets);
        fillRightList(startOffsets);
        fillLeftList(startOffsets);

        // Left edge of child 0. Each following child is one itemSpacing further right.
        int childStartX = scrollOffset + firstItemIndex * itemSpacing;

        // Lay out all the children.
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child == null) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            childPos = childStartX;

            // A child within 20 px of the centre slot becomes the centre. centerItem is a child
            // index and selectedItem the matching adapter index.
            if (childPos >= (getWidth() / 2 - itemWidth / 2 - 20) && childPos + childWidth <= (getWidth() / 2 + itemWidth / 2 + 20)) {

                Log.d(TAG, "NexGallery:onLayout centerItem=" + index + ", selectedItem=" + selectedItem);

                if (centerItem != index) {

                    if (selectedItem != firstItemIndex + index) {
                        selectedItem = firstItemIndex + index;
                    }

                    centerItem = index;

                    Log.d(TAG, "NexGallery:onLayout 2 center=" + centerItem + ", childCount=" + getChildCount() + ", selectedItem=" + selectedItem);
                }
            }

            child.layout(childPos, 0, childWidth + childPos, childHeight);

            // Only a descendant with id android.R.id.content gets the tilt.
            View cv = child.findViewById(android.R.id.content);

            if (cv != null) {
                // Side items turn by 90 × (1 - scaleFactor) degrees and shift by itemWidth × (1 -
                // scaleFactor). Example: scale 0.5 gives 45° and half an itemWidth toward the
                // centre. The pivot swaps sides when the scale exceeds 1.
                if (index < centerItem) {
                    cv.setPivotX(scaleFactor <= 1.f ? 0 : cv.getWidth());
                    cv.setPivotY(cv.getHeight() / 2);
                    cv.setTranslationX(itemWidth * (1 - scaleFactor));
                    cv.setRotationY((90 * (1 - scaleFactor)));
                } else if (index > centerItem) {
                    cv.setPivotX(scaleFactor <= 1.f ? cv.getWidth() : 0);
                    cv.setPivotY(cv.getHeight() / 2);
                    cv.setTranslationX(-itemWidth * (1 - scaleFactor));
                    cv.setRotationY((-90 * (1 - scaleFactor)));
                } else {
                    cv.setRotationY(0);
                    cv.setTranslationX(0);
                }
            }

            childStartX += itemSpacing;
        }

        Log.d(TAG, "NexGallery:onLayout- centerItem=" + centerItem);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.heightMeasureSpec = heightMeasureSpec;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        boolean handled = false;

        // Touches are ignored entirely while there are no children.
        if (getChildCount() > 0) {

            boolean wasScaling = scaleDetector.isInProgress();

            scaleDetector.onTouchEvent(e);

            // The event that ends a pinch is still consumed here.
            if (scaleDetector.isInProgress() || wasScaling) {
                handled = true;
            } else if (touchState == 4) {
                handled = super.onTouchEvent(e) | wasScaling;
            } else {

                boolean gestureResult = gestureDetector.onTouchEvent(e);

                handled = wasScaling | gestureResult;

                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // State 1 on release means a tap that never moved beyond the slop.
                    if (touchState == 1) {
                        float cx = e.getX();
                        float cy = e.getY();

                        int centerItem = this.centerItem;
                        int itemSpacing = this.itemSpacing;

                        int clickedIndex = -1;

                        Rect hitRect = new Rect();

                        View clickedView = null;

                        for (int index = 0; index < getChildCount(); index++) {
                            View cv = getChildAt(index);

                            cv.getHitRect(hitRect);

                            // Items overlap, so only the strip left uncovered counts: the left
                            // itemSpacing pixels of items left of centre and the right itemSpacing
                            // pixels of items to its right.
                            if (index < centerItem) {
                                hitRect.right = hitRect.left + itemSpacing;
                            } else if (index > centerItem) {
                                hitRect.left = hitRect.right - itemSpacing;
                            }

                            if (hitRect.contains((int) cx, (int) cy)) {
                                clickedIndex = index;
                                break;
                            }
                        }

                        if (clickedIndex >= 0) {

                            clickedView = getChildAt(clickedIndex);

                            int distance = getWidth() / 2 - itemWidth / 2 - clickedView.getLeft();

                            Log.d(TAG, "NexGallery:clickChildAt index=" + clickedIndex + ", start=" + (cx - downX) + ", dx=" + distance);

                            if (distance != 0) {
                                // The scroll starts from the finger's displacement since the down
                                // event and brings the tapped item to the centre slot.
                                scroller.scrollBy((int) (cx - downX), distance);
                                if (scrollState == 0) {
                                    scrollState = 1;
                                    handler.removeMessages(SCROLL_MSG);

                                    if (stateListener != null) {
                                        stateListener.onScrolledTo(scrollState);
                                    }
                                }
                            } else {
                                // The idle report is scheduled only if none is already pending.
                                if (scrollState != 0 && !handler.hasMessages(SCROLL_MSG)) {
                                    handler.sendEmptyMessageDelayed(SCROLL_MSG, 100);
                                }
                            }
                        }
                    } else {
                        // Any other release snaps the items to the nearest slot.
                        adjustChildPosition();
                    }

                    touchState = 0;
                }

                handled |= super.onTouchEvent(e);
            }
        }

        return handled;
    }

    /**
     * Marks the data as changed. onLayout then rebuilds all children from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public final void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public final void onInvalidated() {
            dataChanged = true;
            // Unlike onChanged, this detaches the children at once.
            removeAllViewsInLayout();
            requestLayout();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Moves the data-set observer from the old adapter to the new one and forces a full rebuild on
     * the next layout.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        dataChanged = true;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
        // Selection is animated to the centre rather than applied at once.
        scrollToPosition(position);
    }
}
