package com.android.star.filemanager.receiver;

import android.content.Intent;
import android.os.Environment;

import com.android.star.filemanager.adapter.task.MediaScanner;

final class MountScanTask implements Runnable {

    private MountReceiver receive;

    MountScanTask(MountReceiver receiver) {
        receive = receiver;
    }

    @Override
    public final void run() {
        receive.lastMountDir = Environment.getExternalStorageDirectory();
        if (receive.lastMountDir != null && receive.lastMountDir.exists() &&
                receive.context != null) {
            if (!MediaScanner.getInstance(receive.context).isScanning()) {
                Intent scanIntent = new Intent("filemanager.intent.action.MEDIA.SCAN");
                receive.context.sendBroadcast(scanIntent);
            }
        }
    }
}
