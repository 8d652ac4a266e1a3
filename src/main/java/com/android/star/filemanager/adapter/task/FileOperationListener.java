/*
 * Callbacks for a file operation: each item found, progress messages, and completion.
 */
package com.android.star.filemanager.adapter.task;

import com.android.star.filemanager.adapter.FileInfo;

public interface FileOperationListener {

    void onDone();

    void onItem(FileInfo entry);

    void onMessage(String message);
}
