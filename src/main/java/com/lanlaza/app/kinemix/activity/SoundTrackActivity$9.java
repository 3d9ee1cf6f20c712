package com.lanlaza.app.kinemix.activity;

import android.animation.FloatEvaluator;
import android.graphics.drawable.ColorDrawable;

/**
 * Animates the list/detail swap; detailShown is the state before the toggle. Returning to the
 * list, the list rises from its own height to 0, untilts from -45 degrees and fades in. Meanwhile
 * detail slides up by its height, tilts to 45 and fades out. Going to detail mirrors this.
 */
final class SoundTrackActivity$9 extends FloatEvaluator {
	private final boolean detailShown;
	private final ColorDrawable listDrawable;
	private final ColorDrawable detailDrawable;
	private SoundTrackActivity activity;
    
    SoundTrackActivity$9(SoundTrackActivity activity, boolean detailShown, ColorDrawable listDrawable, ColorDrawable detailDrawable) {
        this.activity = activity;
    	this.detailShown = detailShown;
    	this.listDrawable = listDrawable;
    	this.detailDrawable = detailDrawable;
    }
    
	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float v = super.evaluate(fraction, startValue, endValue);
		if (detailShown) {
            activity.listContainer.setPivotX(activity.listContainer.getWidth() / 2);
            activity.listContainer.setPivotY(0);
            activity.listContainer.setY(activity.listContainer.getHeight() - (activity.listContainer.getHeight() * v));
            activity.listContainer.setRotationX(-45 + (45 * v));
            activity.listContainer.setAlpha(v);

            activity.detailContainer.setPivotX(activity.detailContainer.getWidth() / 2);
            activity.detailContainer.setPivotY(activity.detailContainer.getHeight());
            activity.detailContainer.setY(-(activity.detailContainer.getHeight() * v));
            activity.detailContainer.setRotationX(45 * v);
            activity.detailContainer.setAlpha(1 - v);
		} else {
            activity.listContainer.setPivotX(activity.listContainer.getWidth() / 2);
            activity.listContainer.setPivotY(0);
            activity.listContainer.setY(activity.listContainer.getHeight() * v);
            activity.listContainer.setRotationX(-45 * v);
            activity.listContainer.setAlpha(1 - v);

            activity.detailContainer.setPivotX(activity.detailContainer.getWidth() / 2);
            activity.detailContainer.setPivotY(activity.detailContainer.getHeight());
            activity.detailContainer.setY(-activity.detailContainer.getHeight() + (activity.detailContainer.getHeight() * v));
            activity.detailContainer.setRotationX(45 - (45 * v));
            activity.detailContainer.setAlpha(v);
		}
		// The black backdrops peak at the midpoint and clear again. v=0.25 gives alpha 63, v=0.5
		// gives 127, and v=1 gives 0.
		if (v < 0.5f) {
			listDrawable.setAlpha((int)(255.0f * v));
			detailDrawable.setAlpha((int)(255.0f * v));
		} else {
			listDrawable.setAlpha((int)(255f * (.5f - (v - .5f))));
			detailDrawable.setAlpha((int)(255f * (.5f - (v - .5f))));
		}
		return v;
	}
}
