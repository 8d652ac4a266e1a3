/*
 * Runnable for CategoriesBrowserActivity that restarts the shared MediaScanner, calling release
 * and then start on the instance returned for the activity's base context.
 */
package com.android.star.filemanager.gui;

import com.android.star.filemanager.adapter.task.MediaScanner;

final class ScanRestartTask implements Runnable {

    private CategoriesBrowserActivity activity;

    ScanRestartTask(CategoriesBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Release and start the scanner again
        MediaScanner.getInstance(this.activity.getBaseContext()).release();
        // start is called only after release has returned, so the scan begins again from a
        // released scanner.
        MediaScanner.getInstance(this.activity.getBaseContext()).start();
    }
}
