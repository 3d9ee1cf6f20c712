package com.lanlaza.app.kinemix.activity;

import android.animation.FloatEvaluator;

import com.lanlaza.app.kinemix.view.NexRhombusImageView;

/**
 * Flip-in half. Toward detail it goes from 90 back to 0; otherwise from 270 to 360, which faces
 * like 0. Either way the rotation keeps its flip-out direction, and the overshoot briefly carries
 * v past 1.
 */
final class SoundTrackActivity$3 extends FloatEvaluator {
	private final boolean toDetail;
	private final NexRhombusImageView view;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$3(SoundTrackActivity activity, NexRhombusImageView view, boolean toDetail) {
    	this.activity = activity;
    	this.view = view;
    	this.toDetail = toDetail;
    }
    
	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float v = super.evaluate(fraction, startValue, endValue);
		view.setPivotX(activity.setupButton.getWidth() / 2);
		view.setPivotY(activity.setupButton.getHeight() / 2);
		view.setRotationX(toDetail ? 90 * (1 - v) : 270 + 90 * v);
		return v;
	}
}
