/*
 * Draws one ClipGroup of a NexClipLayer as a tab with its thumbnail, type icon, focus frame and
 * press highlight, and turns touch gestures into clicks, reorder drags and swipe-up removals.
 * Sizes, drawables, the WindowManager and the gesture state come from the layer, and the view
 * writes dragState, dragPointerId, dragOut and hoverState back, so all clip views of a layer share
 * one gesture state. Width changes set layout width, viewWidth and drawOffset together, which
 * onMeasure and onDraw read. A swipe removal puts an overlay ImageView window under the finger
 * and, when the clip is released outside, posts the removal.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;

import java.util.List;

/**
 * Clip view shown in the clip layer.
 */
public class NexClipView extends View
{
    /**
     * Without a group the view holds an empty ClipGroup, as the insertion shadow does.
     */
    public NexClipView(NexClipLayer layer, Context context)
    {
        this(layer, context, null);
    }

    /**
     * Reads layer.clipWidth at construction, so the layer's sizes must be set before any view is
     * created.
     */
    public NexClipView(NexClipLayer layer, Context context, ClipGroup clips)
    {
        super(context);
        this.layer = layer;
        // The listener is created before the detector that is built from it.
        this.gestureListener = new ClipGestureListener(this);
        Log.d(NexClipLayer.TAG, "NexClip clips=" + clips);
        this.context = context;
        if(clips != null)
            clip = clips;
        else
            clip = new ClipGroup();
        drawOffset = 0;
        // Starts at one clip width with no offset; later changes come only from setClipWidth, the
        // width animators and resetWidth.
        viewWidth = layer.clipWidth;
        gestureDetector = new GestureDetector(context, this.gestureListener);
    }

