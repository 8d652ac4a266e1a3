/*
 * Extract progress: entry names, completion, and error state (1 unwritable target, 0 other).
 */
package com.android.star.filemanager.archive;

public interface ExtractListener {

    void onComplete();

    void onError(int state);

    void onFile(String file);
}
