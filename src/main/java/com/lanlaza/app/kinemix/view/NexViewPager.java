/*
 * ViewPager that can block swipes, scale its page-scroll animation durations, and put its own
 * page-change listener between ViewPager and the caller. The constructor uses reflection to
 * replace ViewPager's private mScroller with a PagerScroller that multiplies each startScroll
 * duration by scrollFactor. If that field cannot be set, the exception is ignored and the default
 * scroller stays. setOnPageChangeListener only stores the caller's listener, and the internal
 * listener forwards each of its three callbacks to it when it is not null.
 */
package com.lanlaza.app.kinemix.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

public class NexViewPager extends ViewPager {
    private static final String TAG = NexViewPager.class.getSimpleName();
    private boolean swipeEnabled = true;
    /**
     * Read by PagerScroller on every startScroll: 1.0 keeps the given duration and 2.0 doubles it.
     */
    float scrollFactor = 1.f;
    private PagerScroller scroller;
    OnPageChangeListener pageChangeListener;

    public NexViewPager(Context context) {
        this(context, null);
    }

    public NexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called because this class's override stores the listener instead of registering
        // it.
        super.setOnPageChangeListener(internalPageListener);

        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            scroller = new PagerScroller(this, context, new DecelerateInterpolator());
            f.set(this, scroller);
        } catch (Exception ignored) { }

        // A LayoutTransition animates the adding and removing of child pages.
        setLayoutTransition(new LayoutTransition());
    }

    public final void setScrollFactor(float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public final void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super stops all touch handling, including by child
        // pages.
        if (!swipeEnabled) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private final OnPageChangeListener internalPageListener = new OnPageChangeListener() {
        @Override
        public final void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public final void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    };
}
