/*
 * Reloads MainActivity's project list when a project is saved or deleted; any other broadcast
 * action is ignored.
 */
package com.lanlaza.app.kinemix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ProjectChangeReceiver extends BroadcastReceiver {
    private MainActivity activity;

    ProjectChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.lanlaza.app.kinemix.ACTION_PROJECT_SAVE")) {
            activity.loadProjects();
        } else if (action.equals("com.lanlaza.app.kinemix.ACTION_PROJECT_DELETE")) {
            activity.loadProjects();
        }
    }
}
