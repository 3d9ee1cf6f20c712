/*
 * Listens for the project-save broadcast and reloads the activity's project row from the database
 * by its id. A found row replaces both activity.project and the copy held by ProjectManager, and
 * the export-count label is redrawn from the reloaded project.
 */
package com.lanlaza.app.kinemix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.model.Project;

final class ExportSaveReceiver extends BroadcastReceiver {
    private ExportActivity activity;

    ExportSaveReceiver(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.lanlaza.app.kinemix.ACTION_PROJECT_SAVE")) {
            Log.d(ExportActivity.TAG, "ExportActivity:onReceive ACTION_PROJECT_SAVE");
            // Get project export count
            Cursor cursor = KinemixDatabase.getInstance(activity).queryWithArgs(
                    "project",
                    null, "_id=?",
                    new String[] {""+activity.project.getProjectId()}, null);
            // A null cursor or an empty result leaves the current project and label as they were;
            // the cursor is closed in either case once obtained.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    activity.project = new Project(cursor);
                    ProjectManager.getInstance(activity).setProject(activity.project);
                    // The format string gets 1 and the reloaded export count, and the formatted
                    // text is then parsed as HTML so markup in the string resource is rendered.
                    activity.exportCountText.setText(Html.fromHtml(
                            String.format(activity.getString(R.string.format_export_count), 1, activity.project.getExportCount())));
                }
                cursor.close();
            }
        }
    }
}
