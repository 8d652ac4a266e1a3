/*
 * Receives CopyTask's progress messages and its final count, negative after any failure.
 */
package com.android.star.filemanager.adapter.task;

public interface ProgressListener {

    void reportCount(int count);

    void reportMessage(String message);
}
