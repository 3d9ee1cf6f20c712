package com.lanlaza.app.kinemix.view;

import android.content.ClipData;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanlaza.app.common.util.Log;

final class NexClipLayer$NexClipView$1 extends
GestureDetector.SimpleOnGestureListener
{
    NexClipLayer$NexClipView$1(NexClipView nexclipview)
    {
        view = nexclipview;
    }

    /**
     * A double tap is reported through onClipLongClick; a group no longer in the layer gives -1
     * and is not reported.
     */
    public final boolean onDoubleTap(MotionEvent motionevent)
    {
        int clipIndex = view.layer.clips.indexOf(view.clip);
        if(clipIndex != -1 && view.layer.clickListener != null)
            if(view.layer.clickListener.onClipLongClick(clipIndex, view))
                return true;
        return super.onDoubleTap(motionevent);
    }

    public final boolean onDown(MotionEvent motionevent)
    {
        // Tracks this pointer so onTouchEvent ignores other fingers until it is released.
        view.layer.dragPointerId = motionevent.getPointerId(0);
        view.layer.dragOut = false;
        return true;
    }

    public final void onLongPress(MotionEvent motionevent)
    {
        // No reorder drag while another drag or removal is active, or while the click listener
        // reports disabled.
        if(view.layer.dragState != 0 || view.layer.clickListener != null && !view.layer.clickListener.isEnabled())
            return;
        int clipPosition = view.layer.getClipPositionAt((int)motionevent.getRawX());
        if(clipPosition != -1)
        {
            view.layer.dragClipIndex = clipPosition;
            View.DragShadowBuilder shadowDragBuilder = new View.DragShadowBuilder(view);
            // The drag payload is empty; the layer's onDrag does all the handling once dragState
            // is 1.
            view.startDrag(ClipData.newPlainText("", ""), shadowDragBuilder, null, 0);
            view.layer.dragState = 1;
        }
    }

    public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        boolean ret = true;
        // distanceY is positive when the finger moves up. More than 10 px while idle starts a
        // swipe removal.
        if(f1 > 10F && view.layer.dragState == 0)
        {
            // Stops the layer and its parents from taking the rest of the gesture as a scroll.
            view.layer.requestDisallowInterceptTouchEvent(true);
            view.layer.dragState = 2;

            // Show a copy of the clip that follows the finger for removal.
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // 51 is LEFT|TOP, 664 is the same four overlay flags used by the layer, and -2 is
            // PixelFormat.TRANSPARENT.
            params.gravity = 51;
            params.x = rect.left;
            params.y = rect.top;
            params.width = view.layer.clipWidth;
            // Includes the bottom padding so the overlay matches the view's measured height.
            params.height = view.layer.clipHeight + view.layer.clipPaddingBottom;
            params.flags = 664;
            params.format = -2;
            params.windowAnimations = 0;
            ImageView imageView = new ImageView(view.context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setDrawingCacheEnabled(true);
            // The drawing cache supplies a bitmap of the view as currently drawn; the original is
            // then hidden behind the overlay.
            imageView.setImageBitmap(view.getDrawingCache());
            view.layer.windowManager.addView(imageView, params);
            view.setVisibility(4);
            view.shadowImage = imageView;
            view.shadowParams = params;
            // The start y; the overlay may move up from it but never below it.
            view.shadowTop = params.y;

            view.layer.adjustClipArea();
        }
        if(view.layer.dragState == 2)
        {
            if(view.shadowImage != null)
            {
                // Subtracted because positive distanceY means upward movement; the clamp stops the
                // overlay going below its start.
                view.shadowParams.y -= (int)f1;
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
                if(view.layer.hoverState != 1)
                {
                    view.layer.hoverState = 1;
                    if(view.layer.stateListener != null)
                        view.layer.stateListener.onItemClick(view.layer.hoverState);
                }
            } else
            if(view.layer.hoverState != 0)
            {
                view.layer.hoverState = 0;
                if(view.layer.stateListener != null)
                    view.layer.stateListener.onItemClick(view.layer.hoverState);
            }
        } else
        {
            ret = super.onScroll(motionevent, motionevent1, f, f1);
        }
        return ret;
    }

    public final boolean onSingleTapConfirmed(MotionEvent motionevent)
    {
        // Fires only when no double tap follows.
        int index = view.layer.clips.indexOf(view.clip);
        if(index != -1 && view.layer.clickListener != null)
            if(view.layer.clickListener.onClipClick(index, view))
                return true;
        return super.onSingleTapConfirmed(motionevent);

    }

    private NexClipView view;
}
