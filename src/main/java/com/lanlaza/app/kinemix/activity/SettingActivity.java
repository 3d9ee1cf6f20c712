/*
 * Builds the settings screen from code-inflated rows, each placed between 1px dark dividers. The
 * first row toggles the boolean "use_split" in the private "settings" preferences and shows its
 * state as a label plus a check icon. The second row asks for confirmation, clears the quick guide
 * preferences and then ends the process. Analytics record a page view on each resume and the final
 * split state on destroy, and slide transitions play on entry and exit.
 */
package com.lanlaza.app.kinemix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends NexSNSActivity implements View.OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();

    SharedPreferences prefs;

    private ViewGroup splitField;
    private ViewGroup guideField;

    /**
     * Every close, whether from the button or the system back key, goes through here and gets the
     * slide-out pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left_2, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is routed to this listener; the rows have their own anonymous
        // listeners.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The same preference file is read again in onDestroy to report the split setting.
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

        ((ImageButton) findViewById(R.id.close)).setOnClickListener(this);

        splitField = (ViewGroup) findViewById(R.id.split_field);
        splitField.addView(createDivider(Color.rgb(57, 57, 57)));
        {
            ViewGroup container = splitField;
            View v = getLayoutInflater().inflate(R.layout.item_setting_row, null);
            final TextView name = (TextView) AppUtils.findViewCached(v, R.id.name);

            // A missing key counts as off, both here and in the click handler.
            final boolean on = prefs.getBoolean("use_split", false);

            if(on) {
                name.setText(R.string.text_use_split_summary_on);
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_check_01, 0);
            } else {
                name.setText(R.string.text_use_split_summary_off);
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored value rather than a captured local, so repeated taps
                    // alternate correctly. The label and icon are updated before the new value is
                    // written.
                    boolean toggle = !prefs.getBoolean("use_split", false);

                    if (toggle) {
                        name.setText(R.string.text_use_split_summary_on);
                        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_check_01, 0);
                    } else {
                        name.setText(R.string.text_use_split_summary_off);
                        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    // commit() writes synchronously, so onDestroy and later readers see the new
                    // value.
                    prefs.edit().putBoolean("use_split", toggle).commit();
                }
            });
            container.addView(v);
        }
        splitField.addView(createDivider(Color.rgb(57, 57, 57)));

        guideField = (ViewGroup) findViewById(R.id.guide_field);
        guideField.addView(createDivider(Color.rgb(57, 57, 57)));
        {
            ViewGroup container = guideField;
            View v = getLayoutInflater().inflate(R.layout.item_setting_row, null);
            final TextView name = (TextView) AppUtils.findViewCached(v, R.id.name);
            name.setText(R.string.text_watch_quick_guide);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.text_notice)
                            .setMessage(R.string.msg_alert_quickguide_reset)
                            .setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            QuickGuidePrefs.getInstance(SettingActivity.this).clear();
                            // Ends the whole process right after the guide state is cleared;
                            // normal lifecycle callbacks such as onDestroy do not run for this
                            // exit.
                            System.exit(0);
                        }
                    }).setNegativeButton(android.R.string.cancel, null).create().show();

                }
            });
            container.addView(v);
        }
        guideField.addView(createDivider(Color.rgb(57, 57, 57)));

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left_2);
    }

    /**
     * A full-width line exactly 1 pixel high, whatever the screen density.
     */
    private View createDivider(int color) {
        View line = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(params);
        line.setBackgroundColor(color);
        return line;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, so returning from another screen counts as another view.
        AnalyticsTracker.logEvent("Pg_Setting");
    }

    @Override
    protected void onDestroy() {
        // Reports "on" or "off" under the "Split" key with the value stored at teardown. The null
        // check covers the case where onCreate never reached the preferences lookup.
        if(prefs != null) {
            boolean useSplit = prefs.getBoolean("use_split", false);

            Map<String, String> params = new HashMap<String, String>();
            params.put("Split", useSplit ? "on" : "off");
            AnalyticsTracker.logEventWithParams("Setting_Info", params);
        }
        super.onDestroy();
    }

}
