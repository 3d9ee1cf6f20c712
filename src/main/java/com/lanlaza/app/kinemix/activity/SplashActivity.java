/*
 * Activity that fills the screen with the app name, built in code as a centred white TextView on a
 * dark blue background with no layout resource, and schedules its own finish on a Handler 1500 ms
 * later.
 */
package com.lanlaza.app.kinemix.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;

/**
 * Splash shown over the home screen at start; it shows the app's name and finishes after a moment.
 */
public class SplashActivity extends Activity {
    static final long SPLASH_MILLIS = 1500;

    /**
     * Created on the main thread by the field initializer, so it posts to the main looper and
     * finish runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        // With one argument setTextSize uses sp units, so the name scales with the user's font
        // size.
        name.setTextSize(40);
        name.setTextColor(Color.WHITE);
        name.setBackgroundColor(Color.rgb(20, 30, 60));
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        handler.postDelayed(finisher, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending finish, for example when Back closes the splash before 1500 ms, so the
        // runnable never runs on a destroyed activity.
        handler.removeCallbacks(finisher);
        super.onDestroy();
    }
}
