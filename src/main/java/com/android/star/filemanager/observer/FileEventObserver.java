/*
 * Subclasses FileObserver for a single path given to the constructor and offers a static
 * sharedInstance slot that starts out null.
 */
package com.android.star.filemanager.observer;

import android.os.FileObserver;

public final class FileEventObserver extends FileObserver {
    public static FileEventObserver sharedInstance = null;

    public FileEventObserver(String path)
    {
        super(path);
    }

    public final void onEvent(int event, String path)
    {
    }
}
