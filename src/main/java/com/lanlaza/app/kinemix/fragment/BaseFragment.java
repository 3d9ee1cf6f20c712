/*
 * Base for the app's fragments. Each registers itself with the hosting NexActivity in onCreate and
 * unregisters in onDestroy. The callback, flip and back hooks have empty defaults that subclasses
 * override.
 */
package com.lanlaza.app.kinemix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlaza.app.kinemix.activity.NexActivity;
import com.lanlaza.app.kinemix.manager.BooleanCallback;
import com.lanlaza.app.kinemix.manager.ResultCallback;

public class BaseFragment extends Fragment implements BooleanCallback, ResultCallback, Flippable {

    protected Activity activity;

    @Override
    public void onResult(boolean dim) {
    }

    @Override
    public void setControlsVisible(boolean dim) {
    }

    public void refreshBackground() {
    }

    @Override
    public boolean handleBack() {
        // Fragments leave Back to the activity unless they override this.
        return false;
    }

    @Override
    public void flipOut() {
    }

    @Override
    public void flipIn() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is a NexActivity; any other activity throws ClassCastException
        // here.
        NexActivity nexActivity = (NexActivity) getActivity();
        nexActivity.addFragment(this);

        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        // The cached reference is cleared first. Removal still works because getActivity() is read
        // afresh rather than from the cleared field.
        activity = null;

        NexActivity nexActivity = (NexActivity) getActivity();
        nexActivity.removeFragment(this);
        super.onDestroy();
    }
}
