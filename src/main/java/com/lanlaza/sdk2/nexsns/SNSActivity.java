/*
 * Base Activity that forwards each lifecycle callback to one ActivityDelegate created for this
 * activity. The delegate runs before the superclass call in every callback except
 * onSaveInstanceState, where super fills the bundle first. Subclasses that override these
 * callbacks must call super to keep the delegate informed.
 */
package com.lanlaza.sdk2.nexsns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * SDK 하위에 SNS 관련 기능 제공을 위한 class
 */
public abstract class SNSActivity extends Activity {

    // Activity 핸들러 객체 생성
    private ActivityDelegate delegate = new ActivityDelegate(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes this activity too, since the delegate's result callback takes the activity as a
        // parameter.
        delegate.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        delegate.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle idstate) {
        // super writes the framework's view state into the bundle before the delegate receives it.
        super.onSaveInstanceState(idstate);
        delegate.onSaveInstanceState(idstate);
    }

    @Override
    protected void onStart() {
        delegate.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

}
