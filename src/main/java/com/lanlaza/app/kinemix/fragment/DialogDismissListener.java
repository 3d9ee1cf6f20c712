/*
 * Dialog button handler that only closes the dialog it was pressed in.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
