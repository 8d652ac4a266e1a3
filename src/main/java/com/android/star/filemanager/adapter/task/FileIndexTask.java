/*
 * Runs one FileCollector pass for the given context in the order prepare, collect, save, and saves
 * only a non-empty result; a null context makes the task do nothing.
 */
package com.android.star.filemanager.adapter.task;

import android.content.Context;

import com.android.star.filemanager.scan.FileCollector;

import java.util.List;

public final class FileIndexTask implements Runnable {
    private Context context;

    public FileIndexTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        if (context != null) {
            FileCollector collector = new FileCollector(context);
            collector.prepare();
            List result = collector.collect();
            if (!FileCollector.isEmpty(result)) {
                collector.save(result);
            }
        }
    }
}
