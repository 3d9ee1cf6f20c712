/*
 * Routes DownloadManager broadcasts to the AppUpdater supplied through setAppUpdater, and drops
 * every broadcast until one is set or when the broadcast's download id differs from getDownloadId.
 * A completion broadcast cancels any queued m_downloadChecker on m_handler and runs it at once. A
 * notification click is passed to m_listener only when a listener exists.
 */
package com.lanlaza.app.common.tracelog;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlaza.app.common.util.Log;

final class DownloadBroadcastReceiver extends BroadcastReceiver{
    private AppUpdater appUpdater;

    @Override
    public final void onReceive(Context context, Intent intent){
        Log.d("AppUpdater", "DownloadBroadcastReceiver::onReceive() : in");

        if(appUpdater != null){
            String action = intent.getAction();
            // A missing extra reads as 0, so such a broadcast matches only when getDownloadId also
            // returns 0.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            if(appUpdater.getDownloadId() == id){

                if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                    Log.d("AppUpdater", "DownloadBroadcastReceiver::onReceive() : COMPLETE");
                    // Removing queued runs first means the checker runs here once instead of again
                    // later from m_handler.
                    appUpdater.m_handler.removeCallbacks(appUpdater.m_downloadChecker);
                    appUpdater.m_downloadChecker.run();

                }else if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
                    Log.d("AppUpdater", "DownloadBroadcastReceiver::onReceive() : CLICK");
                    if(appUpdater.m_listener != null)
                        appUpdater.m_listener.onUpdateDownloadClicked();
                }

                Log.d("AppUpdater", "DownloadBroadcastReceiver::onReceive() : out");
            }
        }
    }

    DownloadBroadcastReceiver() {
    }

    public final void setAppUpdater(AppUpdater appUpdater){
        Log.d("AppUpdater", "DownloadBroadcastReceiver::setAppUpdater() : " + (appUpdater == null ? "null" : "set"));
        this.appUpdater = appUpdater;
    }
}
