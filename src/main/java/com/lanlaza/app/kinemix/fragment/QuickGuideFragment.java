package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.TutorialActivity;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.manager.ResultCallback;
import com.lanlaza.app.kinemix.util.AppUtils;

/**
 * This abstract class defines how a Quick Start Guide is to be presented.
 * Subclasses supply the page count and the page fragments.
 */
public abstract class QuickGuideFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = QuickGuideFragment.class.getSimpleName();
    private ViewPager pager;
    private Button nextButton;
    private Button closeButton;

    /**
     * This method will handle updating the navigation after paging pages.
     */
    final void updateNavButtons() {
        // Before the last page, Next shows and Close appears only inside TutorialActivity. On the
        // last page only Close shows.
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            nextButton.setVisibility(View.VISIBLE);
            if (activity instanceof TutorialActivity) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        } else {
            nextButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * When the user indicates they are done with the guide, either by paging
     * past the end or tapping "Close", we handle that here.  Inside the
     * tutorial activity the activity is finished; otherwise the guide is
     * marked as shown and popped off the back stack.
     */
    private void finishGuide() {
        if (activity instanceof TutorialActivity) {
            activity.finish();
        } else {
            // Keyed by the concrete class name, so each guide subclass is recorded separately.
            QuickGuidePrefs.getInstance(activity).markShown(getClass().getName());
            // Pops only when the back stack has an entry.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Must stay fixed while the guide is shown, because the adapter reads it as its count.
     */
    public abstract int getPageCount();

    /**
     * Builds the page for position 0 to getPageCount() - 1. The adapter calls it each time that
     * page must be created.
     */
    public abstract Fragment createPage(int position);

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {

            case R.id.next_button:
                int currentPage = pager.getCurrentItem();
                // Next on the last page acts like Close.
                if (currentPage + 1 < pager.getAdapter().getCount()) {
                    pager.setCurrentItem(currentPage + 1, true);
                } else {
                    finishGuide();
                }
                break;

            case R.id.close_button:
                finishGuide();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quickguide, null);
        pager = AppUtils.findViewCached(view, R.id.guide_viewpager);
        pager.setOnPageChangeListener(new GuidePageChangeListener(this));
        pager.setAdapter(new GuidePagerAdapter(this));
        nextButton = AppUtils.findViewCached(view, R.id.next_button);
        nextButton.setOnClickListener(this);
        closeButton = AppUtils.findViewCached(view, R.id.close_button);
        closeButton.setOnClickListener(this);
        // Sets the buttons for the first page, since no page-selected event fires for the initial
        // page.
        updateNavButtons();

        // Tells the host that a guide is showing; onDestroyView sends false to undo it.
        if (activity instanceof ResultCallback) {
            ((ResultCallback) activity).onResult(true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (activity instanceof ResultCallback) {
            ((ResultCallback) activity).onResult(false);
        }
        super.onDestroyView();
    }
}
