/*
 * Redraws its owning fragment's grid on each broadcast it receives, the gallery select and
 * unselect actions; before the fragment's adapter exists it does nothing.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaSelectReceiver extends BroadcastReceiver {
    private FolderMediaFragment owner;

    MediaSelectReceiver(FolderMediaFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
