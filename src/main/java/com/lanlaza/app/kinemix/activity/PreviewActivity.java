/*
 * Shows a video preview that grows out of a thumbnail's on-screen rectangle and then plays the
 * video. onCreate reads the rectangle and the Video from the intent and loads the thumbnail. The
 * load callback works out a centred target size and animates the thumbnail and the SurfaceView to
 * it. When that animation ends, a MediaPlayer is prepared; onPrepared sizes the video view, starts
 * playback, fades it in and widens the background frame. Every exit path goes through finish(),
 * which shrinks the thumbnail back before closing. runningAnimator blocks touches and back presses
 * during animations, and the static listeners are told onPositive on opening and onNegative after
 * closing.
 */
package com.lanlaza.app.kinemix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends NexActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    private static final String TAG = PreviewActivity.class.getSimpleName();

    /**
     * Parcelable read from the "item" extra; its path is used both for the thumbnail and as the
     * MediaPlayer data source.
     */
    Video video;
    /**
     * Screen rectangle of the thumbnail, passed in as the "thumbRect" extra; both animations start
     * from it or return to it.
     */
    Rect thumbRect;
    /**
     * Fitted size computed in the thumbnail callback and reused by onPrepared and finish(); it
     * stays 0 until the bitmap has loaded.
     */
    int targetWidth;
    int targetHeight;
    /**
     * Holds the open or close AnimatorSet so touch and back handling can tell whether an animation
     * is still running.
     */
    Animator runningAnimator;
    /**
     * Set once in finish() and never cleared, so the closing sequence runs at most once and a late
     * onPrepared does nothing.
     */
    private boolean finishing = false;
    private SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;

    ImageView thumbView;
    SurfaceView videoView;
    View background;

    /**
     * Shared across all instances and guarded by synchronizing on the list itself; entries are
     * registered and unregistered through the two static methods below.
     */
    static final List<DialogCallback> listeners = new ArrayList<DialogCallback>();

    public static void addFragment(DialogCallback fragment) {
        synchronized (listeners) {
            // Duplicates are judged by equals(), so a callback added twice is still notified only
            // once per event.
            if (!listeners.contains(fragment)) {
                listeners.add(fragment);
            }
        }
    }

    public static void removeFragment(DialogCallback fragment) {
        synchronized (listeners) {
            if (listeners.contains(fragment)) {
                listeners.remove(fragment);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When no animation is running, any touch starts closing and is still dispatched. During
        // an animation the event is dropped and false is returned.
        if (runningAnimator == null || !runningAnimator.isRunning()) {
            if (!finishing) {
                finish();
            }
        } else {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Guards against re-entry from touch, back, pause and playback completion, which can all
        // call finish().
        if (!finishing) {
            finishing = true;

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            background.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);

            // The reverse animation starts from the same centred position the opening animation
            // ended at, not from the view's current coordinates.
            DisplayMetrics dm = getResources().getDisplayMetrics();

            int targetX = (dm.widthPixels / 2) - (targetWidth / 2);
            int targetY = (dm.heightPixels / 2) - (targetHeight / 2);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(thumbView, "x", targetX, thumbRect.left),
                    ObjectAnimator.ofFloat(thumbView, "y", targetY, thumbRect.top),

                    ValueAnimator.ofObject(new IntEvaluator() {
                        @SuppressLint("NewApi")
                        @Override
                        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                            Integer value = super.evaluate(fraction, startValue, endValue);
                            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                            params.width = value;
                            thumbView.setLayoutParams(params);
                            return value;
                        }
                    }, targetWidth, thumbRect.width()),

                    ValueAnimator.ofObject(new IntEvaluator() {
                        @SuppressLint("NewApi")
                        @Override
                        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                            Integer value = super.evaluate(fraction, startValue, endValue);
                            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                            params.height = value;
                            thumbView.setLayoutParams(params);
                            return value;
                        }
                    }, targetHeight, thumbRect.height())

            );
            animatorSet.setDuration(400);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The real Activity.finish() is deferred until the thumbnail is back at
                    // thumbRect, and the zero transition stops the system animation from playing
                    // over it.
                    PreviewActivity.super.finish();
                    overridePendingTransition(0, 0);

                    synchronized (listeners) {
                        // The try wraps the whole loop, so an exception from one callback ends the
                        // loop and the rest are not notified.
                        try {
                            for (DialogCallback fragment : listeners) {
                                if (fragment != null) {
                                    fragment.onNegative();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
            animatorSet.start();
            runningAnimator = animatorSet;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while an animation runs; otherwise super.onBackPressed() ends
        // up in the overridden finish().
        if (runningAnimator == null || !runningAnimator.isRunning()) {
            super.onBackPressed();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!finishing) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        Intent intent = getIntent();
        thumbRect = intent.getParcelableExtra("thumbRect");
        video = intent.getParcelableExtra("item");

        background = findViewById(R.id.background);
        videoView = (SurfaceView) findViewById(R.id.video);
        videoView.setVisibility(View.INVISIBLE);
        videoView.setAlpha(0);
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);

        thumbView = (ImageView) findViewById(R.id.thumb);
        // The thumbnail starts at exactly the thumbRect size; the callback below then moves it
        // from thumbRect.left/top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbRect.width(), thumbRect.height());

        thumbView.setLayoutParams(params);

        ThumbnailLoader.getInstance(this).displayWithCallback(thumbView, video.getPath(), new ThumbnailCallback() {
            @Override
            public void onLoaded(String key, final Bitmap bitmap) {
                int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                // The fitted height is the screen height less 120dp, and the width keeps the
                // bitmap's aspect ratio. For example, with a 1080x1920 screen where 120dp is
                // 360px, maxHeight is 1560; a 180x320 bitmap gives ratio 4.875, so the target is
                // 877x1560.
                int maxHeight = dm.heightPixels - (int) DeviceUtils.dpToPx(PreviewActivity.this.getResources(), 120);
                float ratio = (float) maxHeight / (float) bmpHeight;
                targetWidth = (int) (bmpWidth * ratio);
                targetHeight = maxHeight;

                DisplayMetrics canvasDm = getResources().getDisplayMetrics();

                // Centres the target, so the example above gives targetX = 540 - 438 = 102 and
                // targetY = 960 - 780 = 180.
                int targetX = (canvasDm.widthPixels / 2) - (targetWidth / 2);
                int targetY = (canvasDm.heightPixels / 2) - (targetHeight / 2);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(thumbView, "x", thumbRect.left, targetX),
                        ObjectAnimator.ofFloat(thumbView, "y", thumbRect.top, targetY),
                        ObjectAnimator.ofFloat(videoView, "x", thumbRect.left, targetX),
                        ObjectAnimator.ofFloat(videoView, "y", thumbRect.top, targetY),

                        ValueAnimator.ofObject(new FloatEvaluator() {
                            @Override
                            public Float evaluate(float fraction, Number startValue, Number endValue) {
                                Float value = super.evaluate(fraction, startValue, endValue);
                                ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                                params.width = thumbRect.width() + (int) ((targetWidth - thumbRect.width()) * value);
                                params.height = thumbRect.height() + (int) ((targetHeight - thumbRect.height()) * value);
                                thumbView.setLayoutParams(params);

                                // Below Jelly Bean an extra layout request is issued after the
                                // params change.
                                if (!DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                                    thumbView.requestLayout();
                                }

                                return value;
                            }
                        }, 0, 1)

                );
                animatorSet.setDuration(400);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the reference lets touches and back presses act again once the
                        // opening animation is done.
                        runningAnimator = null;

                        // The background is sized 4dp larger than the video target, and onPrepared
                        // later widens it starting from this same width.
                        int padding = (int) DeviceUtils.dpToPx(getResources(), 4);
                        ViewGroup.LayoutParams bgParams = background.getLayoutParams();
                        bgParams.width = targetWidth + padding;
                        bgParams.height = targetHeight + padding;
                        background.setLayoutParams(bgParams);
                        background.setVisibility(View.VISIBLE);

                        try {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(PreviewActivity.this, Uri.parse(video.getPath()));
                            mediaPlayer.setOnPreparedListener(PreviewActivity.this);
                            mediaPlayer.setOnCompletionListener(PreviewActivity.this);
                            // Preparation is asynchronous; playback starts only when onPrepared
                            // fires. Any setup exception is just printed, and the preview then
                            // stays on the still thumbnail.
                            mediaPlayer.prepareAsync();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                animatorSet.start();
                runningAnimator = animatorSet;

                // Listeners hear onPositive as soon as the opening animation starts, not when it
                // ends.
                synchronized (listeners) {
                    try {
                        for (DialogCallback fragment : listeners) {
                            if (fragment != null) {
                                fragment.onPositive();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // Releasing here frees the player whether or not it ever finished preparing. finish()
            // only stops it if it is playing.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen in any way, such as switching apps, runs the closing animation and
        // ends the activity.
        finish();

        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // If closing has already begun, the prepared player is neither shown nor started.
        if (!finishing) {
            ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
            videoParams.width = targetWidth;
            videoParams.height = targetHeight;
            videoView.setLayoutParams(videoParams);
            videoView.setVisibility(View.VISIBLE);

            // The holder captured in onCreate is bound to the player only now, after the view has
            // been sized and made visible.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.start();
        }

        if (!finishing) {
            final int padding = (int) DeviceUtils.dpToPx(this.getResources(), 4);
            // widen the background frame toward a 16:9 width
            final int targetW = (int) (targetHeight * (16f / 9f));
            final int diff = targetW - targetWidth;

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(videoView, "alpha", 0, 1),
                    ValueAnimator.ofObject(new FloatEvaluator() {
                        @Override
                        public Float evaluate(float fraction, Number startValue, Number endValue) {
                            Float value = super.evaluate(fraction, startValue, endValue);

                            ViewGroup.LayoutParams params = background.getLayoutParams();
                            params.width = targetWidth + padding + (int) (diff * value);
                            background.setLayoutParams(params);

                            return value;
                        }
                    }, 0, 1)
            );
            animatorSet.setDuration(400);
            animatorSet.start();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * None of the three surface callbacks does any work; surface handling relies only on the
     * holder being set in onPrepared.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

}
