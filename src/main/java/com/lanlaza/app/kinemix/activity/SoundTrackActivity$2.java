package com.lanlaza.app.kinemix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.view.NexRhombusImageView;

/**
 * Swaps the image while the button is edge-on between the two flip halves. This also runs when the
 * flip is cancelled, so the image still ends on the requested side.
 */
final class SoundTrackActivity$2 extends AnimatorListenerAdapter {
    private final NexRhombusImageView view;
    private final Bitmap bitmap;
    private final boolean toDetail;
    private SoundTrackActivity activity;
    
    SoundTrackActivity$2(SoundTrackActivity activity, boolean toDetail, NexRhombusImageView view, Bitmap bitmap) {
        this.activity = activity;
    	this.toDetail = toDetail;
        this.view = view;
        this.bitmap = bitmap;
    }
    
    @Override
    public final void onAnimationEnd(Animator animation) {
        if (toDetail) {
            view.setImageResource(R.drawable.soundtrack_selectbox);
        } else {
            view.setImageBitmap(bitmap != null ? bitmap : activity.defaultCover);
        }
    }
}
