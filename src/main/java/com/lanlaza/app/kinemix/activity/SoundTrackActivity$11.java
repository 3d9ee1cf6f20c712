package com.lanlaza.app.kinemix.activity;

import android.animation.FloatEvaluator;

import com.lanlaza.app.kinemix.view.NexRhombusImageView;

/**
 * Flip-out half of the setup-button flip. It rotates about the button centre from 0 to -90 degrees
 * toward detail, or from 0 to 90 back, ending edge-on.
 */
final class SoundTrackActivity$11 extends FloatEvaluator {
	private final NexRhombusImageView view;
	private final boolean toDetail;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$11(SoundTrackActivity activity, NexRhombusImageView view, boolean toDetail) {
    	this.activity = activity;
    	this.view = view;
    	this.toDetail = toDetail;
    }
    
    @Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float v = super.evaluate(fraction, startValue, endValue);
		view.setPivotX(activity.setupButton.getWidth() / 2);
		view.setPivotY(activity.setupButton.getHeight() / 2);
		view.setRotationX(toDetail ? -90 * v : 90 * v);
		return v;
	}
}
