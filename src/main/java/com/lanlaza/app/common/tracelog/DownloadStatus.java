/*
 * Lists download states from Fail through Successful, plus Mismatch.
 */
package com.lanlaza.app.common.tracelog;

enum DownloadStatus {
    Fail,
    Lost,
    Paused,
    Pending,
    Running,
    Successful,
    Mismatch;
}
