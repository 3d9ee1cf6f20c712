/*
 * Pager adapter whose getItemPosition returns POSITION_NONE, so each notifyDataSetChanged makes
 * the ViewPager rebuild all its pages.
 */
package com.lanlaza.app.kinemix.fragment;

import com.lanlaza.app.kinemix.adapter.FragmentListPagerAdapter;

final class TrackPagerAdapter extends FragmentListPagerAdapter {

    public TrackPagerAdapter(SoundTrackFragment fragment) {
        super(fragment.getFragmentManager());
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
