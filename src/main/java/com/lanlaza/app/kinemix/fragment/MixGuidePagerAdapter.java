/*
 * Builds a three-page quick guide in which each page is a step fragment given the raw guide
 * resource at the matching index of guideResIds.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaza.app.kinemix.R;

public final class MixGuidePagerAdapter extends QuickGuideFragment {

    private final int[] guideResIds = new int[]{
            R.raw.quickguide_mix_03_1,
            R.raw.quickguide_mix_03_2,
            R.raw.quickguide_mix_03_3,
    };

    @Override
    public final int getPageCount() {
        // The page count comes from the array, so adding a resource there adds a page.
        return guideResIds.length;
    }

    @Override
    public final Fragment createPage(int position) {
        Fragment fragment = new QuickGuideStepFragment();
        Bundle bundle = new Bundle();
        // The position indexes the array directly, so it must lie between 0 and 2 or an
        // ArrayIndexOutOfBoundsException is thrown.
        bundle.putInt("extra_guide_resource", guideResIds[position]);
        fragment.setArguments(bundle);
        return fragment;
    }
}
