/*
 * Runnable that sums file lengths under the activity's selectedFile, recursing into
 * subdirectories, and posts each new running total as message 6 to the activity's messageHandler,
 * which shows it in sizeText. cancel sets a volatile flag that the walk checks before each entry,
 * so another thread can stop it part way.
 */
package com.android.star.filemanager.ui;

import com.android.star.filemanager.util.HandlerUtil;

import java.io.File;

/**
 * <p>DirSizeTask calculates the file size of a selected directory
 */
final class DirSizeTask implements Runnable {
    private long totalSize;
    /**
     * volatile so a cancel set on another thread is seen by the thread doing the walk.
     */
    private volatile boolean cancelled;
    private BaseActivity activity;

    public DirSizeTask(BaseActivity activity) {
        this.activity = activity;
        this.totalSize = 0;
    }

    private void computeSize(File file) {
        if (file == null || cancelled) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when a directory cannot be listed; such a directory adds
            // nothing.
            File[] children = file.listFiles();
            if (children != null) {
                for (File item : children) {
                    if (cancelled) {
                        break;
                    }
                    if (item.isDirectory()) {
                        computeSize(item);
                    }
                    else {
                        // Example: files of 100 and 250 bytes post 100, then 350; directories add
                        // no length of their own.
                        totalSize += item.length();
                        HandlerUtil.sendMessageObj(activity.messageHandler,
                                                   6, Long.valueOf(totalSize));
                    }
                }
            }
        }
        else {
            totalSize += file.length();
            HandlerUtil.sendMessageObj(activity.messageHandler,
                                   6, Long.valueOf(totalSize));
        }

    }

    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        // Does nothing when no file is selected.
        if (activity.selectedFile != null && activity.selectedFile.getFile() != null) {
            computeSize(activity.selectedFile.getFile());
        }
    }
}
