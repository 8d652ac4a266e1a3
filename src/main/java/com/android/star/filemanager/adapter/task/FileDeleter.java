/*
 * Deletes a list of FileInfo items from disk on whatever thread runs it, and reports through
 * FileOperationListener: onMessage for each path removed inside a folder, onItem for each
 * top-level item removed, and onDone at the end. Folders are emptied depth-first through
 * deleteRecursive before the folder itself is deleted. cancel() may be called from another thread,
 * and the work stops at the next check of the flag.
 */
package com.android.star.filemanager.adapter.task;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.util.ArrayList;

public final class FileDeleter implements Cancelable, Runnable {
    private ArrayList files;
    private FileOperationListener callback;
    /**
     * Volatile so that a cancel() made on another thread is seen by the thread executing run() and
     * deleteRecursive().
     */
    private volatile boolean cancelled;

    public FileDeleter(ArrayList files, FileOperationListener callback) {
        this.files = files;
        this.callback = callback;
    }

    /**
     * Cancels the currently ongoing deletion operation
     */
    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        if (files != null) {
            // The raw list is cast element by element, so it must hold only FileInfo objects or
            // nulls. Null entries, entries without a File and paths that no longer exist are
            // skipped without any callback.
            for (FileInfo fi : (ArrayList<FileInfo>) files) {
                if (fi != null && fi.getFile() != null && fi.getFile().exists()) {
                    // A cancelled run returns here, or at any later check, without calling onDone.
                    // Items already deleted stay deleted, and a partly emptied folder stays on
                    // disk.
                    if (cancelled) {
                        return;
                    }
                    if (fi.getFile().isDirectory()) {
                        // listFiles returns null for a folder that cannot be listed. In that case
                        // only the final delete of the folder itself is tried, and it fails if the
                        // folder still has contents.
                        File[] children = fi.getFile().listFiles();
                        if (children != null) {
                            for (File child : children) {
                                if (cancelled) {
                                    return;
                                }
                                if (child != null) {
                                    if (child.isDirectory()) {
                                        deleteRecursive(child);
                                        if (child.delete()) {
                                            if (callback != null) {
                                                callback.onMessage(child.getAbsolutePath());
                                            }
                                        }
                                    } else {
                                        if (child.delete()) {
                                            if (callback != null) {
                                                callback.onMessage(child.getAbsolutePath());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // File.delete removes only empty folders, so a folder with any child left
                        // undeleted stays on disk and produces no onItem. Example: for a folder
                        // holding sub/b.txt and a.txt, with sub listed first, onMessage reports
                        // sub/b.txt, then sub, then a.txt, and then onItem reports the folder.
                        if (fi.getFile().delete()) {
                            if (callback != null) {
                                callback.onItem(fi);
                            }
                        }
                    } else {
                        if (fi.getFile().delete()) {
                            if (callback != null) {
                                callback.onItem(fi);
                            }
                        }
                    }
                }
            }
        }
        // onDone follows even when some deletions failed. Only cancellation skips it.
        if (callback != null) {
            Log.e("closeDeleteDialog", "closeDeleteDialog");
            callback.onDone();
        }
    }

    /**
     * Deletes file and everything under it, depth-first, and reports each removed path with
     * onMessage. It checks cancelled on entry and before each child. An early return leaves the
     * partly emptied folder in place, and the caller's own delete of it then fails.
     */
    private void deleteRecursive(File file) {
        if (file != null && !cancelled) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (cancelled) {
                            return;
                        }
                        if (child != null) {
                            if (child.isDirectory()) {
                                deleteRecursive(child);
                                if (child.delete()) {
                                    if (callback != null) {
                                        callback.onMessage(child.getAbsolutePath());
                                    }
                                }
                            } else {
                                if (child.delete()) {
                                    if (callback != null) {
                                        callback.onMessage(child.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                    // the folder's progress message is sent here, as its callers' own delete then finds it gone
                    if (file.delete() && callback != null) {
                        callback.onMessage(file.getAbsolutePath());
                    }
                }
            } else {
                if (file.delete()) {
                    if (callback != null) {
                        callback.onMessage(file.getAbsolutePath());
                    }
                }
            }
        }
    }
}
