/*
 * Turns export events into changes on ExportActivity's screen, working directly on its
 * package-visible fields: progress bar and text, buttons, fragments, exportStatus and the shared
 * animator. onProgress animates the bar forward to each reported percent. onComplete ramps the bar
 * to 100 over two seconds and, once that animation ends, swaps in the share and export-list
 * fragments if exportStatus is nonzero, then sets exportStatus to 2. onCancelled sets exportStatus
 * to 0 and restores the preview fragment. Each new animation is stored in activity.animator, and
 * the one held there before is cancelled first when still active.
 */
package com.lanlaza.app.kinemix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Toast;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.export.ExportCallback;
import com.lanlaza.app.kinemix.export.HighlightExporter;
import com.lanlaza.app.kinemix.export.IndexedExporter;
import com.lanlaza.app.kinemix.fragment.ExportListFragment;
import com.lanlaza.app.kinemix.fragment.PreviewFragment;
import com.lanlaza.app.kinemix.fragment.ShareFragment;
import com.lanlaza.app.kinemix.util.AppUtils;

//*************************************************************
// Export Callback Listener
//*************************************************************

final class ExportActivityListener implements ExportCallback {
	final ExportActivity activity;

	ExportActivityListener(ExportActivity activity) { this.activity = activity; }

    /**
     * Prepare and start events are only logged; they change nothing on screen.
     */
    @Override
    public final void onPrepared() {
		Log.d(ExportActivity.TAG, "ExportListener:onPrepare()");
    }

    @Override
    public final void onError(int code) {
    	// Code 26 gets its own audio-mixing message; every other code shows the generic
    	// export-failure toast.
    	if (code == 26) {
    		Toast.makeText(activity, R.string.msg_audio_mixing_failed, Toast.LENGTH_SHORT).show();
    	} else {
    		Toast.makeText(activity, R.string.msg_export_failed, Toast.LENGTH_SHORT).show();
    	}
    }

    @Override
    public final void onProgress(HighlightExporter exporter, int percent, int exportIndex, int exportCount) {
		int current;
		int progressMax = activity.progressMax;
		
		// For an IndexedExporter both the ceiling and the percent are scaled by
		// exportIndex/exportCount, e.g. progressMax 100, percent 80, exportIndex 1, exportCount 4
		// gives a ceiling of 25 and a percent of 20; the float casts keep the ratio from
		// truncating to 0 in integer division.
		if (exporter instanceof IndexedExporter) {
			progressMax = (int) (progressMax*(float)exportIndex/(float)exportCount);
			percent = (int) (percent*(float)exportIndex/(float)exportCount);
		}
		
		current = activity.progressBar.getProgress();
		
		Log.d(ExportActivity.TAG, "ExportListener:onProgress " + percent +  ", curent=" + current + ", progressMax=" + progressMax);
		// The bar only moves forward: a negative percent, one not above the bar's current value,
		// or one above the scaled ceiling is ignored, so repeated or late reports never pull the
		// bar back.
		if (percent >= 0 && percent > current && percent <= progressMax) {
			// Stopping the running animation first keeps two animators from writing to the bar at
			// the same time.
			if (activity.animator != null && activity.animator.isRunning()) {
				activity.animator.cancel();
                activity.animator = null;
			}
            // The evaluator doubles as a per-frame hook: every interpolated integer between
            // current and percent is written to the bar and the label during the one-second
            // animation.
            ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator() {
				@Override
				public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
					int value = super.evaluate(fraction, startValue, endValue);
					activity.progressBar.setProgress(value);
					activity.progressText.setText(value+"%");
					return value;
				}				
			}, current, percent);
			
            animator.setDuration(1000);
			animator.start();
            activity.animator = animator;
		}
    }

    @Override
    public final void onComplete(final String[] outputs) {
    	Log.d(ExportActivity.TAG, "ExportListener:onStop() " + outputs);
        // Cancels any progress animation so it cannot keep writing to the bar while the final ramp
        // runs.
        if (activity.animator != null) {
            activity.animator.cancel();
            activity.animator = null;
        }

        // current is read once; the animator runs 0 to 1 and each frame maps to current + (100 -
        // current) * fraction, e.g. starting at 40, fraction 0.5 shows 70 and fraction 1 shows
        // 100.
        final int current = activity.progressBar.getProgress();
        ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator() {
            @Override
            public Float evaluate(float fraction, Number startValue, Number endValue) {
                float value = super.evaluate(fraction, startValue, endValue);
                int progress = current+(int)((100-current)*value);
                activity.progressBar.setProgress( progress );
                activity.progressText.setText(progress+"%");
                return value;
            }
        }, 0, 1.0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Any exception thrown while switching to the completion screen is caught and
                // dropped.
                try {
                    // An exportStatus of 0, which onCancelled sets, skips the whole completion
                    // step.
                    if (activity.exportStatus != 0) {
                        ExportActivity.onExportComplete(activity, outputs);
                        if (activity.hasSubtitle) {
                            ExportActivity.addSubtitleClips(activity, outputs);
                        }

                        activity.subtitleText.setHint("");
                        activity.subtitleText.setText("");
                        activity.subtitleField.setOnClickListener(null);
                        activity.subtitleField.setClickable(false);

                        activity.saveButton.setVisibility(View.GONE);
                        activity.homeButton.setVisibility(View.VISIBLE);
                        AppUtils.fadeOut(activity.progressField);

                        ShareFragment share = new ShareFragment();
                        ExportListFragment export = new ExportListFragment();

                        // Both fragments get the same arguments: the project and the activity's
                        // export index.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_project", activity.project);
                        bundle.putInt("extra_index", activity.exportIndex);

                        share.setArguments(bundle);
                        export.setArguments(bundle);

                        // commitAllowingStateLoss lets the swap go through even if the animation
                        // ends after the activity has saved its state, where commit() would throw
                        // IllegalStateException.
                        activity.getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                                .replace(R.id.content, share)
                                .replace(R.id.drawer_content, export)
                                .commitAllowingStateLoss();

                        // Status 2 marks the export finished; the drawer holding the export list
                        // is unlocked only now.
                        activity.exportStatus = 2;
                        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                } catch (Exception e) { }
            }
        });
        animator.setDuration(2000);
        animator.start();
        activity.animator = animator;
    }

    @Override
    public final void onStarted() {
		Log.d(ExportActivity.TAG, "ExportListener:onStart()");
    }

    @Override
    public final void onCancelled() {
		Log.d(ExportActivity.TAG, "ExportListener:onAbort()");
		try {
            // Setting 0 here makes a completion animation that ends later skip its screen changes.
            activity.exportStatus = 0;
            activity.subtitleField.setVisibility(View.VISIBLE);

            activity.saveButton.setVisibility(View.VISIBLE);
            activity.homeButton.setVisibility(View.GONE);
            AppUtils.fadeOut(activity.progressField);

            PreviewFragment preview = new PreviewFragment();
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content, preview).commit();
        } catch (Exception e) { }
    }

}
