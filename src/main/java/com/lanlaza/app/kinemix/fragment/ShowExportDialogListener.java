/*
 * OK handler for the no-export dialog. It dismisses the dialog and, if checkSources confirms the
 * media, opens ExportActivity with the project but without the share-mode extra that
 * ProjectFragment's share path sets.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanlaza.app.kinemix.activity.ExportActivity;

final class ShowExportDialogListener implements DialogInterface.OnClickListener {
    private ProjectFragment fragment;

    ShowExportDialogListener(final ProjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int button) {
        dialog.dismiss();
        // When sources are missing, checkSources shows its own delete offer and no activity
        // starts.
        if (fragment.checkSources()) {
            Intent intent = new Intent(fragment.activity, ExportActivity.class);
            intent.putExtra("extra_project", fragment.project);
            fragment.startActivity(intent);
        }
    }
}
