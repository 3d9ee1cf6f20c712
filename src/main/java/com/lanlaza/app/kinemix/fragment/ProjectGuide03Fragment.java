/*
 * A two-page guide in which each page is a QuickGuideStepFragment carrying one raw image id.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaza.app.kinemix.R;

public class ProjectGuide03Fragment extends QuickGuideFragment {

    /**
     * Array order is page order, and getPageCount returns the array length.
     */
    private final int[] pageResources = new int[] {R.raw.quickguide_project_03_1,
            R.raw.quickguide_project_03_2,};

    @Override
    public final int getPageCount() {
        return pageResources.length;
    }

    @Override
    public final Fragment createPage(final int position) {
        Fragment fragment = new QuickGuideStepFragment();
        Bundle args = new Bundle();
        // The pager asks only for positions below getPageCount, so this index stays in range.
        args.putInt("extra_guide_resource", pageResources[position]);
        fragment.setArguments(args);
        return fragment;
    }
}
