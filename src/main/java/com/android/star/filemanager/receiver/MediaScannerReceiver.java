/*
 * Restarts the shared MediaScanner when it receives either the app's own scan action or the system
 * boot-completed broadcast; both branches run the same steps, and any other action is ignored.
 */
package com.android.star.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.star.filemanager.adapter.task.MediaScanner;

/**
 * <p>MediaScannerReceiver class
 */
public class MediaScannerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MediaScannerReceiver","Intent = " + intent.getAction());

        if ("filemanager.intent.action.MEDIA.SCAN".equals(intent.getAction())) {

            MediaScanner scanner = MediaScanner.getInstance(context);
            // Releases the current instance, then calls getInstance again and starts whatever that
            // call returns, rather than reusing the reference taken before release.
            scanner.release();
            scanner = MediaScanner.getInstance(context);
            scanner.start();

        }else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){

            MediaScanner scanner = MediaScanner.getInstance(context);
            scanner.release();
            scanner = MediaScanner.getInstance(context);
            scanner.start();

        }
    }
}
