/*
 * Feeds the quick-guide pager from the host TutorialActivity's guideResources table, one page per
 * row. Each page is a QuickGuideStepFragment whose arguments carry the row's background resource
 * from column 0 and guide resource from column 1. Both methods cast getActivity() to
 * TutorialActivity, so the host has to be one.
 */
package com.lanlaza.app.kinemix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaza.app.kinemix.fragment.QuickGuideFragment;
import com.lanlaza.app.kinemix.fragment.QuickGuideStepFragment;

public final class TutorialPagerAdapter extends QuickGuideFragment {
    public TutorialPagerAdapter() {
    }

    @Override
    public final int getPageCount() {
        return ((TutorialActivity) getActivity()).guideResources.length;
    }

    @Override
    public final Fragment createPage(int i) {
        QuickGuideStepFragment quickGuideStepFragment = new QuickGuideStepFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_bg_resource", ((TutorialActivity) getActivity()).guideResources[i][0]);
        bundle.putInt("extra_guide_resource", ((TutorialActivity) getActivity()).guideResources[i][1]);
        quickGuideStepFragment.setArguments(bundle);
        return quickGuideStepFragment;
    }
}
