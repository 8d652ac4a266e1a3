/*
 * Reacts to storage broadcasts by scheduling, cancelling or dropping a rescan through the shared
 * MediaScanner. A mount, or a finished system media scan, stores the context and posts a
 * MountScanTask on a Handler after a delay of 5000 ms or 2000 ms; a system scan start removes any
 * pending task. Removal, unmount, bad removal and eject cancel a MediaScanner scan that is in
 * progress. Mount and removal events also notify the listener held by ScanListenerHolder, when one
 * is set.
 */
package com.android.star.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.android.star.filemanager.adapter.task.MediaScanner;

import java.io.File;

public class MountReceiver extends BroadcastReceiver {

    /**
     * Package-visible because MountScanTask reads the context and rewrites lastMountDir when it
     * runs.
     */
    Context context;
    File lastMountDir;
    /**
     * Created with no Looper argument, so it uses the Looper of the thread that constructs the
     * receiver.
     */
    private Handler handler = new Handler();
    /**
     * One shared runnable, so removeCallbacks drops exactly the task that postDelayed queued.
     */
    private Runnable scanRunnable = new MountScanTask(this);

    /* Delay in milliseconds */
    private static final int SD_SCAN_DELAY = 5000;
    private static final int MEDIA_SCANNER_DELAY = 2000;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Intent Action","Action="+intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {

            // Delay the scan of the SD card after it is mounted
            this.context = context;
            // The context is stored just above because MountScanTask sends nothing while
            // receiver.context is null.
            handler.postDelayed(scanRunnable, SD_SCAN_DELAY);
            if(ScanListenerHolder.getInstance().getListener() != null){
                ScanListenerHolder.getInstance().getListener().onScanChanged();
            }

        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            // Stop a running scan when the storage goes away

            lastMountDir = Environment.getExternalStorageDirectory();
            // Cancels only a scan in progress; otherwise it just logs.
            if (MediaScanner.getInstance(context).isScanning()) {
                Log.e("Scanning Stop","Scanning Stop = "+ MediaScanner.getInstance(context).isCancelled());
                MediaScanner.getInstance(context).cancel();
            } else {
                Log.e("Scan is Stoped","Scan is Stoped");
            }
            if(ScanListenerHolder.getInstance().getListener() != null) {
                ScanListenerHolder.getInstance().getListener().onScanChanged();
            }

        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            // re scan media
            this.context = context;
            // If the system scanner starts again within these 2000 ms, the STARTED branch below
            // removes this pending task.
            handler.postDelayed(scanRunnable, MEDIA_SCANNER_DELAY);
        } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {
            // if the system media scanner starts, cancel rescan
            handler.removeCallbacks(scanRunnable);
        }
    }
};
