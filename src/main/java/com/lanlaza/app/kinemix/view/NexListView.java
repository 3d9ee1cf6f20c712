/*
 * An AdapterView that stores an adapter and follows a touch gesture through a small state machine.
 * A press records the touch point and the first child's left edge. A move that leaves a 10 px box
 * around the press point switches to dragging, and after that each move requests a new layout.
 * setSelection does nothing and getSelectedView returns null.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class NexListView extends AdapterView<Adapter> {
    private static final String TAG;
    private Adapter adapter;
    private float downX;
    private float downY;
    private int downLeft;
    /**
     * 0 means no gesture, 1 means a down was seen, and 2 means the touch moved more than 10 px on
     * either axis since the down.
     */
    private int touchState = 0;

    public NexListView(Context context) {
        super(context);
    }

    public NexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    static {
        TAG = NexListView.class.getSimpleName();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Drops the child views laid out for the previous adapter and asks for a fresh layout
        // pass.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter != null) {
            // Redraws after layout only while an adapter is set.
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no children the event is not consumed, so a parent can handle it.
        if (getChildCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            // Any other action resets touchState to 0.
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                // Needs at least one child, which the check above ensures.
                this.downLeft = getChildAt(0).getLeft();
                this.touchState = 1;
                break;
            // Releasing keeps touchState as it is; the next down sets it to 1 again.
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchState == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    // Example: a down at (100, 100) and a move to (105, 111) leave the box on y
                    // and start dragging.
                    if (x < this.downX - 10.0f || x > this.downX + 10.0f || y < this.downY - 10.0f || y > this.downY + 10.0f) {
                        this.touchState = 2;
                    }
                }
                if (this.touchState == 2) {
                    float dy = event.getY() - this.downY;
                    int left = (int) (((float) this.downLeft) + dy);
                    requestLayout();
                    break;
                }
                break;
            default:
                this.touchState = 0;
                break;
        }
        // Every event is consumed once children exist, so the rest of the gesture keeps arriving
        // here.
        return true;
    }
}
