/*
 * Downloads an app update APK through the Android DownloadManager and tracks one active download
 * at a time, keeping its id and expected file name in the default shared preferences so the state
 * outlasts this object. downloadUpdate enqueues the request, stores both keys and starts a polling
 * Runnable that reads getDownloadInfo every second and turns each status into a listener callback.
 * Terminal states (fail, lost, mismatch) cancel the download, which stops polling and clears the
 * keys. The host must call onResume and onPause with its own lifecycle so the broadcast receiver
 * is registered and polling stops while paused. setListener replays the current state to a newly
 * attached listener, and installUpdate hands a finished APK to the package installer.
 */
package com.lanlaza.app.common.tracelog;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.lanlaza.app.common.util.Log;

import java.io.File;

public class AppUpdater {
    /**
     * Installed version name, or null if the package lookup failed; when null, the constructor
     * skips cleanup and downloadUpdate does nothing.
     */
    private final String m_versionName;

    /**
     * Callbacks run on whatever thread calls the poller: the caller's thread for the first poll,
     * then the looper thread of m_handler for later ones.
     */
    public abstract static class UpdateDownloadListener {
        public abstract void onUpdateDownloadClicked();

        public abstract void onUpdateDownloadBegin();
        public abstract void onUpdateDownloadProgress(DownloadInfo downloadInfo);
        public abstract void onUpdateDownloadLost();
        public abstract void onUpdateDownloadCancel();
        public abstract void onUpdateDownloadComplete(File localFile);
        public abstract void onUpdateDownloadFail(int reason);
    }

    /**
     * Milliseconds between polls, passed to postDelayed.
     */
    private static final int DOWNLOAD_CHECK_INTERVAL = 1000;
    /**
     * Both keys live in the default shared preferences, so the static methods can query or cancel
     * the download from any Context without an AppUpdater instance.
     */
    private static final String KEY_DOWNLOAD_ID = "nex_appupdate_dl_id";
    private static final String KEY_DOWNLOAD_SRCFILE = "nex_appupdate_dl_srcfile";

    private Context m_context;
    private static final String LOG_TAG = "AppUpdater";

    UpdateDownloadListener m_listener;

    /**
     * new Handler() binds to the looper of the constructing thread, so an AppUpdater must be built
     * on a thread that has a looper.
     */
    Handler m_handler = new Handler();
    /**
     * One poll per run. It reschedules itself only for non-terminal states, so a Successful
     * download stops polling but keeps its keys, which lets installUpdate and setListener find it
     * later.
     */
    Runnable m_downloadChecker = new Runnable() {
        @Override
        public void run() {
            Log.d(LOG_TAG,"m_downloadChecker::run() : in");
            DownloadInfo downloadInfo = getDownloadInfo();
            // A null result means no id is stored, so there is nothing to report and the chain
            // ends here.
            if (downloadInfo != null) {
                switch (downloadInfo.status) {
                    // The listener gets Fail and then, through cancelDownload(),
                    // onUpdateDownloadCancel as well.
                    case Fail:
                        if (m_listener != null) {
                            m_listener.onUpdateDownloadFail(downloadInfo.errorCode);
                        }
                        cancelDownload();
                        break;
                    case Lost:
                        if (m_listener != null) {
                            m_listener.onUpdateDownloadLost();
                        }
                        cancelDownload();
                        break;
                    // The listener sees a file-name mismatch as a lost download.
                    case Mismatch:
                        if (m_listener != null) {
                            m_listener.onUpdateDownloadLost();
                        }
                        cancelDownload();
                        break;
                    case Successful:
                        // With no listener attached, a completed download is left untouched and
                        // the file is not checked.
                        if (m_listener != null) {
                            File localFile = new File(downloadInfo.localFilename);
                            if (localFile.exists()) {
                                m_listener.onUpdateDownloadComplete(localFile);
                            } else {
                                m_listener.onUpdateDownloadLost();
                                cancelDownload();
                            }
                        }
                        break;
                    // Reached for Pending, Paused and Running.
                    default:
                        if (m_listener != null) {
                            m_listener.onUpdateDownloadProgress(downloadInfo);
                        }
                        // The chain continues until cancelDownload() or onPause() removes the
                        // pending callback.
                        m_handler.postDelayed(this, DOWNLOAD_CHECK_INTERVAL);
                }
            }
            Log.d(LOG_TAG,"m_downloadChecker::run() : out");
        }
    };

