/*
 * Refreshes the guide's Next and Close buttons whenever the pager selects a new page, so their
 * visibility follows the current position.
 */
package com.lanlaza.app.kinemix.fragment;

import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;

final class GuidePageChangeListener extends SimpleOnPageChangeListener {
    private QuickGuideFragment fragment;

    GuidePageChangeListener(final QuickGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(final int position) {
        fragment.updateNavButtons();
    }
}
