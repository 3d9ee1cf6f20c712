/*
 * OK handler for the missing-sources dialog. It dismisses the dialog, then simulates a tap on the
 * fragment's delete button, which goes through the normal delete confirmation.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.DialogInterface;

final class DeleteButtonClickListener implements DialogInterface.OnClickListener {
    private ProjectFragment fragment;

    DeleteButtonClickListener(final ProjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int button) {
        dialog.dismiss();
        fragment.deleteButton.performClick();
    }
}
