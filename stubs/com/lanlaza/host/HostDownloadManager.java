// Host stand-in: the device's DownloadManager (not app code). Robolectric's shadow keeps the requests and
// their status but names no local file; this one answers the file that each request saves to, so that
// AppUpdater can follow its update download. Nothing is fetched: the host (or a test) sets the status and
// writes the file, as the device would.
package com.lanlaza.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    /** A new download is pending, as on a device. */
    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ((ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_PENDING);
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor requests = super.query(query);
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_URI});
        while (requests.moveToNext()) {
            long id = requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_ID));
            ShadowRequest request = Shadow.extract(getRequest(id));
            // COLUMN_REASON is always 0 here, while the device's DownloadManager gives a reason
            // code for paused or failed downloads; its cursor also carries columns that this one
            // leaves out.
            cursor.addRow(new Object[] {id, request.getStatus(), 0, request.getBytesSoFar(), request.getTotalSize(),
                    request.getDestination().getPath(), request.getUri().toString()});
        }
        requests.close();
        return cursor;
    }
}
