/*
 * Activity that reads a NotifyAppResponse.Notice from its "notice" intent extra and, on a fresh
 * start, adds a NoticeFragment to the content view. The field is filled on every creation, so it
 * is set again after recreation too. openUpdate handles an update notice: TraceLog reports an
 * update URL, an AppUpdater downloads it, and the Installer listener calls installUpdate on that
 * same updater when the download completes.
 */
package com.lanlaza.app.kinemix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanlaza.app.common.tracelog.AppUpdater;
import com.lanlaza.app.common.tracelog.NotifyAppResponse;
import com.lanlaza.app.common.tracelog.TraceLog;
import com.lanlaza.app.kinemix.analytics.ApiEndpoints;

import java.io.File;

/**
 * Shows one notice of the service, given in the extra "notice", in a NoticeFragment over the
 * screen below.
 */
public final class NoticeActivity extends FragmentActivity {
    /**
     * Null when the intent carries no "notice" extra.
     */
    NotifyAppResponse.Notice notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notice = getIntent().getParcelableExtra("notice");
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NoticeFragment()).commit();
        }
    }

    /**
     * Asks the service for the current update and downloads it through AppUpdater, which installs
     * it once the download is complete. It outlives the activity, which closes at once.
     */
    static void openUpdate(final NoticeActivity activity) {
        // TraceLog gets the application context, but the callback captures the activity for
        // AppUpdater, so the activity stays referenced until the callback runs.
        TraceLog.checkForUpdate(activity.getApplicationContext(), new TraceLog.OnTraceLogListener() {
            @Override
            public void onAppRegistered(int result) {
            }

            @Override
            public void onAppUpdateAvailable(int result, String urlType, String url, String message) {
                // A null URL ends the flow without a message; result, urlType and message are not
                // used.
                if (url == null) return;
                AppUpdater updater = new AppUpdater(activity);
                // Installer gets the same updater, so its completion callback installs exactly
                // what this updater downloaded.
                updater.setListener(new Installer(updater));
                updater.downloadUpdate(url);
            }

            @Override
            public void onTraceLogError(TraceLog.ErrorCode errorCode, String errorMessage) {
            }
        }, "YOUR_TRACELOG_APP_ID", ApiEndpoints.registerUrls, "360");
    }

    /** Installs the update when its download is complete. */
    private static final class Installer extends AppUpdater.UpdateDownloadListener {
        private final AppUpdater updater;

        Installer(AppUpdater updater) {
            this.updater = updater;
        }

        @Override
        public void onUpdateDownloadComplete(File localFile) {
            updater.installUpdate();
        }

        /**
         * Empty bodies: clicks, start, progress, loss, cancel and failure need no action here, so
         * a failed download ends without any message.
         */
        @Override
        public void onUpdateDownloadClicked() {
        }

        @Override
        public void onUpdateDownloadBegin() {
        }

        @Override
        public void onUpdateDownloadProgress(AppUpdater.DownloadInfo downloadInfo) {
        }

        @Override
        public void onUpdateDownloadLost() {
        }

        @Override
        public void onUpdateDownloadCancel() {
        }

        @Override
        public void onUpdateDownloadFail(int reason) {
        }
    }
}
