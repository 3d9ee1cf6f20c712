/*
 * A single-page guide. createPage ignores position and supplies the same raw image, because a page
 * count of 1 means the pager asks only for page 0.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaza.app.kinemix.R;

public class ProjectGuideSecondFragment extends QuickGuideFragment {

    @Override
    public final int getPageCount() {
        return 1;
    }

    @Override
    public final Fragment createPage(final int position) {
        Fragment fragment = new QuickGuideStepFragment();
        Bundle args = new Bundle();
        args.putInt("extra_guide_resource", R.raw.quickguide_project_02);
        fragment.setArguments(args);
        return fragment;
    }
}
