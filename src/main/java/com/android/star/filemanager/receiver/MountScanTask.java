/*
 * Delayed job posted by MountReceiver: if external storage exists and the receiver holds a
 * context, it broadcasts the app's scan action, the one MediaScannerReceiver restarts the scanner
 * on.
 */
package com.android.star.filemanager.receiver;

import android.content.Intent;
import android.os.Environment;

import com.android.star.filemanager.adapter.task.MediaScanner;

final class MountScanTask implements Runnable {

    private MountReceiver receiver;

    MountScanTask(MountReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Looks up the storage directory when the task runs, not when it was posted.
        receiver.lastMountDir = Environment.getExternalStorageDirectory();
        if (receiver.lastMountDir != null && receiver.lastMountDir.exists() &&
                receiver.context != null) {
            // Sends nothing while the shared scanner is already scanning, so no second start is
            // requested.
            if (!MediaScanner.getInstance(receiver.context).isScanning()) {
                Intent scanIntent = new Intent("filemanager.intent.action.MEDIA.SCAN");
                receiver.context.sendBroadcast(scanIntent);
            }
        }
    }
}
