/*
 * Extraction job that runs on a thread and can be cancelled.
 */
package com.android.star.filemanager.archive;

import com.android.star.filemanager.adapter.task.Cancelable;

public interface ArchiveTask extends Runnable, Cancelable {
}
