/*
 * Builds a one-page quick guide whose single step fragment receives the mix 04 raw guide resource
 * under the extra_guide_resource argument key.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaza.app.kinemix.R;

public class Mix04GuidePagerAdapter extends QuickGuideFragment {
    @Override
    public final int getPageCount() {
        return 1;
    }

    @Override
    public final Fragment createPage(int position) {
        // The position is ignored because getPageCount reports one page, so every call creates the
        // same guide step.
        Fragment fragment = new QuickGuideStepFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_guide_resource", R.raw.quickguide_mix_04);
        fragment.setArguments(bundle);
        return fragment;
    }
}
