/*
 * Home screen with a cycling background and two entry buttons: one records a new video with a
 * camera app, the other opens the gallery. Background state is package-visible so
 * BackgroundRotator can drive it. That state is the drawables, the shuffled order, the current
 * index and two stacked image views. Each refreshBackground call posts one rotator step. The
 * camera path comes back through onActivityResult under request code 28673. There the video is
 * checked with MediaManager and either handed to MixActivity or rejected with a notice dialog.
 * onResult, flipIn and flipOut fade and flip the two buttons.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.GalleryActivity;
import com.lanlaza.app.kinemix.activity.MixActivity;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.manager.MediaManager;
import com.lanlaza.app.kinemix.model.Video;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    private final int[] backgroundIds = {
            R.drawable.home_new_bg_01,
            R.drawable.home_new_bg_02,
            R.drawable.home_new_bg_03,
            R.drawable.home_new_bg_04,
            R.drawable.home_new_bg_05
    };

    ImageView backgroundView;
    ImageView tempBackgroundView;
    /**
     * Indices still to show in the current shuffled round. BackgroundRotator removes one per step
     * and refills the list when it is empty.
     */
    List<Integer> backgroundOrder = new ArrayList<Integer>();
    Drawable[] backgrounds;
    /**
     * Index into backgrounds of the image on screen; 0 for a new instance, saved in
     * onSaveInstanceState and restored in onCreateView.
     */
    int currentIndex;

    /**
     * Time of the last accepted click; onClick drops taps that come within 500 ms of it.
     */
    private long lastClickTime;

    private View cameraButton;
    private View cameraRollButton;


    @Override
    public final void onResult(boolean dim) {
        // Without a view nothing is animated; the button fields are only assigned in onCreateView.
        View view = getView();
        if (view != null) {
            // dim true fades both buttons out; false fades them back in.
            if (dim) {
                AppUtils.fadeOut(cameraButton);
                AppUtils.fadeOut(cameraRollButton);
            } else {
                AppUtils.fadeIn(cameraButton);
                AppUtils.fadeIn(cameraRollButton);
            }
        }
    }

    @Override
    public final void refreshBackground() {
        Log.d(TAG, "### refreshBackground " + getView() + ", " + backgroundView);
        // Posting needs the root view, so with no view the request is dropped rather than queued.
        // Otherwise the image swap starts 500 ms later.
        if (getView() != null) {
            getView().postDelayed(new BackgroundRotator(this), 500L);
        }
    }

    @Override
    public final void flipOut() {
        View view = getView();
        if (view != null) {

            // Both buttons fade out and turn edge-on (rotationY 0 to -90) together over 400 ms.
            // AnticipateInterpolator pulls slightly back before moving.
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(cameraButton, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(cameraButton, "rotationY", 0, -90),
                    ObjectAnimator.ofFloat(cameraRollButton, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(cameraRollButton, "rotationY", 0, -90));
            animator.setDuration(400);
            animator.setInterpolator(new AnticipateInterpolator());
            animator.start();
        }
    }

    @Override
    public final void flipIn() {
        View view = getView();
        if (view != null) {
            // Mirror of flipOut: from invisible and edge-on back to opaque and face-on.
            // OvershootInterpolator swings a little past 0 before settling.
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(
                    ObjectAnimator.ofFloat(cameraButton, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(cameraButton, "rotationY", -90, 0),
                    ObjectAnimator.ofFloat(cameraRollButton, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(cameraRollButton, "rotationY", -90, 0));
            animator.setDuration(400);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView leaves the buttons at alpha 0; this fades them in over two seconds.
        ObjectAnimator.ofFloat(cameraButton, "alpha", 0, 1).setDuration(2000).start();
        ObjectAnimator.ofFloat(cameraRollButton, "alpha", 0, 1).setDuration(2000).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 28673 is the request code onClick uses to start video capture; results with any other
        // code are ignored.
        switch (requestCode) {
            case 28673:
                // A cancelled or failed capture ends here with nothing shown.
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = data.getData();
                    Video video = MediaManager.getInstance(activity).getVideo(uri);

                    // If MediaManager resolves the uri to no Video, the result is dropped without
                    // a message.
                    if (video != null) {

                        boolean isSupport = MediaManager.getInstance(activity).isSupportable(video);
                        // Because && short-circuits, the thumbnail is only checked for a supported
                        // video. An unsupported one gives false for both without a second query
                        // and leads to the dialog.
                        boolean hasThumbnail = isSupport && MediaManager.getInstance(activity).hasThumbnail(video);

                        if (isSupport && hasThumbnail) {
                            // MixActivity receives the video as a one-element list under
                            // "extra_videos", inside a Bundle stored under "extra_args".
                            ArrayList<Video> videos = new ArrayList<Video>();
                            videos.add(video);

                            Bundle extra = new Bundle();
                            extra.putParcelableArrayList("extra_videos", videos);

                            Intent intent = new Intent(activity, MixActivity.class);
                            intent.putExtra("extra_args", extra);
                            this.startActivity(intent);

                        } else {
                            // An unsupported video or a missing thumbnail both land here; the
                            // notice can be cancelled, and its OK button just dismisses it.
                            DialogDismissListener listener = new DialogDismissListener();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setTitle(R.string.text_notice);
                            dialog.setMessage(R.string.msg_import_error_not_support);
                            dialog.setCancelable(true);
                            dialog.setPositiveButton(android.R.string.ok, listener);
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        boolean skip = false;

        long now = System.currentTimeMillis();
        // A skipped tap does not move lastClickTime. Example: taps at 1000, 1300 and 1600 ms give
        // 1000 accepted, 1300 skipped (300 < 500) and 1600 accepted (600 ≥ 500 after 1000).
        if (now - lastClickTime < 500) {
            skip = true;
        } else {
            lastClickTime = now;
        }

        if (skip) return;

        Intent intent;
        switch (v.getId()) {
            case R.id.home_camera:
                // Logged before checking for a camera app, so it counts attempts as well as
                // launches.
                AnalyticsTracker.logEvent("Prj_New_Camera");
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                try {
                    // resolveActivity returns null when no app handles video capture, and then
                    // nothing starts. The catch covers startActivityForResult throwing
                    // ActivityNotFoundException anyway.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        // Started from the fragment, so the result returns to this fragment's
                        // onActivityResult.
                        startActivityForResult(intent, 28673);
                        AnalyticsTracker.logEvent("Pg_Camera");
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_camera_roll:
                AnalyticsTracker.logEvent("Prj_New_Gallery");
                startActivity(new Intent(getActivity(), GalleryActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        // Five drawables loaded once per instance; backgroundOrder and currentIndex hold indices 0
        // to 4 into this array.
        backgrounds = new Drawable[] {
                res.getDrawable(R.drawable.home_new_bg_01),
                res.getDrawable(R.drawable.home_new_bg_02),
                res.getDrawable(R.drawable.home_new_bg_03),
                res.getDrawable(R.drawable.home_new_bg_04),
                res.getDrawable(R.drawable.home_new_bg_05)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container gives no layout params to the root view.
        View result = inflater.inflate(R.layout.fragment_home, null);

        backgroundView = AppUtils.findViewCached(result, R.id.background);
        tempBackgroundView = AppUtils.findViewCached(result, R.id.background_temp);

        cameraButton = AppUtils.findViewCached(result, R.id.home_camera);
        cameraButton.setOnClickListener(this);
        // Buttons start invisible until onActivityCreated fades them in.
        cameraButton.setAlpha(0);

        cameraRollButton = AppUtils.findViewCached(result, R.id.home_camera_roll);
        cameraRollButton.setOnClickListener(this);
        cameraRollButton.setAlpha(0);

        // Restores which image was showing; otherwise currentIndex keeps its value.
        if (savedInstanceState != null && savedInstanceState.containsKey("background")) {
            currentIndex = savedInstanceState.getInt("background");
        }

        // Relies on backgrounds being filled in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        backgroundView.setImageDrawable(backgrounds[currentIndex]);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back from the same key in onCreateView.
        outState.putInt("background", currentIndex);
    }
}
