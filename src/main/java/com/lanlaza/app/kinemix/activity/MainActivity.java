/*
 * Hosts the home screen, a pager of saved projects, once the project, media and subtitle databases
 * all report ready; otherwise it shows a dialog whose only button finishes the activity. Projects
 * are read newest first into a single adapter, and a local broadcast receiver for project save and
 * delete actions is registered. One-time guide overlays are stacked on android.R.id.content, each
 * gated by a bit in resultFlags and by QuickGuidePrefs. Opening the menu disables swipe and hides
 * the arrows until MenuCloseRestorer undoes it. Delayed guide tasks go through handler, which
 * onPause empties.
 */
package com.lanlaza.app.kinemix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanlaza.app.common.callback.ResultListener;
import com.lanlaza.app.common.tracelog.NotifyApp;
import com.lanlaza.app.common.tracelog.NotifyAppResponse;
import com.lanlaza.app.common.tracelog.TraceLog;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.analytics.ApiEndpoints;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.database.MediaDatabase;
import com.lanlaza.app.kinemix.database.SubtitleDatabase;
import com.lanlaza.app.kinemix.fragment.Flippable;
import com.lanlaza.app.kinemix.fragment.HomeFragment;
import com.lanlaza.app.kinemix.fragment.MenuFragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuide03Fragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuideFragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuideSecondFragment;
import com.lanlaza.app.kinemix.fragment.QuickGuideFragment;
import com.lanlaza.app.kinemix.listener.MenuCloseListener;
import com.lanlaza.app.kinemix.manager.ResultCallback;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.app.kinemix.view.NexViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements ResultCallback so that start and stop signals are relayed to every fragment in
 * fragments that also implements it, while the activity fades the menu button itself.
 */
public class MainActivity extends NexActivity implements View.OnClickListener, ResultCallback {
	final static String TAG = MainActivity.class.getSimpleName();
    /**
     * One adapter instance is shared by the pager and loadProjects, so reloading projects refills
     * the same object the pager already uses.
     */
    final private MainPagerAdapter pageAdapter = new MainPagerAdapter(this);
    NexViewPager pager;
	ImageButton leftButton;
	ImageButton rightButton;
	ImageButton menuButton;
    /**
     * Mirrored from PageChangeListener. ProjectGuideTask and the menu button read it to avoid
     * acting while the pager is dragging or settling.
     */
    int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState stores false, so the splash starts only on a first start that no
        // intent extra of false stops, not again when the screen is recreated.
        if (getIntent().getBooleanExtra("extra_splash", true) && (savedInstanceState == null || savedInstanceState.getBoolean("extra_splash"))) {
            startActivity(new Intent(this, SplashActivity.class));
        }

		// When any database is not ready, no layout is set and pager, the buttons and
		// projectReceiver stay null. onResume and onDestroy check for that.
		if (KinemixDatabase.getInstance(this).isReady() && MediaDatabase.getInstance(this).isReady() && SubtitleDatabase.getInstance(this).isReady()) {

            setContentView(R.layout.activity_main);

			pager = (NexViewPager) findViewById(R.id.viewpager);
            pager.setPageTransformer(true, new HomePageTransformer());
            // ViewPager keeps this many pages on each side of the current one alive, so nearby
            // project pages are not rebuilt on every swipe.
            pager.setOffscreenPageLimit(5);
            pager.setScrollFactor(1.0f);
            pager.setOnPageChangeListener(new PageChangeListener(this));
            pager.setAdapter(pageAdapter);
			leftButton = (ImageButton) findViewById(R.id.left);
			leftButton.setOnClickListener(this);
			rightButton = (ImageButton) findViewById(R.id.right);
			rightButton.setOnClickListener(this);
			menuButton = (ImageButton) findViewById(R.id.menu);
			menuButton.setOnClickListener(this);
			// Runs after the three buttons are found, because loadProjects ends in
			// updateNavButtons, which uses them and the pager.
			loadProjects();

            // A restored back stack would leave an overlay from the previous instance on top.
            // popBackStackImmediate removes only the top entry, and does so at once.
            if ( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
                getSupportFragmentManager().popBackStackImmediate();
            }

            // for refreshing project;
            projectReceiver = new ProjectChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_PROJECT_SAVE");
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_PROJECT_DELETE");
            // LocalBroadcastManager delivers only broadcasts sent inside this process. onDestroy
            // unregisters the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(projectReceiver, intentFilter);

            // The preference checked here is the same key handed to registerAppOnce, so
            // registration is attempted only while that flag is false or absent.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kinemix_registered_key", false)) {
                TraceLog.registerAppOnce(this, "kinemix_registered_key", new TraceLogListener(),
                        "YOUR_TRACELOG_APP_ID", ApiEndpoints.registerUrls, "360");
            }

