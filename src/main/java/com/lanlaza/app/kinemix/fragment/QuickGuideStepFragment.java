/*
 * Displays one guide page. onCreateView binds the two image views, then onActivityCreated loads
 * the background and guide images named by raw resource ids in the arguments. The images are sized
 * to the screen's pixel dimensions and bypass the loader cache. When the view is destroyed, both
 * images are cleared from their views and a garbage collection is requested before the superclass
 * runs.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.util.AppUtils;

public final class QuickGuideStepFragment extends BaseFragment {
    private ImageView backgroundView;
    private ImageView guideView;

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        Log.d(QuickGuideFragment.TAG, "QuickGuideFragment Display="+ dm.widthPixels + "x" + dm.heightPixels);
        Bundle args = getArguments();
        // Each key is optional and checked on its own. The id is appended to an android.resource
        // URI for this package. The guide fragments in this package set only extra_guide_resource.
        if (args.containsKey("extra_bg_resource")){
            ThumbnailLoader.getInstance(this.activity).displayWithoutCache(backgroundView, "android.resource://com.lanlaza.app.kinemix/" + args.getInt("extra_bg_resource"),dm.widthPixels, dm.heightPixels);
        }

        if ( args.containsKey("extra_guide_resource")){
            ThumbnailLoader.getInstance(this.activity).displayWithoutCache(guideView, "android.resource://com.lanlaza.app.kinemix/" + args.getInt("extra_guide_resource"),dm.widthPixels, dm.heightPixels);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated without a parent. The image views must be bound here, before onActivityCreated
        // loads images into them.
        View view = inflater.inflate(R.layout.fragment_quickguide_step, null);
        backgroundView = AppUtils.findViewCached(view, R.id.guide_background);
        guideView = AppUtils.findViewCached(view, R.id.guide_image);
        return view;
    }

    @Override
    public final void onDestroyView() {

        // Setting null drawables drops the views' references to the loaded bitmaps before the
        // views are torn down.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
        }
        if (guideView != null) {
            guideView.setImageDrawable(null);
        }

        try {
            System.gc();
        } catch (Exception ignored) {

        }

        super.onDestroyView();
    }

}
