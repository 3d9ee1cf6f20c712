/*
 * Base activity that keeps every created activity in a static list so finishAllExcept can close
 * them, and keeps the Flippable fragments registered with it. onCreate adds this activity to the
 * shared list and onDestroy removes it, so the list holds the activities created and not yet
 * destroyed. It also sets landscape orientation on create. onStart and onStop open and close an
 * analytics session in matching pairs, both named after the concrete subclass.
 */
package com.lanlaza.app.kinemix.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.fragment.Flippable;
import com.lanlaza.app.kinemix.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: keeps the live fragments (BaseFragment registers itself), the list of live
 * activities for finishAllExcept, the landscape orientation and the analytics session.
 */
public class NexActivity extends FragmentActivity {

    /**
     * Static, so every instance shares it; each entry keeps a strong reference to its activity
     * until that activity's onDestroy removes it.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    protected final List<Flippable> fragments = new ArrayList<Flippable>();

    public void addFragment(Flippable fragment) {
        // The contains check keeps each fragment listed at most once, so registering the same
        // fragment again does nothing.
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void removeFragment(Flippable fragment) {
        fragments.remove(fragment);
    }

    /** Finishes every live activity that is not of the given class. */
    public void finishAllExcept(Class<?> keep) {
        // Iterates over a copy so the static list may change while the loop runs. The class match
        // is exact: a subclass of keep is finished too.
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (a.getClass() != keep) {
                a.finish();
            }
        }
    }

    /** Landscape; turned by the sensor only while the user has auto-rotate on. */
    protected void updateOrientation() {
        // The setting is read on each call, so calling this again picks up a changed auto-rotate
        // setting.
        setRequestedOrientation(DeviceUtils.isOrientationLocked(this)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        updateOrientation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The simple class name keys the session, and onStop passes the same name to endSession,
        // so the pair always matches.
        AnalyticsTracker.startSession(this, getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        // Ended before super.onStop, the reverse of onStart, where the session starts after super.
        AnalyticsTracker.endSession(this, getClass().getSimpleName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }
}
