/*
 * Shows the app's name and version in large white text, centred on a dark grey background.
 */
package com.lanlaza.app.kinemix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lanlaza.app.kinemix.util.AppUtils;

/**
 * Info screen from the menu: the app's name and version.
 */
public class InfoActivity extends NexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        // Name and version sit on two lines of a single view that fills the screen.
        info.setText(AppUtils.getAppName(this) + "\n" + AppUtils.getVersion());
        info.setTextSize(24);
        info.setTextColor(Color.WHITE);
        info.setBackgroundColor(Color.rgb(32, 32, 32));
        info.setGravity(Gravity.CENTER);
        setContentView(info);
    }
}
