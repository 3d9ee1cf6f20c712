package com.lanlaza.app.kinemix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.lanlaza.app.common.tracelog.TraceLog;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.analytics.ApiEndpoints;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.database.MediaDatabase;
import com.lanlaza.app.kinemix.database.SubtitleDatabase;
import com.lanlaza.app.kinemix.fragment.Flippable;
import com.lanlaza.app.kinemix.fragment.MenuFragment;
import com.lanlaza.app.kinemix.fragment.ProjectGuideSecondFragment;
import com.lanlaza.app.kinemix.fragment.QuickGuideFragment;
import com.lanlaza.app.kinemix.manager.ResultCallback;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.view.NexViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * Home screen: a pager of project pages with arrow and menu buttons, plus guide overlays whose
 * one-time display is tracked in resultFlags.
 */
public class MainActivity extends NexActivity implements View.OnClickListener, ResultCallback {
	final static String TAG = MainActivity.class.getSimpleName();
    final private MainPagerAdapter pageAdapter = new MainPagerAdapter(this);
    NexViewPager pager;
	ImageButton leftButton;
	ImageButton rightButton;
	ImageButton menuButton;
    int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState stores false, so the splash starts only on a first start that no
        // intent extra of false stops, not again when the screen is recreated.
        if (getIntent().getBooleanExtra("extra_splash", true) && (savedInstanceState == null || savedInstanceState.getBoolean("extra_splash"))) {
            startActivity(new Intent(this, SplashActivity.class));
        }

		// If this check fails, no view below is created and the fields stay null; only the error
		// dialog is shown.
		if (KinemixDatabase.getInstance(this).isReady() && MediaDatabase.getInstance(this).isReady() && SubtitleDatabase.getInstance(this).isReady()) {

            setContentView(R.layout.activity_main);

			pager = (NexViewPager) findViewById(R.id.viewpager);
            pager.setPageTransformer(true, new MainActivity$2());
            pager.setOffscreenPageLimit(5);
            pager.setScrollFactor(1.0f);
            pager.setOnPageChangeListener(new MainActivity$3(this));
            pager.setAdapter(pageAdapter);
			leftButton = (ImageButton) findViewById(R.id.left);
			leftButton.setOnClickListener(this);
			rightButton = (ImageButton) findViewById(R.id.right);
			rightButton.setOnClickListener(this);
			menuButton = (ImageButton) findViewById(R.id.menu);
			menuButton.setOnClickListener(this);
			loadProjects();

            // Pops only the top entry, dropping one overlay restored from saved state.
            if ( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
                getSupportFragmentManager().popBackStackImmediate();
            }

            // for refreshing project;
            projectReceiver = new ProjectChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_PROJECT_SAVE");
            intentFilter.addAction("com.lanlaza.app.kinemix.ACTION_PROJECT_DELETE");
            LocalBroadcastManager.getInstance(this).registerReceiver(projectReceiver, intentFilter);

            // Registration is attempted only while this preference is false; the same key name is
            // handed to registerAppOnce.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kinemix_registered_key", false)) {
                TraceLog.registerAppOnce(this, "kinemix_registered_key", new MainActivity$7(),
                        "YOUR_TRACELOG_APP_ID", ApiEndpoints.registerUrls, "360");
            }

            AppUtils.fetchNotifications(this, "360").onComplete(new MainActivity$8(this));