    /**
     * Needs layout params, so the view must already be in a container. onMeasure ignores the specs
     * and uses viewWidth.
     */
    public final void setClipWidth(int width)
    {
        viewWidth = width;
        // Clearing drawOffset makes the content draw from the left edge again, as it does at rest.
        drawOffset = 0;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);
        // Measured at once so the new width applies without waiting for a layout pass; a width of
        // 0 hides the clip.
        measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(layer.clipWidth, View.MeasureSpec.EXACTLY));
    }

    public final void setClipState(TabStyle type)
    {
        // The style is stored on the group itself, so every view holding the same group shows it.
        clip.type = type;
    }

    /**
     * True for the half-width LEFT and RIGHT tabs, which onDraw draws in half the slot; NORMAL and
     * NEW are full tabs.
     */
    public final boolean isEdgeClip()
    {
        return clip.type == TabStyle.LEFT || clip.type == TabStyle.RIGHT;
    }

    /**
     * Returns the held group itself, which the layer finds with clips.indexOf.
     */
    public final ClipGroup getClip()
    {
        return clip;
    }

    public final List<Clip> getClipItems()
    {
        // The group's own list, not a copy.
        return clip.clips;
    }

    public final Clip getPrimaryClip()
    {
        // The first clip sets the thumbnail through its source path and start time, and sets the
        // icon through its media type.
        return clip.first();
    }

    /**
     * Widening the clip animation.
     */
    public final void expandWidth()
    {
        // A new width animation cancels the previous one. A visible clip widens to twice
        // clipWidth, for example 112 to 224; a hidden one only to clipWidth.
        if(widthAnimator != null)
        {
            widthAnimator.cancel();
            widthAnimator = null;
        }
        // Starts from the current drawn width, so an interrupted animation carries on from where
        // it stopped.
        int startw = getWidth();
        int endw = getVisibility() != View.VISIBLE ? layer.clipWidth : layer.clipWidth << 1;
        // The evaluator gets the start width and the change, and the 0-to-1 values only supply the
        // fraction; for example 112 to 224 gives a change of 112.
        Animator anim = ValueAnimator.ofObject(new ExpandWidthEvaluator(this, startw, endw - startw), new Object[] {
            Integer.valueOf(0), Float.valueOf(1.0F)
        });
        // The listener sets expanded when the animation ends or is cancelled.
        anim.addListener(new ExpandWidthListener(this));
        anim.setDuration(133L);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
        // Kept so a later width call or the release of a removal drag can cancel it.
        widthAnimator = anim;
    }

    /**
     * Reduce the width of the clip animation.
     */
    public final void collapseWidth()
    {
        if(widthAnimator != null)
        {
            widthAnimator.cancel();
            widthAnimator = null;
        }
        // Starting from the live width avoids a jump when a widening is cut short.
        int startw = getWidth();
        // A visible clip narrows to clipWidth; a hidden one to 0, which removes its slot.
        int endw = getVisibility() != View.VISIBLE ? 0 : layer.clipWidth;
        // For example, a visible clip at 224 changes by -112 to 112, and a hidden one at 112
        // changes by -112 to 0.
        Animator anim = ValueAnimator.ofObject(new CollapseWidthEvaluator(this, startw, endw - startw), new Object[] {
            Integer.valueOf(0), Float.valueOf(1.0F)
        });
        anim.addListener(new CollapseWidthListener(this));
        anim.setDuration(133L);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
        widthAnimator = anim;
    }

    /**
     * Reset the original clip width after clip expansion.
     */
    public final void resetWidth()
    {
        // Returns to clipWidth at once, without animation, and clears expanded.
        if(widthAnimator != null)
        {
            widthAnimator.cancel();
            widthAnimator = null;
        }
        // Needs layout params, so the view must already be in a container.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = layer.clipWidth;
        setLayoutParams(params);
        measure(View.MeasureSpec.makeMeasureSpec(layer.clipWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(layer.clipHeight, View.MeasureSpec.EXACTLY));
        drawOffset = 0;
        // viewWidth must equal the layout width, because onMeasure reports viewWidth.
        viewWidth = layer.clipWidth;
        expanded = false;
    }

    public final void loadThumbnail()
    {
        // An empty group, as in the shadow, requests nothing.
        if(clip != null && clip.clips.size() > 0)
        {
            Log.d(NexClipLayer.TAG, "NexClipLayer:loadThumbnail request [ " + clip.first().getSourcePath() + ", " + clip.first().getStartTime() + " ]");
            // The bitmap is requested at one clip's size and arrives through
            // ThumbnailLoadCallback, which stores it and requests a redraw.
            ThumbnailLoader.getInstance(getContext()).loadBitmapSized(clip.first().getSourcePath(), clip.first().getStartTime(), layer.clipWidth, layer.clipHeight, new ThumbnailLoadCallback(this));
        }
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        try
        {
            // Any failure of the thumbnail request is dropped so attaching the view is unaffected.
            loadThumbnail();
        }
        catch(Exception e) { }
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas)
    {
        int left;
        int right;
        super.onDraw(canvas);
        // Drawn shifted by drawOffset so a widened view leaves the gap on its left and the clip on
        // its right.
        layer.clipBackgrounds[clip.type.code].setBounds(drawOffset + layer.clipPaddingLeft, 0, (drawOffset + layer.clipWidth) - layer.clipPaddingRight, layer.clipHeight);
        layer.clipBackgrounds[clip.type.code].draw(canvas);
        // Inset by padding and border; bottom uses clipHeight, so the bottom padding strip that
        // onMeasure adds stays empty.
        left = layer.clipPaddingLeft + drawOffset + layer.clipBorder;
        int top = layer.clipPaddingTop + layer.clipBorder;
        int bottom = layer.clipHeight - layer.clipBorder;
        // A full tab insets the thumbnail by the paddings and the border on both sides. For
        // example, clipWidth 112 with 2 px for each gives left 4 and right 108.
        if(clip.type == TabStyle.NORMAL || clip.type == TabStyle.NEW)
            right = layer.clipWidth + left - (layer.clipPaddingLeft + layer.clipPaddingRight + (layer.clipBorder << 1));
        else
        {
            // Edge tabs use half the width; RIGHT moves into the right half. With the same values,
            // LEFT spans 4 to 56 and RIGHT spans 56 to 108.
            if(clip.type == TabStyle.RIGHT)
                left += layer.clipWidth / 2 - (layer.clipPaddingLeft + layer.clipBorder);
            right = left + layer.clipWidth / 2 - (layer.clipPaddingLeft + layer.clipBorder);
        }
        // dst bounds both the thumbnail and the press highlight.
        Rect dst = new Rect(left, top, right, bottom);
        // The thumbnail area stays empty until the loader delivers a bitmap, and a recycled bitmap
        // is skipped.
        if(clip != null && clip.clips.size() > 0 && thumbnail != null && !thumbnail.isRecycled())
        {
            // The whole bitmap is stretched into dst, with no aspect correction.
            canvas.drawBitmap(thumbnail, new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight()), dst, null);
            // The type icon appears only on normal tabs: images get the snapshot icon, every other
            // type the video icon.
            if(clip.type == TabStyle.NORMAL)
            {
                Drawable icon = null;
                if(clip.first().getType() == MediaType.IMAGE)
                {
                    icon = layer.snapshotIcon;
                } else
                {
                    icon = layer.videoIcon;
                }
                // The icon sits in the thumbnail's top right corner, iconMargin plus clipBorder
                // wide and iconSize tall.
                icon.setBounds(right - layer.iconMargin - layer.clipBorder, top, right, top + layer.iconSize);
                icon.draw(canvas);
            }
        }
        // Only the layer's selected view gets the focus frame, with the same bounds as the
        // background.
        if(layer.selectedView == this)
        {
            layer.focusDrawable.setBounds(drawOffset + layer.clipPaddingLeft, 0, (drawOffset + layer.clipWidth) - layer.clipPaddingRight, layer.clipHeight);
            layer.focusDrawable.draw(canvas);
        }
        if(highlightAlpha > 0.0F)
        {
            // overlayDrawable belongs to the layer and is shared by every clip view, so its alpha
            // is set before each draw; 0.5 gives 127.
            layer.overlayDrawable.setAlpha((int)(255F * highlightAlpha));
            layer.overlayDrawable.setBounds(dst);
            layer.overlayDrawable.draw(canvas);
        }
        // Fade the press highlight in or out.
        if(pressed)
        {
            // Steps of 0.1 per frame fade the highlight over about ten frames; each postInvalidate
            // schedules the next step.
            if(highlightAlpha < 1.0F)
            {
                highlightAlpha += 0.1F;
                postInvalidate();
            }
        } else
        if(highlightAlpha > 0.0F)
        {
            // After release the highlight fades back out with the same 0.1 steps, one per redraw.
            highlightAlpha -= 0.1F;
            postInvalidate();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the parent's specs; a width of 0 hides a dragged or removed clip.
        setMeasuredDimension(viewWidth, layer.clipHeight + layer.clipPaddingBottom);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean ret = false;
        Log.d(NexClipLayer.TAG, "NexClipLayer:onTouchEvent mDragPointerId=" + layer.dragPointerId + ", mDragState=" + layer.dragState + ", mDragOut=" + layer.dragOut);
        // The id of the first pointer in this event.
        int pointerId = event.getPointerId(0);
        // Only the tracked pointer, or any pointer when none is tracked, reaches the gesture
        // detector.
        if(layer.dragPointerId == -1 || layer.dragPointerId == pointerId)
        {
            // Fed first, so onDown has already set dragPointerId and onScroll may have started a
            // removal before the action checks below.
            ret = gestureDetector.onTouchEvent(event);
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // A single-finger down starts the press highlight and resets the drag state.
            if(action == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1)
            {
                pressed = true;
                layer.dragState = NexClipLayer.DRAG_STATE_NONE;
                postInvalidate();
            } else
            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || event.getPointerCount() > 1)
            {
                // Only a removal drag needs cleanup here; in any other state the release just
                // clears the pointer and the press below.
                if(layer.dragState == NexClipLayer.DRAG_STATE_REMOVE)
                {
                    layer.resetClipViews();
                    Log.d(NexClipLayer.TAG, "NexClipLayer:stopRemoveShadow");
                    // Stops a collapse or widen started by onScroll, whose frames would otherwise
                    // overwrite the width set below.
                    if(widthAnimator != null)
                    {
                        widthAnimator.cancel();
                        widthAnimator = null;
                    }
                    if(shadowImage != null)
                    {
                        // shadowImage is cleared afterwards, so a second release does not try to
                        // remove the overlay again.
                        layer.windowManager.removeView(shadowImage);
                        shadowImage = null;
                    }
                    // A clip swiped out stays hidden at zero width until the posted removal;
                    // otherwise it is restored in place.
                    if(layer.dragOut)
                    {
                        setClipWidth(0);
                        setVisibility(View.INVISIBLE);
                    } else
                    {
                        setClipWidth(layer.clipWidth);
                        setVisibility(View.VISIBLE);
                    }
                    Log.d(NexClipLayer.TAG, "NexClipLayer:onTouchEvent clip=" + clip + ", dragOut=" + layer.dragOut);
                    if(layer.dragOut)
                    {
                        // Cleared before posting, so the removal does not depend on dragOut.
                        layer.dragOut = false;
                        layer.post(new SwipeRemoveRunnable(this));
                    } else
                    {
                        // NONE is reported only if the hover state changed, so the listener sees
                        // each change once.
                        if(layer.hoverState != NexClipLayer.HOVER_STATE_NONE)
                        {
                        	layer.hoverState = NexClipLayer.HOVER_STATE_NONE;
                        	if(layer.stateListener != null)
                        		layer.stateListener.onItemClick(layer.hoverState);
                        }
                        layer.dragState = NexClipLayer.DRAG_STATE_NONE;
                        layer.adjustClipArea();
                    }
                }
                // Releasing the pointer lets any finger start the next gesture.
                layer.dragPointerId = -1;
                pressed = false;
                postInvalidate();
            }
        }
        return ret;
    }

    /**
     * Used to build the removal overlay ImageView.
     */
    final Context context;
    /**
     * The group this view shows; it is the same object the layer keeps in its clips list.
     */
    final ClipGroup clip;
    /**
     * Horizontal shift in pixels for all drawing: 0 at rest, and up to clipWidth while the view is
     * widened.
     */
    int drawOffset;
    /**
     * The width onMeasure reports; 0 hides the slot.
     */
    int viewWidth;
    /**
     * Set only when a width animation ends, so it lags the visible width while one is running.
     */
    boolean expanded;
    /**
     * Null until the loader callback sets it.
     */
    Bitmap thumbnail;
    /**
     * The overlay window and its params; set by onScroll when a removal starts and used until
     * release.
     */
    ImageView shadowImage;
    WindowManager.LayoutParams shadowParams;
    /**
     * Screen y where the removal overlay started.
     */
    int shadowTop;
    /**
     * True from a single-finger down until release; onDraw fades the highlight toward it.
     */
    private boolean pressed;
    /**
     * Press highlight strength, changed in steps of 0.1 and read as 0 to 1.
     */
    private float highlightAlpha;
    /**
     * The running width animation, or null; at most one runs per view.
     */
    private Animator widthAnimator;
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    /**
     * Supplies sizes, drawables, the WindowManager, listeners and the gesture state shared by all
     * clip views.
     */
    NexClipLayer layer;

    /**
     * Turns detector callbacks into layer actions for one view; its only state is the view.
     */
    private static final class ClipGestureListener extends
    GestureDetector.SimpleOnGestureListener
    {
        ClipGestureListener(NexClipView nexclipview)
        {
            view = nexclipview;
        }

        /**
         * A double tap is reported through onClipLongClick; a group no longer in the layer gives -1
         * and is not reported.
         */
        public final boolean onDoubleTap(MotionEvent event)
        {
            int clipIndex = view.layer.clips.indexOf(view.clip);
            if(clipIndex != -1 && view.layer.clickListener != null)
                if(view.layer.clickListener.onClipLongClick(clipIndex, view))
                    return true;
            // When unhandled, the default result of false is returned.
            return super.onDoubleTap(event);
        }

        /**
         * Returning true makes onTouchEvent accept the down, so the rest of the gesture keeps
         * reaching this view.
         */
        public final boolean onDown(MotionEvent event)
        {
            // Tracks this pointer so onTouchEvent ignores other fingers until it is released.
            view.layer.dragPointerId = event.getPointerId(0);
            // A new touch never starts out in the swiped-out state.
            view.layer.dragOut = false;
            return true;
        }

        public final void onLongPress(MotionEvent event)
        {
            // No reorder drag while another drag or removal is active, or while the click listener
            // reports disabled.
            if(view.layer.dragState != NexClipLayer.DRAG_STATE_NONE || view.layer.clickListener != null && !view.layer.clickListener.isEnabled())
                return;
            // Looks up the clip under the screen x of the press; -1 means none, and then no drag
            // starts.
            int clipPosition = view.layer.getClipPositionAt((int)event.getRawX());
            if(clipPosition != -1)
            {
                // Stored on the layer as the index of the clip being dragged.
                view.layer.dragClipIndex = clipPosition;
                View.DragShadowBuilder shadowDragBuilder = new View.DragShadowBuilder(view);
                // The drag payload is empty; the layer's onDrag does all the handling once dragState
                // is 1.
                view.startDrag(ClipData.newPlainText("", ""), shadowDragBuilder, null, 0);
                view.layer.dragState = NexClipLayer.DRAG_STATE_DRAG;
            }
        }

        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            boolean ret = true;
            // distanceY is positive when the finger moves up. More than 10 px while idle starts a
            // swipe removal.
            if(distanceY > 10F && view.layer.dragState == NexClipLayer.DRAG_STATE_NONE)
            {
                // Stops the layer and its parents from taking the rest of the gesture as a scroll.
                view.layer.requestDisallowInterceptTouchEvent(true);
                view.layer.dragState = NexClipLayer.DRAG_STATE_REMOVE;

                // Show a copy of the clip that follows the finger for removal.
                Rect rect = new Rect();
                // Screen coordinates of the view, so the overlay starts exactly on top of it.
                view.getGlobalVisibleRect(rect);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // Left-top gravity makes x and y absolute offsets from the top left of the screen.
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.x = rect.left;
                params.y = rect.top;
                params.width = view.layer.clipWidth;
                // Includes the bottom padding so the overlay matches the view's measured height.
                params.height = view.layer.clipHeight + view.layer.clipPaddingBottom;
                // The overlay takes no touches or focus, so events keep coming to this view; it
                // may also be placed beyond the screen bounds.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                // A translucent format lets setAlpha fade the overlay.
                params.format = PixelFormat.TRANSPARENT;
                // No window animation, so the overlay appears and moves without delay.
                params.windowAnimations = 0;
                ImageView imageView = new ImageView(view.context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setDrawingCacheEnabled(true);
                // The drawing cache supplies a bitmap of the view as currently drawn; the original is
                // then hidden behind the overlay.
                imageView.setImageBitmap(view.getDrawingCache());
                view.layer.windowManager.addView(imageView, params);
                view.setVisibility(View.INVISIBLE);
                view.shadowImage = imageView;
                view.shadowParams = params;
                // The start y; the overlay may move up from it but never below it.
                view.shadowTop = params.y;

                view.layer.adjustClipArea();
            }
            // Also runs on the scroll that started the removal, so the overlay moves on that same
            // event.
            if(view.layer.dragState == NexClipLayer.DRAG_STATE_REMOVE)
            {
                if(view.shadowImage != null)
                {
                    // Subtracted because positive distanceY means upward movement; the clamp stops the
                    // overlay going below its start.
                    view.shadowParams.y -= (int)distanceY;
                    if(view.shadowParams.y > view.shadowTop)
                        view.shadowParams.y = view.shadowTop;
                    // Alpha fades linearly with height, never below 0. For example, shadowTop 1500 and
                    // y 750 give 0.5.
                    float offset = Math.max((float)view.shadowParams.y / (float)view.shadowTop, 0.0F);
                    Log.d(NexClipLayer.TAG, "NexClipLayer:updateRemoveShadow offset=" + offset);
                    view.shadowImage.setAlpha(offset);
                    view.layer.windowManager.updateViewLayout(view.shadowImage, view.shadowParams);
                    // More than one clip height above the start marks the clip as out and collapses
                    // it; coming back re-expands it.
                    if(view.shadowParams.y + view.layer.clipHeight < view.shadowTop)
                    {
                        // dragOut makes collapse and widen start once per crossing, not on every
                        // scroll event; for example, with shadowTop 1500 and clipHeight 100 the
                        // clip is out once y is below 1400.
                        if(!view.layer.dragOut)
                        {
                            view.collapseWidth();
                            view.layer.dragOut = true;
                        }
                    } else
                    if(view.layer.dragOut)
                    {
                        view.expandWidth();
                        view.layer.dragOut = false;
                    }
                }
                // The image hover state applies once the overlay's middle is above its starting top,
                // that is, after moving more than half its height.
                if(view.shadowParams != null && view.shadowParams.y + view.shadowParams.height / 2 < view.shadowTop)
                {
                    // HOVER_STATE_IMAGE is reported only on change; for example, with height 120
                    // and shadowTop 1500 it is set once y falls below 1440.
                    if(view.layer.hoverState != NexClipLayer.HOVER_STATE_IMAGE)
                    {
                        view.layer.hoverState = NexClipLayer.HOVER_STATE_IMAGE;
                        if(view.layer.stateListener != null)
                            view.layer.stateListener.onItemClick(view.layer.hoverState);
                    }
                } else
                if(view.layer.hoverState != NexClipLayer.HOVER_STATE_NONE)
                {
                    view.layer.hoverState = NexClipLayer.HOVER_STATE_NONE;
                    if(view.layer.stateListener != null)
                        view.layer.stateListener.onItemClick(view.layer.hoverState);
                }
            } else
            {
                // Outside a removal the default handling applies.
                ret = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return ret;
        }

        public final boolean onSingleTapConfirmed(MotionEvent event)
        {
            // Fires only when no double tap follows.
            int index = view.layer.clips.indexOf(view.clip);
            // -1 means the group has left the layer, and then no click is reported.
            if(index != -1 && view.layer.clickListener != null)
                if(view.layer.clickListener.onClipClick(index, view))
                    return true;
            return super.onSingleTapConfirmed(event);

        }

        private NexClipView view;
    }

    /**
     * Frame driver for expandWidth, holding the start width and the total change.
     */
    private static final class ExpandWidthEvaluator extends FloatEvaluator
    {
        ExpandWidthEvaluator(NexClipView nexClipview, int width, int delta)
        {
            view = nexClipview;
            startw = width;
            deltaw = delta;
        }

        /**
         * Widening frame. drawOffset follows the raw fraction, so the content slides right by up to
         * one clip width. viewWidth is kept equal to the width that onMeasure reports.
         */
        public final Float evaluate(float fraction, Number start, Number end)
        {
            float value = super.evaluate(fraction, start, end).floatValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // For example startw 112, deltaw 112 and value 0.5 give 168.
            layoutParams.width = startw + (int)(deltaw * value);
            view.setLayoutParams(layoutParams);
            view.drawOffset = (int)(view.layer.clipWidth * fraction);
            view.viewWidth = layoutParams.width;
            return value;
        }

        private NexClipView view;
        private final int startw;
        private final int deltaw;
    }

    /**
     * Marks the view as expanded once its widening ends.
     */
    private static final class ExpandWidthListener extends AnimatorListenerAdapter
    {
        ExpandWidthListener(NexClipView nexClipview)
        {
            view = nexClipview;
        }

        /**
         * Also runs on cancel, so an interrupted widening still marks the clip as expanded.
         */
        public final void onAnimationEnd(Animator animation)
        {
            view.expanded = true;
        }

        private NexClipView view;
    }

    /**
     * Frame driver for collapseWidth, holding the start width and the total change, which is
     * negative.
     */
    private static final class CollapseWidthEvaluator extends FloatEvaluator
    {
        CollapseWidthEvaluator(NexClipView nexClipview, int width, int delta)
        {
            view = nexClipview;
            startw = width;
            deltaw = delta;
        }

        /**
         * Narrowing frame: drawOffset runs from one clip width down to 0 as the width shrinks.
         */
        public final Float evaluate(float fraction, Number start, Number end)
        {
            float value = super.evaluate(fraction, start, end).floatValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // For example, from 224 with a change of -112, value 0.25 gives 196.
            layoutParams.width = startw + (int)(deltaw * value);
            view.setLayoutParams(layoutParams);
            // With clipWidth 112, value 0.25 gives an offset of 84, so the content slides left as
            // the gap closes.
            view.drawOffset = (int)(view.layer.clipWidth * (1.0F - value));
            view.viewWidth = layoutParams.width;
            return value;
        }

        private NexClipView view;
        private final int startw;
        private final int deltaw;
    }

    /**
     * Clears expanded once a narrowing ends.
     */
    private static final class CollapseWidthListener extends AnimatorListenerAdapter
    {
        CollapseWidthListener(NexClipView nexClipview)
        {
            view = nexClipview;
        }

        /**
         * Also runs on cancel, so an interrupted narrowing still clears expanded.
         */
        public final void onAnimationEnd(Animator animation)
        {
            view.expanded = false;
        }

        private NexClipView view;
    }

    /**
     * Receives the loaded bitmap for one view.
     */
    private static final class ThumbnailLoadCallback extends ThumbnailCallback
    {
        ThumbnailLoadCallback(NexClipView nexClipview)
        {
            view = nexClipview;
        }

        /**
         * postInvalidate may be called from any thread, so the redraw is requested that way.
         */
        public final void onLoaded(String fileName, Bitmap bitmap)
        {
            Log.d(NexClipLayer.TAG, "NexClipLayer:loadThumbnail result [ " + fileName + ", " + bitmap + " ]");
            // Replaces any earlier bitmap; onDraw checks isRecycled before drawing it.
            view.thumbnail = bitmap;
            view.postInvalidate();
        }

        private NexClipView view;
    }

    /**
     * Deferred removal of the view's group, posted on the layer when a swiped-out clip is
     * released.
     */
    private static final class SwipeRemoveRunnable implements Runnable
    {
        SwipeRemoveRunnable(NexClipView nexClipview)
        {
            view = nexClipview;
        }
        /**
         * Runs after a swipe removal. REMOVE and then NONE are reported back to back, then the layer
         * returns to idle and shrinks its padding.
         */
        public final void run()
        {
            // The group is removed before any state is reported, so listeners see the layer
            // without it.
            view.layer.removeClip(view.clip);
            if(view.layer.hoverState != NexClipLayer.HOVER_STATE_REMOVE)
            {
                view.layer.hoverState = NexClipLayer.HOVER_STATE_REMOVE;
                if(view.layer.stateListener != null)
                    view.layer.stateListener.onItemClick(view.layer.hoverState);
            }
            if(view.layer.hoverState != NexClipLayer.HOVER_STATE_NONE)
            {
                view.layer.hoverState = NexClipLayer.HOVER_STATE_NONE;
                if(view.layer.stateListener != null)
                    view.layer.stateListener.onItemClick(view.layer.hoverState);
            }
            // Idle is restored only here, after the removal; the release path left dragState at
            // REMOVE until now.
            view.layer.dragState = NexClipLayer.DRAG_STATE_NONE;
            view.layer.adjustClipArea();
        }

        private NexClipView view;
    }
}
