/*
 * Lists reasons a download can wait, with Unknown as catch-all.
 */
package com.lanlaza.app.common.tracelog;

enum DownloadWaitReason {
    QueuedForWifi,
    WaitingForNetwork,
    WaitingToRetry,
    Unknown;

}