            // The fetched notices are handed to NoticeResultListener, which opens at most one
            // NoticeActivity per result.
            AppUtils.fetchNotifications(this, "360").onComplete(new NoticeResultListener(this));

            Log.e("KineMix", AppUtils.getPackageName(this));
            Log.e("KineMix", AppUtils.getVersionName(this));
            Log.e("KineMix", "360");
		} else {
            // Not cancelable, so back or an outside touch cannot dismiss it. The only way out is
            // OK, which finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_notice)
                    .setMessage(R.string.msg_database_initialize_error)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DatabaseErrorDismissListener(this))
                    .show();
        }
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where false keeps the splash from starting again.
        outState.putBoolean("extra_splash", false);
    }

    @Override
    protected void onDestroy() {
        // Null when the database check failed in onCreate. It is cleared after unregistering so a
        // second call does nothing.
        if ( projectReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(projectReceiver);
            projectReceiver = null;
        }
		ThumbnailLoader.getInstance(this).cancelAll();
        finishAllExcept(MainActivity.class);
		System.gc();
		super.onDestroy();
	}

    /**
     * Clears the adapter, then adds one Project per row of the project table, ordered by createdAt
     * descending. A null cursor leaves the adapter empty and reports a count of 0. The row count
     * is sent as a string in the Prj_Count event. The adapter is notified before updateNavButtons
     * reads getCount.
     */
    final void loadProjects() {
        pageAdapter.clear();
        Cursor cursor = KinemixDatabase.getInstance(this).query("project", null, null, "createdAt DESC");
        int cnt = 0;
        if (cursor != null) {
            while ( cursor.moveToNext() ) {
                pageAdapter.addProject(new Project(cursor));
                cnt++;
            }
            cursor.close();
        }
        // add prj numbers.
        Map<String, String> params = new HashMap<String, String>();
        params.put("numbers", Integer.toString(cnt));
        AnalyticsTracker.logEventWithParams("Prj_Count", params);

		pageAdapter.notifyDataSetChanged();
		updateNavButtons();
	}

	/**
	 * Example with 3 pages: item 0 disables left and enables right, item 1 enables both, item 2
	 * enables left and disables right. With 1 or 0 pages at item 0, 0 < cnt-1 is false, so both
	 * arrows are disabled.
	 */
	final void updateNavButtons() {
		int cnt = pageAdapter.getCount();
		int i = pager.getCurrentItem();
		if (i == 0) {
			leftButton.setEnabled(false);
			rightButton.setEnabled( i < cnt-1 );
		} else if (i < cnt-1) {
			leftButton.setEnabled(true);
			rightButton.setEnabled(true);
		} else {
			leftButton.setEnabled(true);
			rightButton.setEnabled(false);
		}
	}

    /**
     * Bit 2 of resultFlags. Bits 1 and 4 are written as literals by ProjectGuideTask and
     * ProjectGuide03Task.
     */
    private final static int RESULT_GUIDE_02 = 0x02;

    /**
     * Bits of guides already shown by this instance. The value is not saved in
     * onSaveInstanceState, so a recreated activity starts from 0 and relies on QuickGuidePrefs
     * alone.
     */
    int resultFlags;

    private ProjectChangeReceiver projectReceiver;
    /**
     * Bound to the main looper so posted guide tasks run on the UI thread, where fragment
     * transactions are made.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onResult(boolean start) {
        // Fragments implementing ResultCallback get the flag first; the menu button stays hidden
        // while it is true.
        for (Flippable f : fragments) {
            if ( f instanceof ResultCallback ) {
                ((ResultCallback)f).onResult(start);
            }
        }
        if (start) {
            AppUtils.fadeOut(menuButton);
        } else {
            AppUtils.fadeIn(menuButton);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when extra_result is true. The first such intent may show guide 02 instead,
        // and in that case extra_position is ignored for that intent.
        if (intent.getBooleanExtra("extra_result", false)) {
            if (    (resultFlags & RESULT_GUIDE_02) == 0
                    && QuickGuidePrefs.getInstance(this).shouldShow(ProjectGuideSecondFragment.class.getName()))
            {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new ProjectGuideSecondFragment())
                        .addToBackStack(null)
                        .commit();
                resultFlags = resultFlags | RESULT_GUIDE_02;

            } else if (intent.hasExtra("extra_position")) {
                // A missing or negative position leaves the page unchanged. The scroll factor is
                // raised to 5 only for this animated jump and reset to the 1 used elsewhere.
                int pos = intent.getIntExtra("extra_position", -1);
                Log.d(TAG, "MainActivity:onNewIntent " + pos);
                if ( pos >= 0 ) {
                    pager.setScrollFactor(5.0f);
                    pager.setCurrentItem(pos, true);
                    pager.setScrollFactor(1.0f);
                }
            }
		}
    }

    @Override
    protected void onPause() {
        // Drops any pending ProjectGuideTask or ProjectGuide03Task, so no guide transaction is
        // attempted while the activity is paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * False until the first onResume, so the background refresh is skipped on the resume that
     * follows onCreate and done on later resumes when page 0 is current.
     */
    private boolean resumed = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (pager != null) {
            if (resumed) {
                if (pager.getCurrentItem() == 0) {
                    pager.post(new ResumeBackgroundRefresh(this));
                }
            } else {
                resumed = true;
            }

            if (pager.getCurrentItem() == 0) {
                // The 500 ms delay lets the pager settle. ProjectGuideTask rechecks the page and
                // scroll state when it runs.
                handler.postDelayed(new ProjectGuideTask(this), 500);
            }
        }
        AnalyticsTracker.logEvent("Pg_Project");
    }

    @Override
    public void onBackPressed() {
        // Order of handling: a QuickGuideFragment on the back stack gets the default back, which
        // pops it. Next, a MenuFragment in R.id.setup animates out. Next, a page other than 0
        // returns to page 0. Only page 0 with nothing open leaves the activity.
        boolean guideBack = false;
        if ( getSupportFragmentManager().getBackStackEntryCount() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if ( fragment instanceof QuickGuideFragment ) {
                    guideBack = true;
                    break;
                }
            }
        }
        if ( guideBack ) {
            super.onBackPressed();
            return;
        }
        Fragment setup = getSupportFragmentManager().findFragmentById(R.id.setup);
        if (setup instanceof MenuFragment) {
            ((MenuFragment)setup).animateOut();
        } else {
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0, true);
            } else {
                super.onBackPressed();
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
            // get current fragment and move left
			int i = pager.getCurrentItem();
			if (i > 0) {
				pager.setCurrentItem(i-1, true);
			}
			break;
		case R.id.right:
            // get current fragment and move right
			i = pager.getCurrentItem();
			// The bound is the adapter count, so setCurrentItem receives at most getCount().
			// ViewPager clamps indexes past the last page.
			if (i < pageAdapter.getCount()) {
				pager.setCurrentItem(i+1, true);
			}
			break;
		case R.id.menu: {
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            Log.d(TAG, "MainActivity backStackCount=" + backStackCount);

			// Any back stack entry, including a guide overlay, takes this branch. Only fragments
			// that are MenuFragment instances are animated out.
			if ( backStackCount > 0) {
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f instanceof MenuFragment) {
                        ((MenuFragment) f).animateOut();
					}
				}
			} else {
                // scroll start immediately after click menu btn
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    // Returning here ignores the menu click while the pager is not idle.
                    return;
                }

                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setListener(new MenuCloseRestorer(this));
				// Fade animations are set for enter, exit and both pop directions. The back stack
				// entry lets back or MenuCloseRestorer's popBackStack remove the menu.
				getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in,R.anim.fade_out, R.anim.fade_in,R.anim.fade_out)
                        .add(R.id.setup, menuFragment)
                        .addToBackStack(null)
                        .commit();
                // Swipe, arrows and flipped pages are restored by MenuCloseRestorer when the menu
                // closes.
                pager.setSwipeEnabled(false);
                menuButton.setImageResource(R.drawable.selector_setting_info_menu_back_button);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                for (Flippable ff :fragments) {
                    ff.flipOut();
                }
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Attached to the database error dialog. It is the only way that dialog closes, and it ends
	 * the activity.
	 */
	private static final class DatabaseErrorDismissListener implements DialogInterface.OnClickListener {
		final private MainActivity activity;
		DatabaseErrorDismissListener(MainActivity activity) {
			this.activity = activity;
		}
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * Each row holds a view id, a speed factor used while the page lies left of center (position
	 * -1 to 0) and one used while it lies right (0 to 1). For position -0.25, factor 4 gives sub
	 * -1, so rotationY is -90 and alpha is 0, while factor 2 gives sub -0.5, rotation -45 and
	 * alpha 0.5. At position 0.25 with right factor 2, sub is 0.5, rotation is 45 and alpha is
	 * 0.5. A larger factor makes that view turn away sooner. The background moves by position
	 * times minus half its width. For a width of 1080 at position -0.5, that is 270 px, so it
	 * trails the page.
	 */
	private static final class HomePageTransformer implements ViewPager.PageTransformer {
		final private int[][] transformTargets = new int[][] {
				{R.id.home_camera, 4, 2},
				{R.id.home_camera_roll, 2, 4},
				{R.id.project_share, 4, 2},
				{R.id.project_mix, 3, 3},
				{R.id.project_delete, 2, 4},
		};
	
		@Override
		public final void transformPage(View page, float position) {
			// Fully off screen to the left: targets are hidden and the background offset is reset,
			// so a page coming back starts from a clean state.
			if ( position < -1 ) { // if page is completely hidden to the left
				for (int i=0; i<transformTargets.length; i++) {
					View view = page.findViewById(transformTargets[i][0]);
					if (view != null) {
						view.setAlpha(0);
					}
				}
				if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
					View viewById = page.findViewById(R.id.background);
					if (viewById != null) {
						viewById.setTranslationX(0);
					}
				}
			} else if ( position <= 0 ) { // if page is still on-screen.
				for (int i = 0; i < transformTargets.length; i++) {
					float sub = position*transformTargets[i][1];
					View view = page.findViewById(transformTargets[i][0]);
					if (view != null) {
						view.setRotationY(90 * sub);
						view.setAlpha(sub + 1);
					}
				}
				if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
					final View viewById = page.findViewById(R.id.background);
					if (viewById != null) {
						viewById.setTranslationX(position * (-viewById.getWidth() / 2));
					}
				}
			} else if ( position <= 1 ) { // if page is hidden to the right
				for (int i = 0; i < transformTargets.length; i++) {
					float sub = position*transformTargets[i][2];
					View view = page.findViewById(transformTargets[i][0]);
					if (view != null) {
						view.setRotationY(90 * sub);
						view.setAlpha(1 - sub);
					}
				}
				if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
					final View viewById = page.findViewById(R.id.background);
					if (viewById != null) {
						viewById.setTranslationX(position * (-viewById.getWidth() / 2));
					}
				}
			} else { // if page is completely hidden to the right
				for (int i=0; i<transformTargets.length; i++) {
					View view = page.findViewById(transformTargets[i][0]);
					if (view != null) {
						view.setAlpha(0);
					}
				}
				if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
					View viewById = page.findViewById(R.id.background);
					if (viewById != null) {
						viewById.setTranslationX(0);
					}
				}

			}
		}
	}

	/**
	 * Keeps activity.scrollState current, removes focus from an EditText when a scroll begins, and
	 * runs page-specific work on each selection.
	 */
	private static final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		MainActivity activity;

		PageChangeListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
			activity.scrollState = state;
			// if scroll start, check focus and remove it.
			if (state != ViewPager.SCROLL_STATE_IDLE) {
				View current = activity.getCurrentFocus();
				if(current instanceof EditText && current.hasFocus()) {
					current.clearFocus();
				}
			}
		}

		@Override
		public final void onPageSelected(int position) {
			// Page 0 refreshes the first HomeFragment found in fragments. Page 1 schedules guide
			// 03 after 500 ms on the activity handler, so onPause can cancel it. Every selection
			// refreshes the arrows.
			if (position == 0) {
				for (Flippable f : activity.fragments) {
					if (f instanceof HomeFragment) {
						((HomeFragment)f).refreshBackground();
						break;
					}
				}
			} else if (position == 1) {
				activity.handler.postDelayed(new ProjectGuide03Task(this), 500);
			}
			activity.updateNavButtons();
		}
	}

	/**
	 * Runs from the activity handler. The guide is added only if page 1 is still current when it
	 * runs, bit 4 is unset and QuickGuidePrefs allows it. The disallow-intercept request is made
	 * on every run.
	 */
	private static final class ProjectGuide03Task implements Runnable {
		private PageChangeListener outer;

		ProjectGuide03Task(PageChangeListener outer) {
			this.outer = outer;
		}

		@Override
		public final void run() {
			outer.activity.pager.requestDisallowInterceptTouchEvent(true);
			if (    outer.activity.pager.getCurrentItem() == 1
					&& (outer.activity.resultFlags & 4) == 0)
			{
				if ( QuickGuidePrefs.getInstance(outer.activity).shouldShow(ProjectGuide03Fragment.class.getName()) ) {
					outer.activity.getSupportFragmentManager().beginTransaction()
							.add(android.R.id.content, new ProjectGuide03Fragment())
							.addToBackStack(null)
							.commit();
					outer.activity.resultFlags = outer.activity.resultFlags | 4;
				}
			}
		}
	}

	/**
	 * Posted through pager.post from onResume, so the refresh runs after the current main-thread
	 * work, and only on resumes after the first.
	 */
	private static final class ResumeBackgroundRefresh implements Runnable {
		private MainActivity activity;

		ResumeBackgroundRefresh(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			for (Flippable f : activity.fragments) {
				if (f instanceof HomeFragment) {
					((HomeFragment)f).refreshBackground();
					break;
				}
			}
		}
	}

	/**
	 * Returns without a guide if the pager is scrolling or has left page 0 during the delay.
	 * Otherwise bit 1 and QuickGuidePrefs decide whether ProjectGuideFragment is added.
	 */
	private static final class ProjectGuideTask implements Runnable {
		private MainActivity activity;

		ProjectGuideTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			if (    activity.scrollState != ViewPager.SCROLL_STATE_IDLE) return;
			if (    activity.pager.getCurrentItem() != 0) return;
			if ((activity.resultFlags & 1) == 0
					&& QuickGuidePrefs.getInstance(activity).shouldShow(ProjectGuideFragment.class.getName()))
			{
				activity.getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new ProjectGuideFragment())
						.addToBackStack(null)
						.commit();
				activity.resultFlags = activity.resultFlags | 1;
			}
		}
	}

	/**
	 * Undoes what opening the menu did: it pops the top back stack entry if one exists and
	 * re-enables swipe. It also restores the menu icon and both arrows, flips every fragment back
	 * in, and queues a background refresh when page 0 is current. An exception from the pop is
	 * printed and the restore steps still run.
	 */
	private static final class MenuCloseRestorer extends MenuCloseListener {
		final MainActivity activity;

		MenuCloseRestorer(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		final public void run() {
			try {
				if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
					activity.getSupportFragmentManager().popBackStack();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.pager.setSwipeEnabled(true);
			activity.menuButton.setImageResource(R.drawable.selector_home_menu_button);
			activity.leftButton.setVisibility(View.VISIBLE);
			activity.rightButton.setVisibility(View.VISIBLE);
			for (Flippable f : activity.fragments) {
				f.flipIn();
			}
			if (activity.pager.getCurrentItem() == 0) {
				activity.pager.post(new MenuClosedBackgroundRefresh(this));
			}
		}
	}

	/**
	 * Posted via pager.post once the menu closes on page 0. It refreshes only the first
	 * HomeFragment in fragments.
	 */
	private static final class MenuClosedBackgroundRefresh implements Runnable {
		private MenuCloseRestorer outer;

		MenuClosedBackgroundRefresh(MenuCloseRestorer outer) {
			this.outer = outer;
		}

		@Override
		public final void run() {
			for (Flippable f : outer.activity.fragments) {
				if (f instanceof HomeFragment) {
					((HomeFragment)f).refreshBackground();
					break;
				}
			}
		}
	}

	/**
	 * Both registration callbacks only write to the debug log. Update offers are ignored.
	 */
	private static final class TraceLogListener implements TraceLog.OnTraceLogListener {
		@Override
		public final void onAppRegistered(int ret) {
			Log.d(MainActivity.TAG, "onAppRegistered() : ret:" + ret);
		}

		@Override
		public final void onAppUpdateAvailable(int type, String allMsg, String ver, String url) {

		}

		@Override
		public final void onTraceLogError(TraceLog.ErrorCode errorCode, String errorMsg) {
			Log.d(MainActivity.TAG, "onTraceLogError() : errorCode : " + errorCode + ", errorMsg : " + errorMsg);
		}
	}

	/**
	 * The result must be a NotifyAppResponse. The first pass picks the first unshown notice with
	 * flag 1. Only if none exists, the second pass picks the first unshown notice with any other
	 * flag. Example: with A (flag 0) and B (flag 1) both unshown, B opens now and A waits for a
	 * later fetch. Each chosen notice is marked shown before NoticeActivity starts, so it is not
	 * offered again.
	 */
	private static final class NoticeResultListener implements ResultListener {
		private MainActivity activity;

		NoticeResultListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onResult(Object result) {
			NotifyAppResponse notifyAppResponse = (NotifyAppResponse) result;
			for(NotifyAppResponse.Notice notice : notifyAppResponse.notices) {
				if (    !NotifyApp.wasMessageShown(activity.getApplicationContext(), notice.idx)
						&& (notice.flag == 1))
				{
					Log.d(MainActivity.TAG, "NOTIFY-APP (update) : " + notice.idx + ", flag:" + notice.flag + ", type:" +notice.type + ", desc:" + notice.notice);
					NotifyApp.markMessageShown(activity.getApplicationContext(), notice.idx);
					Intent intent = new Intent(activity, NoticeActivity.class);
					intent.putExtra("notice", notice);
					activity.startActivity(intent);
					return;
				}
			}
			for (NotifyAppResponse.Notice notice : notifyAppResponse.notices) {
				if (    !NotifyApp.wasMessageShown(activity.getApplicationContext(), notice.idx)
						&& (notice.flag != 1)) {
					// Was not shown. Show it.
					Log.d(MainActivity.TAG, "NOTIFY-APP (update) : " + notice.idx + ", flag:" + notice.flag + ", type:" +notice.type + ", desc:" + notice.notice);
					NotifyApp.markMessageShown(activity.getApplicationContext(), notice.idx);
					Intent intent = new Intent(activity, NoticeActivity.class);
					intent.putExtra("notice", notice);
					activity.startActivity(intent);
					return;
				}
			}
		}
	}
}