    private boolean m_receiverIsRegistered = false;
    private IntentFilter m_intentFilter;
    private DownloadBroadcastReceiver m_receiver;

    public AppUpdater(Context context) {
        m_context = context;
        // Stays null if the package lookup throws, which then disables updating for this instance.
        String ver = null;
        try {
            ver = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        m_versionName = ver;
        if (m_versionName != null) {
            // Remove downloaded update packages that belong to other versions
            File updateFolder = new File(m_context.getExternalFilesDir(null),"updates/");
            updateFolder.mkdirs();
            // Without external storage there is no folder to list
            File[] downloadedFiles = updateFolder.listFiles();
            for (File downloadedFile : downloadedFiles != null ? downloadedFiles : new File[0]) {
                // Keeps only APKs named for the installed version: with version "2.1",
                // "app-2.1.apk" stays and "app-2.0.apk" is deleted, while non-APK files are left
                // alone. This matches the name pattern built in downloadUpdate.
                if (downloadedFile.getName().endsWith(".apk") && !downloadedFile.getName().endsWith("-"+m_versionName+".apk")) {
                    Log.d(LOG_TAG, "removing completed update : " + downloadedFile);
                    downloadedFile.delete();
                }
            }
        }
    }

    /**
     * Removes the DownloadManager entry and clears both preference keys. commit() writes
     * synchronously, so a query made right after this call sees no download. It neither stops
     * polling nor notifies a listener.
     */
    public static void cancelDownload(Context context) {
        Log.d(LOG_TAG,"cancelDownload(ctx)");
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long existingId = getDownloadId(context);
        dm.remove(existingId);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(KEY_DOWNLOAD_ID)
                .remove(KEY_DOWNLOAD_SRCFILE)
                .commit();

    }

    final long getDownloadId() {
        return getDownloadId(m_context);
    }

    /**
     * Returns 0 when no id is stored, so callers cannot tell "none" from an id of 0 by this value
     * alone.
     */
    private static long getDownloadId(Context context) {
        long result = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(KEY_DOWNLOAD_ID)) {
            Log.d(LOG_TAG, "getDownloadId() -> not found");
        } else {
            result = prefs.getLong(KEY_DOWNLOAD_ID, 0);
            Log.d(LOG_TAG, "getDownloadId() -> " + result);
        }
        return result;
    }

    /**
     * Builds a snapshot of the stored download. It returns null when no id is stored, a Lost
     * snapshot when DownloadManager has no row for the id, and a Mismatch snapshot when the
     * downloaded file's name differs from the stored name. Otherwise it maps the platform status
     * to DownloadStatus.
     */
    public static DownloadInfo getDownloadInfo(Context context) {
        Log.d(LOG_TAG,"getDownloadInfo(ctx)");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        DownloadStatus status = null;
        DownloadWaitReason pausedReason = null;
        int errorCode = 0;
        long bytesDownloadedSoFar = 0;
        long totalSizeBytes = 0;
        String localFilename = "";
        String srcFilename = "";
        String uri = "";

        if (!prefs.contains(KEY_DOWNLOAD_ID)) {
            Log.d(LOG_TAG,"getDownloadInfo(ctx) : no id");
            return null;
        }
        // The 0 default is never used, because contains() was checked above.
        long existingId = prefs.getLong(KEY_DOWNLOAD_ID, 0);
        srcFilename = prefs.getString(KEY_DOWNLOAD_SRCFILE,"");
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(existingId);
        Cursor c = dm.query(query);
        // The id is stored but DownloadManager has no such row, so the download is treated as
        // lost.
        if (!c.moveToFirst()) {
            // Cursor is empty
            c.close();
            Log.d(LOG_TAG,"getDownloadInfo(ctx) : empty cursor");
            return new DownloadInfo(0, 0, null, null, null, DownloadStatus.Lost, null, 0);
        }

        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int columnTotal = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int columnLocalFilename = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
        int columnStatus = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
        int columnURI = c.getColumnIndex(DownloadManager.COLUMN_URI);

        bytesDownloadedSoFar = c.getLong(columnIndex);
        totalSizeBytes = c.getLong(columnTotal);
        localFilename = c.getString(columnLocalFilename);
        uri = c.getString(columnURI);
        int statusCode = c.getInt(columnStatus);
        int reason = c.getInt(columnReason);

        // The local name can still be null, for example before the file is assigned; the name
        // check is then skipped.
        if (localFilename == null) {
            Log.d(LOG_TAG,"getDownloadInfo(ctx) : null local file name");
        } else {
            // Takes the last path part: "/x/updates/app-2.1.apk" gives "app-2.1.apk", which must
            // equal the name saved by downloadUpdate.
            final String nfn = localFilename.substring(localFilename.lastIndexOf('/') + 1);
            if (!nfn.equals(srcFilename)) {
                c.close();
                Log.d(LOG_TAG,"getDownloadInfo(ctx) : MISMATCH "+nfn+"!="+srcFilename+" localFilename="+localFilename);
                return new DownloadInfo(0, 0, null, null, null, DownloadStatus.Mismatch, null, 0);
            }
        }

        // Status codes that are not listed leave status null. errorCode is set only for Fail and
        // pausedReason only for Paused.
        switch (statusCode) {
            case DownloadManager.STATUS_FAILED:
                status = DownloadStatus.Fail;
                errorCode = reason;
                break;
            case DownloadManager.STATUS_PAUSED:
                status = DownloadStatus.Paused;
                // Paused reasons that are not listed leave pausedReason null.
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        pausedReason = DownloadWaitReason.QueuedForWifi;
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        pausedReason = DownloadWaitReason.Unknown;
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        pausedReason = DownloadWaitReason.WaitingForNetwork;
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        pausedReason = DownloadWaitReason.WaitingToRetry;
                        break;
                }
                break;
            case DownloadManager.STATUS_PENDING:
                status = DownloadStatus.Pending;
                break;
            case DownloadManager.STATUS_RUNNING:
                status = DownloadStatus.Running;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                status = DownloadStatus.Successful;
                break;
        }

