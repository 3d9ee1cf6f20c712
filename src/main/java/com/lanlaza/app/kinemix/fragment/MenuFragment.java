/*
 * Menu overlay with three buttons that open the tutorial, settings and info screens. onCreateView
 * fades and swings the buttons in after a 400 ms delay. On two screen-size ranges it also rescales
 * them. animateOut swings them away, and MenuAnimatorListener then calls the registered
 * MenuCloseListener. The animating flag stops a second animateOut from starting while the first
 * still counts as running.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.InfoActivity;
import com.lanlaza.app.kinemix.activity.SettingActivity;
import com.lanlaza.app.kinemix.activity.TutorialActivity;
import com.lanlaza.app.kinemix.listener.MenuCloseListener;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MenuFragment.class.getSimpleName();

    ImageButton tutorialButton;
    ImageButton settingButton;
    ImageButton infoButton;

    /**
     * Set by animateOut; cleared in onActivityCreated or by MenuAnimatorListener once the fragment
     * is no longer resumed.
     */
    boolean animating;

    /**
     * Run when the close animation ends while the fragment is resumed; if null, nothing runs.
     */
    MenuCloseListener listener;

    public final void setListener(MenuCloseListener listener) {
        this.listener = listener;
    }

    public final void animateOut() {
        // Calls made while animating is set do nothing.
        if (!animating) {
            AnimatorSet animator = new AnimatorSet();
            // Buttons turn from face-on to edge-on (rotationY 0 to 90) over 400 ms with an
            // anticipate pull-back, the reverse of the opening swing.
            animator.playTogether(
                    ObjectAnimator.ofFloat(tutorialButton, "rotationY", 0, 90),
                    ObjectAnimator.ofFloat(settingButton, "rotationY", 0, 90),
                    ObjectAnimator.ofFloat(infoButton, "rotationY", 0, 90));
            animator.addListener(new MenuAnimatorListener(this));
            animator.setInterpolator(new AnticipateInterpolator());
            animator.setDuration(400);
            animator.start();
            animating = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each new activity creation starts with the flag cleared.
        animating = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.menu_tutorial:
                startActivity(new Intent(getActivity(), TutorialActivity.class));
                break;
            case R.id.menu_info:
                startActivity(new Intent(getActivity(), InfoActivity.class));
                break;

            case R.id.menu_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_menu, null);

        tutorialButton = AppUtils.findViewCached(result, R.id.menu_tutorial);
        tutorialButton.setOnClickListener(this);
        settingButton = AppUtils.findViewCached(result, R.id.menu_setting);
        settingButton.setOnClickListener(this);
        infoButton = AppUtils.findViewCached(result, R.id.menu_info);
        infoButton.setOnClickListener(this);

        // Zero-duration animations set all three buttons to alpha 0 at once, so they stay hidden
        // until the delayed fade-in begins.
        ObjectAnimator.ofFloat(tutorialButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(settingButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(infoButton, "alpha", 1, 0).setDuration(0).start();

        // After a 400 ms delay, all three fade in and swing from edge-on (90) to face-on over 400
        // ms with a slight overshoot.
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(tutorialButton, "alpha", 0, 1),
                ObjectAnimator.ofFloat(settingButton, "alpha", 0, 1),
                ObjectAnimator.ofFloat(infoButton, "alpha", 0, 1),
                ObjectAnimator.ofFloat(tutorialButton, "rotationY", 90, 0),
                ObjectAnimator.ofFloat(settingButton, "rotationY", 90, 0),
                ObjectAnimator.ofFloat(infoButton, "rotationY", 90, 0));
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(400);
        animator.setStartDelay(400);
        animator.start();

        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the activity cached by BaseFragment.onCreate; the metrics give the default
        // display's size in pixels.
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // Only exactly 1280 px wide with height 721 to 799. Scale is 800 / height, so dividing by
        // it multiplies each button size by height / 800. Example: height 750 gives scale ≈
        // 1.0667, and a 200 px dimension becomes (int)(187.5) = 187.
        if (metrics.widthPixels == 1280 && metrics.heightPixels > 720 && metrics.heightPixels < 800) {
            int targetHeight = 800;

            float scale = (float) targetHeight / metrics.heightPixels;

            // The int cast truncates toward zero.
            int buttonWidth = (int) (getResources().getDimensionPixelSize(R.dimen.menu_button_width) / scale);
            int buttonHeight = (int) (getResources().getDimensionPixelSize(R.dimen.menu_button_height) / scale);
            DeviceUtils.setViewSize(tutorialButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(settingButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(infoButton, buttonWidth, buttonHeight);
        } else if (metrics.widthPixels > 800 && metrics.widthPixels <= 960 && metrics.heightPixels > 480 && metrics.heightPixels <= 540) {
            int targetHeight = 480;

            float scale = (float)targetHeight / metrics.heightPixels;
            int buttonWidth = (int) (getResources().getDimensionPixelSize(R.dimen.menu_button_width) / scale);
            int buttonHeight = (int) (getResources().getDimensionPixelSize(R.dimen.menu_button_height) / scale);
            DeviceUtils.setViewSize(tutorialButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(settingButton, buttonWidth, buttonHeight);
            DeviceUtils.setViewSize(infoButton, buttonWidth, buttonHeight);
        }
        return result;
    }
}
