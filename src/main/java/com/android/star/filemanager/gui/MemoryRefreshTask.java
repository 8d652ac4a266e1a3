/*
 * Runnable that sends an empty message 2 to the activity's resultHandler. The work therefore runs
 * on that handler's thread, whichever thread runs this task.
 */
package com.android.star.filemanager.gui;

import com.android.star.filemanager.util.HandlerUtil;

final class MemoryRefreshTask implements Runnable {

    private CategoriesBrowserActivity activity;

    MemoryRefreshTask(CategoriesBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HandlerUtil.sendEmptyMessage(activity.resultHandler, 2);
    }
}
