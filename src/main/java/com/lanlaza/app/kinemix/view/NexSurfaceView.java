/*
 * A SurfaceView that can paint a still bitmap stretched over its whole area during its own draw
 * pass, and logs surface lifecycle events. Each getHolder call registers this view as a callback
 * on the holder and keeps a reference so surfaceDestroyed can unregister it.
 */
package com.lanlaza.app.kinemix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanlaza.app.common.util.Log;

public class NexSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = NexSurfaceView.class.getSimpleName();

    /**
     * Stored by reference only; this class neither copies nor recycles it.
     */
    private Bitmap frame;
    private SurfaceHolder holder;
    
    public NexSurfaceView(Context context) {
        super(context);
    }
    public NexSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NexSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setFrame(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (frame != null) {
            // Drawn after super.draw so it lies on top, stretched to the view size without keeping
            // its aspect ratio.
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    @Override
    public SurfaceHolder getHolder() {
        // Kept so surfaceDestroyed can remove the callback from the same holder.
        holder = super.getHolder();
        holder.addCallback( this );
        return holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "NexSurfaceView:surfaceChanged format="+format+", width="+width+", height="+height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "NexSurfaceView:surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "NexSurfaceView:surfaceDestroyed");
        if (this.holder != null) {
            this.holder.removeCallback( this );
        }
    }
}
