/*
 * Abstract fragment base that cancels everything queued on its own Handler when its view is
 * destroyed; its other overrides only pass through to the superclass.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CallbackFragment extends BaseFragment {

    private static final String TAG = CallbackFragment.class.getSimpleName();

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * that thread must have one.
     */
    private final Handler handler = new Handler();

    public static void resetState() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback and message, so none run against the
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
