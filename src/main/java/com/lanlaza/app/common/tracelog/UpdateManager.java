/*
 * Downloads an APK through the system DownloadManager to a fixed name in the public Downloads
 * directory, then opens that file with an install view intent when the matching completion
 * broadcast arrives. The constructor registers the receiver, downloadAPK enqueues the request and
 * records its id, and release unregisters the receiver. A second release call makes
 * unregisterReceiver throw.
 */
package com.lanlaza.app.common.tracelog;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.lanlaza.app.common.util.Log;

import java.io.File;
import java.util.List;

public class UpdateManager {
    private static final String LOG_TAG = "[UpdateManager]";
    Context mContext;
    private DownloadManager mDownloadManager = null;
    private Uri mUri = null;

    private DownloadManager.Request mDownloadRequest = null;
    /**
     * -1 means nothing is enqueued yet. The receiver ignores every broadcast until downloadAPK
     * stores the enqueue id here.
     */
    private long mDownloadId = -1;
    String mDownloadFileName = "KineMix.apk" ;

    // 다운로드 완료시 발생하는 Broadcast를 받아서 다운로드된 파일의 설치를 유도.
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A missing extra also reads as -1, so broadcasts without an id are dropped along with
            // those for other downloads.
            if (mDownloadId == -1 || id != mDownloadId) {
                return;
            }
            try {
                Toast.makeText(mContext, "Download Complete", Toast.LENGTH_SHORT).show();

                final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                // Rebuilds the same path that downloadAPK passed to the request, so the installer
                // opens the file just written.
                File destFile = new File(downloadDir, mDownloadFileName);

                Intent intentApp = new Intent(Intent.ACTION_VIEW);
                intentApp.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
                mContext.startActivity(intentApp);

            } catch (Exception e) {
                // Failures are printed and swallowed, so the toast has already shown even when no
                // installer opens.
                e.printStackTrace();
            }

        }
    };


    public UpdateManager(Context context) {
        mContext = context;

        // 설치과정에 필요한 DownloadManager를 얻어옴.
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // 다운로드 완료시 발생되는 broadcast를 받음
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(completeReceiver, intentFilter);
    }

    // 설치 파일 다운로드 함수.
    public void downloadAPK(String url){
        mUri = Uri.parse(url) ;
        List<String> UrlSegments = mUri.getPathSegments() ;

        mDownloadRequest = new DownloadManager.Request(mUri);
        // 노티에 표시되는 이름
        mDownloadRequest.setTitle("Download New KineMix Package");
        // 노티에 표시되는 설명
        mDownloadRequest.setDescription("download..");
        // The last segment is only logged, and the saved name is always mDownloadFileName. A URL
        // with no path segments makes get(-1) throw.
        Log.d(LOG_TAG, "downloadAPK : " + UrlSegments.get(UrlSegments.size()-1)) ;
        mDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mDownloadFileName);

        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // 이전에 받은 파일이 남아 있으면 새 파일이 다른 이름으로 저장되므로 먼저 지움.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mDownloadFileName).delete();

        // Only the newest id is kept. If this is called again before completion, the first
        // download's broadcast no longer matches.
        mDownloadId = mDownloadManager.enqueue(mDownloadRequest);

    }

    public void release() {
        mContext.unregisterReceiver(completeReceiver);
    }

}