            Log.e("KineMix", com.lanlaza.app.kinemix.util.AppUtils.getPackageName(this));
            Log.e("KineMix", AppUtils.getVersionName(this));
            Log.e("KineMix", "360");
		} else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_notice)
                    .setMessage(R.string.msg_database_initialize_error)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new MainActivity$1(this))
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
        // Null when the database check failed and no receiver was registered.
        if ( projectReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(projectReceiver);
            projectReceiver = null;
        }
		ThumbnailLoader.getInstance(this).cancelAll();
        finishAllExcept(MainActivity.class);
		System.gc();
		super.onDestroy();
	}

    final void loadProjects() {
        // Cleared first so a reload after a save or delete broadcast does not duplicate pages.
        pageAdapter.clear();
        // Newest project first.
        Cursor cursor = KinemixDatabase.getInstance(this).query2("project", null, null, "createdAt DESC");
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
        // A null cursor still logs a count of 0.
        params.put("numbers", Integer.toString(cnt));
        AnalyticsTracker.logEventWithParams("Prj_Count", params);

		pageAdapter.notifyDataSetChanged();
		updateNavButtons();
	}

	/**
	 * Example: 3 pages on index 2 disables only the right arrow; with 0 or 1 page both arrows are
	 * disabled.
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
     * Bits of resultFlags, each letting a guide show at most once per activity instance: 1
     * ProjectGuideFragment, 2 ProjectGuideSecondFragment, 4 ProjectGuide03Fragment.
     */
    private final static int RESULT_GUIDE_02 = 0x02;

    int resultFlags;

    private ProjectChangeReceiver projectReceiver;
    /**
     * Delayed guide checks are posted here so onPause can cancel them all at once.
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
        if (intent.getBooleanExtra("extra_result", false)) {
            // When this guide is shown, the position extra is ignored for this intent.
            if (    (resultFlags & RESULT_GUIDE_02) == 0
                    && QuickGuidePrefs.getInstance(this).shouldShow(ProjectGuideSecondFragment.class.getName()))
            {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new ProjectGuideSecondFragment())
                        .addToBackStack(null)
                        .commit();
                resultFlags = resultFlags | RESULT_GUIDE_02;

            } else if (intent.hasExtra("extra_position")) {
                int pos = intent.getIntExtra("extra_position", -1);
                Log.d(TAG, "MainActivity:onNewIntent " + pos);
                // A missing or negative position leaves the pager where it is.
                if ( pos >= 0 ) {
                    // Raised only for this jump and restored to 1.0, the value set in onCreate.
                    pager.setScrollFactor(5.0f);
                    pager.setCurrentItem(pos, true);
                    pager.setScrollFactor(1.0f);
                }
            }
		}
    }

    @Override
    protected void onPause() {
        // Cancels pending guide checks so none adds a fragment after the activity leaves the
        // foreground.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private boolean resumed = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (pager != null) {
            // The first resume only sets the flag; later resumes on page 0 refresh the home
            // background.
            if (resumed) {
                if (pager.getCurrentItem() == 0) {
                    pager.post(new MainActivity$4(this));
                }
            } else {
                resumed = true;
            }

            if (pager.getCurrentItem() == 0) {
                // The runnable rechecks scroll state and page after 500 ms and skips the guide if
                // either changed.
                handler.postDelayed(new MainActivity$5(this), 500);
            }
        }
        AnalyticsTracker.logEvent("Pg_Project");
    }

    @Override
    public void onBackPressed() {
        // Order: a guide overlay closes first, then the menu, then the pager returns to page 0,
        // and only then does the activity leave.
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
			if (i < pageAdapter.getCount()) {
				pager.setCurrentItem(i+1, true);
			}
			break;
		case R.id.menu: {
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            Log.d(TAG, "MainActivity backStackCount=" + backStackCount);

			// Any back-stack entry is treated as an open menu; only MenuFragment instances animate
			// out.
			if ( backStackCount > 0) {
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f instanceof MenuFragment) {
                        ((MenuFragment) f).animateOut();
					}
				}
			} else {
                // scroll start immediately after click menu btn
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setListener(new MainActivity$6(this));
				getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in,R.anim.fade_out, R.anim.fade_in,R.anim.fade_out)
                        .add(R.id.setup, menuFragment)
                        .addToBackStack(null)
                        .commit();
                // Swipe, arrows and flipped pages are restored by MainActivity$6 when the menu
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

}
