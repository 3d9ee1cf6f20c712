/*
 * Activity that places a TextInputFragment in the content view on first creation, passing this
 * intent's extras straight through as its arguments.
 */
package com.lanlaza.app.kinemix.activity;

import android.os.Bundle;

/**
 * Text editor screen: hosts TextInputFragment with this intent's extras (extra_text, extra_hint,
 * extra_max_ems, extra_max_lines); the fragment returns extra_text as the result.
 */
public class WriterActivity extends NexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, when the fragment manager has already restored the fragment
        // with its arguments.
        if (savedInstanceState == null) {
            TextInputFragment fragment = new TextInputFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
