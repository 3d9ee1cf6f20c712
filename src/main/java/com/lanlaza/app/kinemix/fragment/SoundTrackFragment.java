/*
 * Hosts the five sound track pages in a pager with a matching tab strip. Pages and tab titles are
 * appended together, so tab i names page i. Swipes move the tab highlight and taps on a tab move
 * the pager, and both store the position in ProjectManager. The stored position is restored once
 * the pages are in place.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.view.NexTabView;
import com.lanlaza.app.kinemix.view.NexViewPager;
import com.lanlaza.app.kinemix.view.TabSelectionListener;

public class SoundTrackFragment extends BaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = SoundTrackFragment.class.getSimpleName();

    private TrackPagerAdapter pagerAdapter;
    private TabTitleAdapter tabAdapter;
    NexViewPager viewPager;
    NexTabView tabView;

    /**
     * Both adapters grow together on each call, which keeps the page and tab indices aligned.
     */
    private void addPage(BaseSoundTrackFragment fragment) {
        BaseSoundTrackFragment.resetState();
        pagerAdapter.addPage(fragment);
        pagerAdapter.notifyDataSetChanged();
        tabAdapter.addTitle(fragment.getName());
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pagerAdapter = new TrackPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        tabAdapter = new TabTitleAdapter(this);
        tabView.setAdapter(tabAdapter);

        addPage(new BundleSoundTrackFragment(getString(R.string.text_soundtrack_01)));
        addPage(new SoundEffectFragment(getString(R.string.text_soundtrack_02)));
        addPage(new SongListFragment(getString(R.string.text_soundtrack_03)));
        addPage(new ArtistListFragment(getString(R.string.text_soundtrack_04)));
        addPage(new SoundTrackLibraryFragment(getString(R.string.text_soundtrack_05)));

        // The restore is posted so that it runs after this method returns, once the pager holds
        // the added pages. The pager jumps without smooth scrolling and the tab is selected to
        // match.
        final int position = ProjectManager.getInstance(activity).getCurrentPosition();
        viewPager.post(new Runnable() {
            @Override
            public final void run() {
                viewPager.setCurrentItem(position, false);
                tabView.setSelectedTab(position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_soundtrack_list, null);

        viewPager = AppUtils.findViewCached(root, R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // The swipe fraction goes to the tab strip; for example, it passes position 1 with
                // offset 0.5 when the pager is halfway from page 1 to page 2.
                tabView.setScrollOffset(position, positionOffset);
            }

            @Override
            public final void onPageSelected(int position) {
                tabView.setSelectedTab(position);
                ProjectManager.getInstance(activity).setCurrentPosition(position);
            }
        });

        tabView = AppUtils.findViewCached(root, R.id.tabview);
        tabView.setOnTabSelectedListener(new TabSelectionListener() {
            @Override
            public final void onTabSelected(int position) {
                // The scroll factor is 0 only for this jump and is set back to 1 right after it.
                viewPager.setScrollFactor(0f);
                viewPager.setCurrentItem(position, false);
                viewPager.setScrollFactor(1f);
                ProjectManager.getInstance(activity).setCurrentPosition(position);
            }
        });

        return root;
    }
}
