/*
 * Shows a horizontally scrolling strip of clip views, keeping the list clips and the children of
 * clipContainer in step so that group i is always shown by child i. Clips are added either at once
 * or through floating overlay windows added with the WindowManager, which animate from a source
 * view or an existing clip into the strip; the listener classes given to those animators receive
 * the position and group. An animated insertClip call leaves a pending view that the next animated
 * insertClip call merges into. While dragState is DRAG_STATE_DRAG, onDrag reorders clips when one
 * is dropped inside the strip and removes it when it is dragged out above the strip. Every other
 * drag event is forwarded to the listener stored by setOnDragListener.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.ClipLayerStyleable;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaInfo;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class NexClipLayer extends HorizontalScrollView implements View.OnDragListener {
    static final String TAG = NexClipLayer.class.getSimpleName();

    private final Context context;

    /**
     * Kept parallel to clipContainer's children: every insert, remove and move in this class
     * changes both at the same index, so index lookups on one stay valid for the other.
     */
    List<ClipGroup> clips = new ArrayList<ClipGroup>();

    protected ClipSelectionListener clickListener;
    private View.OnDragListener dragListener;

    protected ItemClickListener stateListener;

    // ** FOR USING DRAG & DROP *************************
    int dragClipIndex;	// Using for drag pointer
    /**
     * Set when the drag leaves through the top of the layer; ACTION_DRAG_ENDED then removes the
     * dragged clip instead of restoring it.
     */
    boolean dragOut;
    /**
     * One of the DRAG_STATE_* values; onDrag handles events itself only in DRAG_STATE_DRAG. This
     * class itself only ever sets it back to DRAG_STATE_NONE.
     */
    int dragState = 0;
    int dragPointerId = -1;

    View selectedView;

    /**
     * True from an animated insertClip until the call that completes it, or until
     * clearIncompleteClip or a matching removeClip; guards the casts of incompleteView.
     */
    private boolean hasIncompleteClip;
    /**
     * Child index currently widened by expandWidth, or -1 when none is; each path that expands
     * another child collapses this one first.
     */
    int expandedClip = -1;

    private ScrollEndListener dropListener;

    final Handler handler = new Handler();

    private final Rect hitRect = new Rect();

    protected static final int DRAG_STATE_NONE = 0;
    protected static final int DRAG_STATE_DRAG = 1;
    protected static final int DRAG_STATE_REMOVE = 2;
    protected static final int HOVER_STATE_NONE = 0;
    protected static final int HOVER_STATE_IMAGE = 1;
    protected static final int HOVER_STATE_REMOVE = 2;

    /** Overlay view of the temporary clip shadow */
    View shadowView;
    /** Window parameters for the temporary clip shadow */
    WindowManager.LayoutParams shadowParams;

    /**
     * Moves from SCROLL_STATE_IDLE to SCROLL_STATE_DRAGGING on the first horizontal scroll change.
     */
    int scrollState = 0;

    private Runnable idleRunnable = new ClipLayerIdleRunnable(this);

    private Runnable scrollEndRunnable = new ClipLayerScrollEndRunnable(this);

    /** Background resources for thumbnail images on each tab */
    Drawable[] clipBackgrounds;
    /** Image resource for clip active */
    Drawable focusDrawable;
    /** Highlight mask drawn while a clip is pressed */
    Drawable overlayDrawable;
    /** Image resource for snapshot icon of an image */
    Drawable snapshotIcon;
    /** Image resource for video icon of an video */
    Drawable videoIcon;

    /** Paint object for the border line */
    private Paint linePaint;

    /** Window manager of Android system service, displayed outside view */
    WindowManager windowManager;
    /** Clip view container. */
    LinearLayout clipContainer;
    /** Running clip animation. */
    Animator animator;
    /** Scroller replacing the default one of HorizontalScrollView */
    private FixedDurationScroller scroller;

    /**
     * Pixel sizes read from the styled attributes, each falling back to a dp default converted for
     * the current display density.
     */
    private final int linePadding;
    final int containerPadding;
    int clipWidth;
    int clipHeight;
    final int clipPaddingLeft;
    final int clipPaddingRight;
    final int clipPaddingTop;
    final int clipPaddingBottom;
    final int clipBorder;
    final int iconMargin;
    final int iconSize;

    /** Highest offset applied to the clip groups added so far. */
    private int clipIndexCounter = -1;

    public NexClipLayer(Context context) {
        this(context, null);
    }

    public NexClipLayer(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    /**
     * Attributes are read by position in ClipLayerStyleable.NexClipLayer, so indexes 0 to 10 below
     * must follow that array's order.
     */
    public NexClipLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        Resources resources = getResources();
        TypedArray array = context.obtainStyledAttributes(attrs, ClipLayerStyleable.NexClipLayer);
        linePadding = array.getDimensionPixelSize(0, (int) DeviceUtils.dpToPx(resources, 6));
        containerPadding = array.getDimensionPixelSize(1, (int) DeviceUtils.dpToPx(resources, 2));
        clipWidth = array.getDimensionPixelSize(2, (int) DeviceUtils.dpToPx(resources, 112));
        clipHeight = array.getDimensionPixelSize(3, (int) DeviceUtils.dpToPx(resources, 120));
        clipPaddingLeft = array.getDimensionPixelSize(4, (int) DeviceUtils.dpToPx(resources, 2));
        clipPaddingRight = array.getDimensionPixelSize(5, (int) DeviceUtils.dpToPx(resources, 2));
        clipPaddingTop = array.getDimensionPixelSize(6, (int) DeviceUtils.dpToPx(resources, 15.7f));
        clipPaddingBottom = array.getDimensionPixelSize(7, (int) DeviceUtils.dpToPx(resources, 15.7f));
        clipBorder = array.getDimensionPixelSize(8, (int) DeviceUtils.dpToPx(resources, 2));
        iconMargin = array.getDimensionPixelSize(9, (int) DeviceUtils.dpToPx(resources, 20));
        iconSize = array.getDimensionPixelSize(10, (int) DeviceUtils.dpToPx(resources, 20));
        // The TypedArray is recycled as soon as every value has been copied into a field, so it is
        // never read after this point.
        array.recycle();

        Log.d(TAG, "NexClipLayer DENSITY=" + resources.getDisplayMetrics().density);
        Log.d(TAG, "NexClipLayer LINE_PADDING=" + linePadding);
        Log.d(TAG, "NexClipLayer CONTAINER_PADDING=" + containerPadding);
        Log.d(TAG, "NexClipLayer CLIP_WIDTH=" + clipWidth);
        Log.d(TAG, "NexClipLayer CLIP_HEIGHT=" + clipHeight);
        Log.d(TAG, "NexClipLayer CLIP_PADDING_LEFT=" + clipPaddingLeft);
        Log.d(TAG, "NexClipLayer CLIP_PADDING_RIGHT=" + clipPaddingRight);
        Log.d(TAG, "NexClipLayer CLIP_PADDING_TOP=" + clipPaddingTop);
        Log.d(TAG, "NexClipLayer CLIP_PADDING_BOTTOM=" + clipPaddingBottom);
        Log.d(TAG, "NexClipLayer CLIP_BORDER=" + clipBorder);

        // Replaces the scroller that is created in HorizontalScrollView.
        try {
            // Writes into the private mScroller field by reflection. If the field is missing or
            // cannot be set, the exception is dropped, scroller stays null and the stock scroller
            // remains.
            Field field = HorizontalScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            scroller = new FixedDurationScroller(context, new DecelerateInterpolator());
            field.set(this, scroller);

        } catch (Exception e) {
            // ignore it.
        }

        // unallocated space is half of screen.
        clipContainer = new LinearLayout(context);
        clipContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The extra right padding of half the screen width lets the last clip scroll to
        // mid-screen. With a 1080 px wide screen and a padding of 2 px, the right padding is 2 +
        // 540 = 542 px.
        clipContainer.setPadding(containerPadding, 0,
                containerPadding + resources.getDisplayMetrics().widthPixels / 2, 0);

        // connect to HorizontalScrollView layout
        addView(clipContainer, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.rgb(88, 87, 87));
        linePaint.setStrokeWidth(3.0f);

        // Edge images in a fixed order: 0 default, 1 new, 2 start, 3 end.
        clipBackgrounds = new Drawable[4];
        clipBackgrounds[0] = resources.getDrawable(R.drawable.mix_clip_default);
        clipBackgrounds[1] = resources.getDrawable(R.drawable.mix_clip_new);
        clipBackgrounds[2] = resources.getDrawable(R.drawable.mix_clip_start);
        clipBackgrounds[3] = resources.getDrawable(R.drawable.mix_clip_end);

        videoIcon = resources.getDrawable(R.drawable.mix_clip_duration_icon_video);
        snapshotIcon = resources.getDrawable(R.drawable.mix_clip_duration_icon_snapshot);

        focusDrawable = resources.getDrawable(R.drawable.mix_clip_focus);
        // White-grey at alpha 51 of 255, about 20% opacity.
        overlayDrawable = new ColorDrawable(Color.argb(51, 234, 234, 234));

        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        // Calls super because the override below only stores its argument. This view stays the
        // platform drag listener and forwards events to the stored one.
        super.setOnDragListener(this);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size - 1.
     */
    public final ClipGroup getClip(int position) {
        return clips.get(position);
    }

    /**
     * Returns the live list, not a copy. Changing it directly bypasses clipContainer and breaks
     * the index pairing.
     */
    public final List<ClipGroup> getClips() {
        return clips;
    }

    public final void setSelectedView(View view) {
        // postInvalidate lets this be called from a thread other than the UI thread.
        selectedView = view;

        if (selectedView != null) {
            selectedView.postInvalidate();
        }
    }

    /**
     * Flies a copy of the target's group from the target's position in a floating window for 400
     * ms. Returns at once if an earlier clip animation is still running, so only one runs at a
     * time.
     */
    public final void animateClipMove(final int targetIndex, final NexClipView target, final ActionListener l) {

        if(animator != null && animator.isRunning())
            return;

        // release expanded state.
        if (expandedClip >= 0) {
            View view = clipContainer.getChildAt(expandedClip);
            if(view instanceof NexClipView)
                ((NexClipView)view).collapseWidth();
        }

        // Widens the child right after the target. getChildAt returns null past the last child, so
        // for the last clip the instanceof test just skips it.
        View nextView = clipContainer.getChildAt(targetIndex + 1);
        if (nextView instanceof NexClipView) {
            ((NexClipView)nextView).expandWidth();
        }

        boolean isLastClip = (targetIndex == (clips.size() - 1)) ? true : false;

        final ClipGroup clip = target.getClip();

        // If the counter is 3 and the copy's first clip has a group id other than -1, the copy is
        // offset by 4 and the counter becomes 4.
        final ClipGroup copy = new ClipGroup(clip);
        // A copied group takes a group id of its own, so a saved copy loads apart from its original.
        if (copy.first().getGroupId() != -1) {
            copy.applyOffset(++clipIndexCounter);
        }

        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = target.getLeft();
        params.y = rect.top;
        params.width = clipWidth;
        params.height = clipHeight;
        // The overlay ignores touches and focus so input still reaches the views below.
        // FLAG_LAYOUT_NO_LIMITS lets it be placed partly off screen during the flight.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = 0;

        final NexClipView view = new NexClipView(this, getContext(), copy);
        view.setClipState(TabStyle.NORMAL);

        windowManager.addView(view, params);

        // The target's left edge in viewport coordinates. Content scrolled off to the left is
        // subtracted.
        final int left = target.getLeft() - getScrollX();

        // Animates a fraction from 0 to 1; ClipMoveEvaluator is given the overlay view, its window
        // params and this left edge.
        ValueAnimator animator = ValueAnimator.ofObject(
                new ClipMoveEvaluator(this, view, params, left), 0, 1.0F);

        animator.addListener(new ClipMoveAnimListener(this, targetIndex, copy, view, nextView, isLastClip, l));

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(400);
        animator.start();

        // Kept so later calls can see a running animation and return, and so updateClipShadow can
        // cancel it.
        this.animator = animator;
    }

    /**
     * Start clip animation.
     * The end of the animation calls the {@link NexClipLayer#insertClip insertClip} method.
     * @param position Start position of animation
     * @param clip Clip object
     * @param target Animation target view
     * @param l Animation event callback
     */
    public final void addClipSnapshot(final int position, final ClipGroup clip,
            final View target, final ActionListener l) {
        Log.d(TAG, "NexClipLayer:addSnapshoot position=" + position + ", clip=" + clip);

        if(animator != null && animator.isRunning())
            return;

        // release expanded state.
        if (expandedClip >= 0) {
            View child = clipContainer.getChildAt(expandedClip);
            if(child instanceof NexClipView)
                ((NexClipView)child).collapseWidth();
        }

        Rect rect = new Rect();
        target.getGlobalVisibleRect(rect);

        // Centres a clip-sized window on the target. A target rect with left 100 and width 200,
        // with clipWidth 112, gives 100 + 100 - 56 = 144.
        final int startx = rect.left + rect.width() / 2 - clipWidth / 2;
        final int starty = rect.top + rect.height() / 2 - clipHeight / 2;

        rect = new Rect();
        getGlobalVisibleRect(rect);

        final int duration = 400;
        // Vertical distance from the overlay's start to the top of this layer.
        final int dy = rect.top - starty;

        // With no children, getChildAt(-1) returns null and the else branch runs. With a last
        // child whose right edge is at 500, startx 144 and no scroll, dstx is 500 - 144 - 0 = 356.
        View lastView = clipContainer.getChildAt(clipContainer.getChildCount() - 1);
        int dstx;
        if (lastView instanceof NexClipView) {
            dstx = lastView.getRight() - startx - getScrollX();
        } else {
            dstx = 0 - startx - getScrollX();
        }
        Log.d(TAG, "NexClipLayer:addSnapshot startX=" + startx + ", startY=" + starty +
                ", dstX=" + dstx + ", dstY=" + dy + ", width=" + getWidth());

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = startx;
        params.y = starty;
        params.width = clipWidth;
        params.height = clipHeight;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = 0;

        final NexClipView view = new NexClipView(this, getContext(), clip);
        view.setClipState(TabStyle.NORMAL);

        windowManager.addView(view, params);

        ValueAnimator animator = ValueAnimator.ofObject(
                new ClipSnapshotEvaluator(this, view, params, startx, dstx, starty, dy), 0, 1.0F);

        // The listener receives the requested position and the last child at the time the flight
        // started.
        animator.addListener(new ClipSnapshotAnimListener(this, position, clip, view, lastView, l));

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();

        this.animator = animator;
    }

    /**
     * Always goes through the animated path, so the clip is left pending unless one is already
     * pending, in which case it completes that one.
     */
    public final void addClip(int targetIndex, ClipGroup clip) {

        insertClip(targetIndex, clip, true);
    }

    /**
     * Add a clip, or complete the pending incomplete clip with it.
     * @param targetIndex Location on the clip frame
     * @param clip Clip object
     * @param isAnimation Whether to animation
     */
    public final void insertClip(int targetIndex, ClipGroup clip, boolean isAnimation) {

        if(isAnimation)
            isAnimation = true;

        if (isAnimation && hasIncompleteClip) {

            // The pending group. It is changed in place, so its index in clips does not move.
            ClipGroup add = ((NexClipView)incompleteView).getClip();

            Log.d(TAG, "NexClipLayer:addClip size=" + clip.clips.size() + ", add=" + clip);
            // Merging a single clip: if the pending clip starts at 1000 and the new one starts at
            // 4000 and ends at 4000, the first clip's end becomes 4000 and its duration becomes
            // 3000.
            if (clip.clips.size() == 1) {

                // The added clip starts later: extend the end time of the first clip.
                if (add.first().getStartTime() < clip.first().getStartTime()) {
                    add.first().setEndTime(clip.first().getEndTime());
                } else { // Otherwise the added clip is put in front.
                    // The new clip starts first. For a pending clip from 5000 to 5000 and a new
                    // clip from 2000 to 2000, the new clip goes to the front, its end becomes
                    // max(2000, 5000) = 5000 and its duration becomes 3000.
                    Clip primary = add.removeFirst();
                    add.clips.addAll(0, clip.clips);
                    add.first().setEndTime(Math.max(clip.first().getEndTime(), primary.getEndTime()));

                    ((NexClipView) incompleteView).loadThumbnail();
                }

                add.first().setDuration(add.first().getEndTime() - add.first().getStartTime());
                // A group id of -1 makes animateClipMove skip the offset when it copies this
                // group.
                add.first().setGroupId(-1);
            } else {
                // Merging a multi-clip group: the pending placeholder clip is dropped, the new
                // group gets the next offset and its clips are appended.
                add.removeFirst();
                clip.applyOffset(++clipIndexCounter);
                add.clips.addAll(clip.clips);

                ((NexClipView) incompleteView).loadThumbnail();
            }

            Log.d(TAG, "NexClipLayer:addClip result=" + add);
            ((NexClipView)incompleteView).setClipState(TabStyle.NORMAL);
            ((NexClipView)incompleteView).invalidate();

            // Scrolls to the end only when the completed clip is the last one in the strip.
            int position = clips.indexOf(add);

            Log.d(TAG, "NexClipLayer:addClip index=" + position);
            // In case of adding end, it excute scrolling to end position.
            if (position == (getClipCount() - 1)) {
                scheduleScrollEnd();
            }

            // Only the flag is cleared. incompleteView keeps its reference, so getIncompleteClip
            // still returns this group afterwards.
            hasIncompleteClip = false;

        } else {
            // Clamps to 0 to size. With 5 clips, -3 becomes 0 and 9 becomes 5, which appends.
            if(targetIndex < 0)
                targetIndex = 0;
            else if(targetIndex > clips.size())
                targetIndex = clips.size();

            NexClipView view = new NexClipView(this, context, clip);
            // The animated case shows the LEFT edge and becomes the pending clip until a later
            // call completes it.
            if(isAnimation) {
                view.setClipState(TabStyle.LEFT);
                incompleteView = view;
                hasIncompleteClip = true;
            } else {
                view.setClipState(TabStyle.NORMAL);
            }

            // The view and the group are inserted at the same index to keep the two lists paired.
            clipContainer.addView(view, targetIndex);
            clips.add(targetIndex, clip);
        }
    }

    private View incompleteView;

    /**
     * If temporary clip exists, chooses its edge image by comparing its start time with the given position.
     */
    public final void updateIncompleteClip(MediaInfo info) {

        if (hasIncompleteClip) {
            Clip clip = ((NexClipView) incompleteView).getPrimaryClip();
            int position = info.getPosition();
            Log.d(TAG, "NexClipLayer:updateIncompleteClip start=" + clip.getStartTime() + ", new=" + position);

            if (clip != null && clip.getStartTime() <= position) {
                ((NexClipView) incompleteView).setClipState(TabStyle.LEFT);
            } else {
                ((NexClipView) incompleteView).setClipState(TabStyle.RIGHT);
            }
            ((NexClipView) incompleteView).postInvalidate();
        }
    }

    /**
     * If temporary clip exists (during insertion), it can change the clip edge image.
     * @param tabType New clip type of image.
     */
    public final void setIncompleteClipState(TabStyle tabType) {

        if (hasIncompleteClip) {
            ((NexClipView) incompleteView).setClipState(tabType);
            ((NexClipView) incompleteView).postInvalidate();
        }
    }

    /**
     * Remove the given clip.
     * @param clip Clip object
     */
    public final void removeClip(ClipGroup clip) {

        if(hasIncompleteClip && clip.first().equals(((NexClipView)incompleteView).getPrimaryClip()))
            hasIncompleteClip = false;

        if(clips.contains(clip)) {
            int index = clips.indexOf(clip);
            Log.d(TAG, "NexClipLayer:removeClip index=" + index);

            if(index >= 0) {
                clips.remove(index);
                clipContainer.removeViewAt(index);
            }
        }
    }

    /**
     * Register callback for clip click event.
     * @param l Click event callback
     */
    public final void setClickListener(ClipSelectionListener l) {
        clickListener = l;
    }

    /**
     * Register callback for clips reordered by drag & drop.
     * @param l Drop event callback
     */
    public final void setDropListener(ScrollEndListener l) {
        dropListener = l;
    }

    /**
     * Register callback for hover state changes.
     * @param l Hover state callback
     */
    public final void setStateListener(ItemClickListener l) {
        stateListener = l;
    }

    /**
     * Returns the number of clips.
     */
    public final int getClipCount() {

        return clips.size();
    }

    /**
     * Only raises the counter. With the counter at 7, a call with 5 leaves it at 7, so offsets
     * already handed out are never reused.
     */
    public final void updateClipIndex(int newCounter) {

        if (clipIndexCounter < newCounter) {
            clipIndexCounter = newCounter;
        }
    }

    /**
     * Returns the total length of clips.
     */
    public final int getTotalClipLength() {

        // Counts Clip entries, not time. Groups holding 1, 2 and 4 clips give 7.
        int totalFrameSize = 0;
        for (ClipGroup group : clips) {
            totalFrameSize += group.clips.size();
        }
        return totalFrameSize;
    }

    /**
     * Returns the position of the specified point of the clip.
     * @param x x coordinate of the point
     */
    public final int getClipPositionAt(int x) {

        x += getScrollX();
        int count = clipContainer.getChildCount();

        if (count > 0) {

            // Case of finding the last child view on frame global location. (add, insert)
            View child = clipContainer.getChildAt(count - 1);
            if (child != null) {

                child.getHitRect(hitRect);
                // Past the last child's right edge means inserting at the end. With 5 children
                // this returns 5.
                if(x > hitRect.right) return count;
            }

            // Case of finding child view on frame global location. (move, remove)
            for (int i = count - 1; i >= 0; i--) {

                child = clipContainer.getChildAt(i);
                if (child != null) {

                    child.getHitRect(hitRect);
                    if(hitRect.contains(x, 0)) {

                        if (((NexClipView) child).expanded
                                && x > (hitRect.left + hitRect.width() / 2)) {

                            Log.d(TAG, "NexClipLayer:getPositionAsPoint pos=" + (i + 1));

                            return i + 1;
                        }
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Perform expand/collapse animations on the clip
     * @param x Clip expand/collapse by the new clip position, represents the x-coordinate
     */
    public final void updateExpandedClip(int x) {

        // When no drag is running, a pending clip freezes the expanded slot.
        if (dragState == DRAG_STATE_NONE && hasIncompleteClip) return;

        int expandedPosition = getClipPositionAt(x);
        if (expandedPosition >= 0) {

            if (expandedClip != expandedPosition) {

                // release expanded state.
                if (expandedClip >= 0) {
                    View view = clipContainer.getChildAt(expandedClip);
                    if (view instanceof NexClipView)
                        ((NexClipView) view).collapseWidth();
                }

                // expand new position.
                View expandView = clipContainer.getChildAt(expandedPosition);
                if (expandView instanceof NexClipView)
                    ((NexClipView) expandView).expandWidth();

                // move the clip shadow to the new position.
                updateClipShadow(expandedPosition);

                expandedClip = expandedPosition;
            }

            // Edge auto-scroll only runs while a valid slot is under x. With a width of 1080 and
            // clipWidth 336, x below 168 scrolls toward the start and x above 912 scrolls toward
            // the end.
            if (x < clipWidth / 2) {

                startScrollTimer(0);

            } else if (x > getWidth() - clipWidth / 2) {

                startScrollTimer(1);

            } else {

                stopScrollTimer();
            }
        }
    }

    public final boolean hasIncompleteClipPending() {
        return hasIncompleteClip;
    }

    @Override
    public void draw(Canvas canvas) {

        // The line's x range starts at scrollX, so it covers exactly the visible part while the
        // content scrolls. It is drawn before super.draw, so the clips paint over it.
        canvas.save();

        // draw the border line.
        int x = getScrollX();
        canvas.drawLine(x, linePadding, x + getWidth(), linePadding, linePaint);

        canvas.restore();

        super.draw(canvas);
    }

    /**
     * Returns the pending view to its NORMAL edge and clears the flag, but keeps the reference to
     * incompleteView.
     */
    public final void clearIncompleteClip() {

        if(incompleteView instanceof NexClipView)  {

            ((NexClipView)incompleteView).setClipState(TabStyle.NORMAL);
            ((NexClipView)incompleteView).invalidate();
        }

        hasIncompleteClip = false;
    }

    //*******************************************************************************
    // Clip Animation
    //*******************************************************************************

    private Timer scrollTimer;

    /**
     * Scrolls repeatedly towards the start (0) or the end (1) while dragging near an edge.
     */
    private void startScrollTimer(final int direction) {
        // A timer that already exists is kept with its first direction, so the caller must stop it
        // before the direction can change. Timer tasks run on the timer's own thread, first after
        // 500 ms and then every 500 ms.
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            scrollTimer.schedule(new ClipLayerScrollTask(this, direction), 500, 500);
        }
    }

    /**
     * Shows the dragged clip at full width only while it is over its own position.
     */
    private void updateDragPosition(int x) {
        // The dragged child gets full width only while over its own slot. Elsewhere it gets width
        // 0, so its gap closes and the expanded slot opens instead.
        int position = getClipPositionAt(x);
        NexClipView child = (NexClipView) clipContainer.getChildAt(dragClipIndex);
        if (position == dragClipIndex) {
            child.setClipWidth(clipWidth);
        } else {
            child.setClipWidth(0);
        }
        updateExpandedClip(x);
    }

    private void stopScrollTimer() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            // Set to null so the next startScrollTimer creates a fresh timer.
            scrollTimer = null;
        }
    }

    /**
     * Adds one clip width of right padding while a drag is inside the layer, in the remove state,
     * or while the shadow is shown, which leaves room for the extra slot. With padding 6, width
     * 1080 and clipWidth 336, that is 6 + 540 + 336 = 882.
     */
    final void adjustClipArea() {
        Log.d(TAG, "NexClipLayer:adjustClipTemporaryArea mDragState=" + dragState);
        if ((dragState == DRAG_STATE_DRAG && !dragOut) || dragState == DRAG_STATE_REMOVE || shadowShown) {
            clipContainer.setPadding(containerPadding, 0, containerPadding + getWidth() / 2 + clipWidth, 0);
        } else {
            // normal state.
            clipContainer.setPadding(containerPadding, 0, containerPadding + getWidth() / 2, 0);
        }

        clipContainer.requestLayout();
    }

    /**
     * Undoes the INVISIBLE state and the zero width from the drag start. It does nothing once the
     * drag is outside, or when dragClipIndex is -1, because getChildAt then returns null.
     */
    private void showDraggedClip() {
        if(!dragOut) {
            NexClipView child = (NexClipView)clipContainer.getChildAt(dragClipIndex);
            if (child != null) {
                child.setClipWidth(clipWidth);
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each change of this value is reported through stateListener.onItemClick.
     */
    int hoverState = HOVER_STATE_NONE;

    /**
     * Drag & drop handling for reordering and removing clips.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {

        if (dragState == DRAG_STATE_DRAG) {

            int x = (int)event.getX();
            switch(event.getAction()) {
                // Hides the source child, since the system drag shadow stands in for it, then
                // widens the padding for the drop slot.
                case DragEvent.ACTION_DRAG_STARTED: {
                    NexClipView child = (NexClipView) clipContainer.getChildAt(dragClipIndex);
                    if (child != null) {
                        child.setVisibility(View.INVISIBLE);
                    }
                    updateDragPosition(x);
                    adjustClipArea();
                    dragOut = false;
                    break;
                }

                // On screen scrolling, location transition.
                case DragEvent.ACTION_DRAG_LOCATION:
                    updateDragPosition(x);
                    break;

                case DragEvent.ACTION_DROP: {

                    showDraggedClip();

                    int clipPosition = getClipPositionAt(x);
                    if(clipPosition != -1 && clipPosition != dragClipIndex) {
                        // Removing the dragged group shifts later indices down by one. For
                        // [A,B,C,D,E], dragging B from 1 and dropping at 4 gives 3, which yields
                        // [A,C,D,B,E]. Dropping past the end (5) gives 4, which appends B.
                        if (clipPosition > dragClipIndex)
                            clipPosition--;

                        Log.d(TAG, "NexClipLayer:dragChildDrop start=" + dragClipIndex + ", new=" + clipPosition);

                        ClipGroup clip = clips.remove(dragClipIndex);
                        clips.add(clipPosition, clip);

                        // The view is fetched at its old index before the view lists change, so it
                        // is the same view whose group just moved.
                        NexClipView child = (NexClipView) clipContainer.getChildAt(dragClipIndex);
                        clipContainer.removeView(child);
                        clipContainer.addView(child, clipPosition);

                        if(dropListener!= null)
                            dropListener.onScrollEnd();
                    }

                    // Once reset to -1, the ACTION_DRAG_ENDED that follows finds no child in
                    // showDraggedClip and leaves the layout alone.
                    dragClipIndex = -1;
                    resetClipViews();
                    break;
                }

                case DragEvent.ACTION_DRAG_ENDED:

                    showDraggedClip();

                    // Dropped outside the layer: remove the clip.
                    if (dragOut) {
                        NexClipView child = (NexClipView) clipContainer.getChildAt(dragClipIndex);
                        // Posted so the removal runs after the drag-end dispatch has finished; it
                        // reports the removal once the clip is gone.
                        post(new ClipRemoveRunnable(this, child));
                        dragOut = false;
                    }

                    // From here on, drag events go to the external listener until dragState is set
                    // to DRAG_STATE_DRAG again.
                    dragState = DRAG_STATE_NONE;

                    if (hoverState != HOVER_STATE_NONE) {
                        hoverState = HOVER_STATE_NONE;
                        if (stateListener != null)
                            stateListener.onItemClick(hoverState);
                    }

                    adjustClipArea();
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    updateExpandedClip(x);
                    dragOut = false;

                    if (hoverState != HOVER_STATE_NONE) {
                        hoverState = HOVER_STATE_NONE;
                        if (stateListener != null)
                            stateListener.onItemClick(hoverState);
                    }

                    break;

                // Only an exit through the top of the layer's visible rect counts as dragged out.
                // Exits through the other sides leave dragOut unchanged.
                case DragEvent.ACTION_DRAG_EXITED: {

                    Rect rect = new Rect();
                    getGlobalVisibleRect(rect);

                    if (event.getY() < rect.top) {
                        collapseExpandedClip();
                        dragOut = true;

                        if (hoverState != HOVER_STATE_IMAGE) {
                            hoverState = HOVER_STATE_IMAGE;
                            if (stateListener != null)
                                stateListener.onItemClick(hoverState);
                        }
                    }

                    break;
                }

                default:
                    break;
            }
        } else {
            if(dragListener != null)
                dragListener.onDrag(v, event);
        }

        // Always true: returning true from ACTION_DRAG_STARTED keeps this view receiving the rest
        // of the drag's events.
        return true;
    }

    public final void collapseExpandedClip() {
        Log.d(TAG, "NexClipLayer:setClipCollapse " + expandedClip);
        if (expandedClip >= 0) {
            View view = clipContainer.getChildAt(expandedClip);
            if (view instanceof NexClipView) {
                ((NexClipView)view).collapseWidth();
            }

            expandedClip = -1;
        }
    }

    public final void resetClipViews() {
        // Resets every child, not just the expanded one, and then clears expandedClip.
        for(int i = clipContainer.getChildCount() - 1; i >= 0; i--) {
            View view = clipContainer.getChildAt(i);
            if(view instanceof NexClipView) {
                ((NexClipView)view).resetWidth();
            }
        }

        expandedClip = -1;
    }

    /**
     * Start clip temporary shadow
     */
    public final void startClipShadow() {

        if(hasIncompleteClip) return;

        int left = 0;

        int count = clipContainer.getChildCount();
        Log.d(TAG, "NexClipLayer:startClipShadow expandedClip=" + expandedClip + ", total=" + count);
        if(expandedClip >= 0 && expandedClip < count) {
            View lastView = clipContainer.getChildAt(expandedClip);
            if (lastView != null) {
                left = lastView.getLeft() - getScrollX();
            }

        } else if (count > 0) {
            View lastView = clipContainer.getChildAt(count - 1);
            if (lastView != null) {
                left = lastView.getRight() - getScrollX();
            }
        } else {
            left = containerPadding;
        }

        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = left;
        params.y = rect.top;
        params.width = clipWidth;
        params.height = clipHeight;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = 0;

        NexClipView clipView = new NexClipView(this, getContext());
        clipView.setClipState(TabStyle.NEW);
        windowManager.addView(clipView, params);

        shadowView = clipView;
        shadowParams = params;

        // Set before adjustClipArea so the call sees the shadow and widens the padding.
        shadowShown = true;

        adjustClipArea();
    }

    /**
     * Stop clip temporary shadow
     */
    public final void stopClipShadow() {

        if (shadowShown) {
            windowManager.removeView(shadowView);
            shadowView = null;
            shadowShown = false;

            adjustClipArea();
        }

        stopScrollTimer();
    }

    public final boolean isDragging() {
        return dragState != DRAG_STATE_NONE;
    }

    /**
     * Ends any drag in progress and restores the normal clip layout.
     */
    public final void resetDragState() {
        // showDraggedClip runs while dragOut still holds the drag's value, so a child hidden for a
        // drag inside is restored first.
        showDraggedClip();
        collapseExpandedClip();
        stopClipShadow();

        dragOut = false;
        dragState = DRAG_STATE_NONE;
        dragPointerId = -1;
        dragClipIndex = -1;

        if (hoverState != HOVER_STATE_NONE) {
            hoverState = HOVER_STATE_NONE;
            if (stateListener != null)
                stateListener.onItemClick(hoverState);
        }

        adjustClipArea();
    }

    public final void clearSelectedView() {
        if (selectedView != null) {
            View view = selectedView;
            // Cleared before the invalidate, so the redraw no longer sees this view as selected.
            selectedView = null;
            view.postInvalidate();
        }
    }

    /**
     * Duration in milliseconds of each shadow slide.
     */
    private static final int INTERVAL_MILLIS = 133;
    static final int SCROLL_STATE_DRAGGING = 1;
    static final int SCROLL_STATE_IDLE = 0;
    /** Whether the temporary clip shadow is shown */
    boolean shadowShown;

    /**
     * Moves the temporary clip shadow to the given position.
     */
    public final void updateClipShadow(int position) {
        Log.d(TAG, "NexClipLayer:updateClipShadow prev=" + expandedClip + ", new=" + position
                + ", total=" + clipContainer.getChildCount());

        // Cancels any running animator, including a move or snapshot flight, so only the newest
        // slide runs.
        if(shadowShown && position >= 0) {

            if (animator != null) {
                animator.cancel();
                animator = null;
            }

            int x = shadowParams.x;
            // Slot x in content coordinates, turned into a delta from the shadow's current x. With
            // padding 6, slot 3 and clipWidth 336, targetx is 1014. With the shadow at 200 and
            // scrollX 300, destx is 1014 - 200 - 300 = 514.
            int targetx = containerPadding + (position * clipWidth);

            int destx = targetx - x - getScrollX();
            Log.d(TAG, "NexClipLayer:updateClipShadow mWindowParams.x=" + shadowParams.x + ", dx=" + destx);

            Animator va = ValueAnimator.ofObject(new ClipShadowEvaluator(this, x, destx), 0, 1.0F);

            va.setDuration(INTERVAL_MILLIS);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addListener(new ClipShadowAnimListener(this));

            va.start();

            this.animator = va;
        }
    }

    /**
     * Return a clip for incomplete stage. (temporary clip)
     * If not exist, it return value is null.
     */
    public final ClipGroup getIncompleteClip() {

        return (incompleteView instanceof NexClipView) ? ((NexClipView)incompleteView).getClip() : null;
    }

    public final void scheduleScrollEnd() {

        // Removing the pending callback first means repeated calls within 100 ms lead to one run.
        removeCallbacks(scrollEndRunnable);
        postDelayed(scrollEndRunnable, 100);
    }

    @Override
    protected void onScrollChanged(int horizontal, int vertical, int oldHorizontal, int oldVertical) {
        super.onScrollChanged(horizontal, vertical, oldHorizontal, oldVertical);

        if (horizontal != oldHorizontal) {

            // Reposted on each horizontal change, so idleRunnable runs only after 100 ms pass
            // without a scroll.
            removeCallbacks(idleRunnable);
            postDelayed(idleRunnable, 100);

            if(scrollState == SCROLL_STATE_IDLE) {
                scrollState = SCROLL_STATE_DRAGGING;
            }
        }
    }

    @Override
    public void setOnDragListener(OnDragListener l) {

        // Stores the listener instead of installing it, so drag events still arrive at onDrag,
        // which forwards them whenever dragState is not DRAG_STATE_DRAG.
        dragListener = l;
    }
}
