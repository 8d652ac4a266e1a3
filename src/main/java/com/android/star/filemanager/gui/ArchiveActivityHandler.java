/*
 * Main-thread handler for ArchiveActivity. Message 1 opens the archive File it carries in
 * ArchiveBrowseActivity. Messages 2 and 3 build the list: each 2 adds one FileInfo that passes the
 * listMode filter. The final 3 sorts the adapter's items in place, refreshes cachedItems when
 * unfiltered, and toggles the empty-state text. All 2 messages must come before the 3 for the sort
 * and cache to cover them.
 */
package com.android.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

final class ArchiveActivityHandler extends Handler {

    private ArchiveActivity activity = null;

    ArchiveActivityHandler(ArchiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // view archive
        case 1:
            File archiveFile = (File) msg.obj;
            // The archive goes to the browse screen as a file Uri, and its result comes back to
            // the activity under request code 102.
            Intent browseIntent = new Intent(activity.getBaseContext(), ArchiveBrowseActivity.class);
            browseIntent.setData(Uri.fromFile(archiveFile));
            activity.startActivityForResult(browseIntent, 102);
            break;

        // Add a file to adapter
        case 2: {
            FileInfo fileInfo = (FileInfo) msg.obj;
            // listMode 0 accepts every file; otherwise a file is kept only when its getPosition
            // equals listMode.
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
        case 3:
            // Sort the items
            Collections.sort(activity.fileAdapter.getItems(), activity.sortComparator);

            // Set the cached items
            if (activity.listMode == 0) {
                // A new list is built each time, so cachedItems holds a copy of the full, sorted
                // listing and not the adapter's own list.
                activity.cachedItems = new ArrayList<FileInfo>();
                activity.cachedItems.addAll(activity.fileAdapter.getItems());
            }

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
