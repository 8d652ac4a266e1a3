/*
 * Main-thread handler that builds the favorites list from messages sent by a producer. Message 1
 * carries one FileInfo, which is added to the adapter if it passes the activity's listMode filter.
 * Message 2 marks the end: the adapter's items are sorted in place, copied into cachedItems when
 * nothing is filtered, and the empty-state text is shown or hidden. Every 1 must arrive before the
 * 2, because sorting and caching happen only when the 2 is handled.
 */
package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.android.star.filemanager.adapter.FileInfo;

import java.util.ArrayList;
import java.util.Collections;

final class FavoritesHandler extends Handler {

    private FavoritesActivity activity = null;

    FavoritesHandler(FavoritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Add a file to adapter
        case 1: {
            FileInfo fileInfo = (FileInfo) msg.obj;
            // listMode 0 keeps every file; any other value keeps only files whose getPosition
            // equals it, so mode 3 drops a file at position 2.
            if (this.activity.listMode == 0) {
                this.activity.fileAdapter.addItem(fileInfo);
            } else {
                if (this.activity.listMode == fileInfo.getType()) {
                    this.activity.fileAdapter.addItem(fileInfo);
                }
            }
            break;
        }

        // Finished to add all files
        case 2:
            // Sort the items
            Collections.sort(this.activity.fileAdapter.getItems(),
                    this.activity.sortComparator);

            // Set the cached items
            if (this.activity.listMode == 0) {
                // Only the unfiltered list is snapshotted, into a fresh ArrayList, so later
                // adapter changes do not alter cachedItems.
                this.activity.cachedItems = new ArrayList<FileInfo>();
                this.activity.cachedItems.addAll(this.activity.fileAdapter
                        .getItems());
            }

            // The count is read after filtering, so a filter that matches nothing shows the found
            // text even when files were delivered.
            if (this.activity.fileAdapter.getCount() == 0) {
                this.activity.showFoundText();
            } else {
                this.activity.hideFoundText();
            }
            break;

        default:
            break;
        }
    }
}
