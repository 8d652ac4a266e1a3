/*
 * Callback that MountReceiver calls, through ScanListenerHolder, after storage is mounted or
 * removed.
 */
package com.android.star.filemanager.receiver;

public interface ScanListener {
    void onScanChanged();
}