        c.close();

        Log.d(LOG_TAG,new StringBuilder().append("getDownloadInfo(ctx) out : status=").append(status==null ? "null" : status.name()).append(" URI=").append(uri).append(" localFilename=").append(localFilename).append(" srcFilename=").append(srcFilename).toString());

        return new DownloadInfo(bytesDownloadedSoFar, totalSizeBytes, localFilename, srcFilename, uri, status, pausedReason, errorCode);
    }

    /**
     * Stops polling first so no further callbacks arrive, tells the listener, then removes the
     * download and clears the stored keys.
     */
    public void cancelDownload() {
        Log.d(LOG_TAG,"cancelDownload()");
        m_handler.removeCallbacks(m_downloadChecker);
        if (m_listener != null) {
            m_listener.onUpdateDownloadCancel();
        }
        cancelDownload(m_context);
    }

    /**
     * Starts a download of url unless a matching one is already under way, then starts polling.
     */
    public void downloadUpdate(String url) {
        Log.d(LOG_TAG,"downloadUpdate() : in");
        if (m_versionName == null) {
            return;
        }
        // Derives the stored name: a url ending in "/builds/app" with version "2.1" gives
        // "app-2.1.apk". If the url has no '/', lastIndexOf returns -1 and the whole url is used.
        String srcFilename = url.substring(url.lastIndexOf('/') + 1);
        srcFilename = srcFilename + "-" + m_versionName + ".apk";
        DownloadInfo info = getDownloadInfo();
        // With no download, or one that failed or was lost, a new request is made. The same name
        // in any other state, including Successful, returns without downloading again. A different
        // name or a Mismatch is cancelled first.
        if (info != null && info.status != DownloadStatus.Fail && info.status != DownloadStatus.Lost) {
            if (info.status == DownloadStatus.Mismatch) {
                cancelDownload();
            } else if (info.srcFilename.equals(srcFilename)) {
                // Download for this file is already in progress - return
                return;
            } else {
                cancelDownload();
            }
        }
        Log.d(LOG_TAG,"downloadUpdate() : request download");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Saves into the same "updates/" folder the constructor cleans, under the versioned name.
        String localURI = "updates/"+srcFilename;
        request.setDestinationInExternalFilesDir(m_context, null, localURI);
        // Creates the folder in case it was missing or removed since construction.
        new File(m_context.getExternalFilesDir(null),"updates/").mkdirs();
        DownloadManager dm = (DownloadManager) m_context.getSystemService(Context.DOWNLOAD_SERVICE);
        long did = dm.enqueue(request);
        // Saved synchronously before the first poll, so getDownloadInfo sees the new id at once.
        PreferenceManager.getDefaultSharedPreferences(m_context)
                .edit()
                .putLong(KEY_DOWNLOAD_ID, did)
                .putString(KEY_DOWNLOAD_SRCFILE, srcFilename)
                .commit();
        if (m_listener != null) {
            Log.d(LOG_TAG,"downloadUpdate() : notify begin download");
            m_listener.onUpdateDownloadBegin();
        }
        // Polls at once, on the caller's thread, instead of waiting a full interval; this starts
        // the reschedule chain.
        m_downloadChecker.run();
        Log.d(LOG_TAG,"downloadUpdate() : out");
    }

    public DownloadInfo getDownloadInfo() {
        Log.d(LOG_TAG,"getDownloadInfo()");
        return getDownloadInfo(m_context);
    }

    /**
     * Does nothing unless the stored download is Successful. The file is opened by path with the
     * APK MIME type so the system offers to install it.
     */
    public void installUpdate() {
        DownloadInfo info = getDownloadInfo();
        if (info != null && info.status == DownloadStatus.Successful) {
            {
                Log.d(LOG_TAG,"installUpdate() : "+info.localFilename);
                File file = new File(info.localFilename);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                m_context.startActivity(intent);
            }
        }
    }

    /**
     * The flag makes unregistering happen once even if onPause is called twice. Polling stops
     * while paused and resumes in onResume.
     */
    public void onPause() {
        Log.d(LOG_TAG,"onPause() : in");
        if (m_receiverIsRegistered) {
            m_receiverIsRegistered = false;

            m_context.unregisterReceiver(m_receiver);
            // Clears the receiver's reference to this instance once it is no longer registered.
            m_receiver.setAppUpdater(null);
        }
        m_handler.removeCallbacks(m_downloadChecker);
        Log.d(LOG_TAG,"onPause() : out");
    }

    /**
     * Builds the filter and receiver once, registers only when not already registered, then polls
     * at once to catch up on changes made while paused.
     */
    public void onResume() {
        Log.d(LOG_TAG,"onResume() : in");
        if (m_intentFilter == null) {
            m_intentFilter = new IntentFilter();
            m_intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            m_intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        }
        if (m_receiver == null) {
            m_receiver = new DownloadBroadcastReceiver();
        }
        if (!m_receiverIsRegistered) {
            m_receiver.setAppUpdater(this);
            m_context.registerReceiver(m_receiver, m_intentFilter);
            m_receiverIsRegistered = true;
        }
        m_downloadChecker.run();
        Log.d(LOG_TAG,"onResume() : out");
    }

    /**
     * Replays the current state. Pending, Paused and Running send Begin and restart polling.
     * Successful sends Complete without checking that the file still exists. Other states send
     * nothing. Polling still starts when the new listener is null.
     */
    public void setListener(UpdateDownloadListener listener) {
        m_listener = listener;
        DownloadInfo info = getDownloadInfo();
        if (info != null) {
            switch (info.status) {
                case Pending:
                case Paused:
                case Running:
                    if (m_listener != null) {
                        Log.d(LOG_TAG,"setListener() : notify running download");
                        m_listener.onUpdateDownloadBegin();
                    }
                    m_downloadChecker.run();
                    break;
                case Successful:
                    if (m_listener != null) {
                        Log.d(LOG_TAG,"setListener() : notify completed download");
                        m_listener.onUpdateDownloadComplete(new File(info.localFilename));
                    }
                    break;
            }

        }
    }

    /**
     * Snapshot built by getDownloadInfo(Context). Lost and Mismatch snapshots carry zero sizes and
     * null names, so callers must check status before using the other fields.
     */
    public static class DownloadInfo {
        public final long bytesDownloadedSoFar;
        public final long totalSizeBytes;
        public final String localFilename;
        public final String srcFilename;
        public final String uri;
        /**
         * Null when DownloadManager reported a status code that getDownloadInfo does not map.
         */
        public final DownloadStatus status;
        public final DownloadWaitReason pausedReason;
        /**
         * The DownloadManager reason code, set only when status is Fail and 0 otherwise.
         */
        public final int errorCode;

        DownloadInfo(
                long bytesDownloadedSoFar,
                long totalSizeBytes,
                String localFilename,
                String srcFilename,
                String uri,
                DownloadStatus status,
                DownloadWaitReason pausedReason,
                int errorCode
        ) {
            this.bytesDownloadedSoFar = bytesDownloadedSoFar;
            this.totalSizeBytes = totalSizeBytes;
            this.localFilename = localFilename;
            this.uri = uri;
            this.status = status;
            this.pausedReason = pausedReason;
            this.errorCode = errorCode;
            this.srcFilename = srcFilename;
        }

    }
}
