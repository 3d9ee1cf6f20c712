/*
 * Pager adapter that hands page count and page creation to the owning guide fragment.
 */
package com.lanlaza.app.kinemix.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

final class GuidePagerAdapter extends FragmentStatePagerAdapter {
    private QuickGuideFragment guide;

    public GuidePagerAdapter(final QuickGuideFragment guide) {
        // It uses the guide's child fragment manager, so the page fragments are nested inside the
        // guide fragment.
        super(guide.getChildFragmentManager());
        this.guide = guide;
    }

    @Override
    public final int getCount() {
        return this.guide.getPageCount();
    }

    @Override
    public final Fragment getItem(final int position) {
        return guide.createPage(position);
    }
}
