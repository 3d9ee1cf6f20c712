/*
 * A four-page guide in which each page is a QuickGuideStepFragment given one raw image resource id
 * under extra_guide_resource.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaza.app.kinemix.R;

public class MixGuide01Fragment extends QuickGuideFragment {

    /**
     * Array order is page order, and getPageCount returns the array length, so adding an entry
     * adds a page.
     */
    private final int[] pageResources = new int[] {
        R.raw.quickguide_mix_01_1,
        R.raw.quickguide_mix_01_2,
        R.raw.quickguide_mix_01_3,
        R.raw.quickguide_mix_01_4,
    };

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
