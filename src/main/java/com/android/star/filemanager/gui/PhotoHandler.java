/*
 * Main-thread handler that fills PhotoActivity's list from messages. Message 1 adds one FileInfo
 * that passes the listMode filter. Message 2 sorts the adapter's items in place, hands the sorted
 * list back through setItems, and attaches the adapter to the list view. It then refreshes
 * cachedItems when unfiltered and toggles the empty-state text. The adapter is attached to the
 * view only when the 2 is handled, not while items arrive.
 */
package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.android.star.filemanager.adapter.FileInfo;

import java.util.ArrayList;
import java.util.Collections;

final class PhotoHandler extends Handler {

    private PhotoActivity activity = null;

    PhotoHandler(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Add a file to adapter
        case 1: {
            FileInfo fileInfo = (FileInfo) msg.obj;
            // listMode 0 keeps all files; another value keeps only files whose getPosition matches
            // it.
            if (activity.listMode == 0) {
                activity.fileAdapter.addItem(fileInfo);
            } else {
                if (activity.listMode == fileInfo.getType()) {
                    activity.fileAdapter.addItem(fileInfo);
                }
            }
            break;
        }

        // Finished to add all files
        case 2:
            // Sort the items
            Collections.sort(activity.fileAdapter.getItems(), activity.sortComparator);

            // Set the items
            activity.fileAdapter.setItems(activity.fileAdapter.getItems());

            // Set the adapter on the list view
            activity.fileListView.setAdapter(activity.fileAdapter);

            // Set the cached items
            if (activity.listMode == 0) {
                // Caching happens only for the unfiltered mode, into a new list, so a filtered
                // view never replaces the full cache.
                activity.cachedItems = new ArrayList<FileInfo>();
                activity.cachedItems.addAll(activity.fileAdapter.getItems());
            }

            // The count used is the adapter's after filtering.
            if (activity.fileAdapter.getCount() == 0) {
                activity.showFoundText();
            } else {
                activity.hideFoundText();
            }
            break;

        default:
            break;
        }
    }
}
