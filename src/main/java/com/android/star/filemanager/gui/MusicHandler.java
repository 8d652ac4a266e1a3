/*
 * Handler for MusicActivity that collects the FileInfo items posted as message 1, adding each one
 * that passes the listMode filter. On message 2 it sorts the adapter's list, snapshots it into
 * cachedItems when no filter is active and shows or hides the empty-list text.
 */
package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.android.star.filemanager.adapter.FileInfo;

import java.util.ArrayList;
import java.util.Collections;

final class MusicHandler extends Handler
{

    private MusicActivity activity;

    MusicHandler(MusicActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        FileInfo fileInfo;
        switch (message.what)
        {
        case 2:
            // Sorts in place without calling setItems or setAdapter.
            Collections.sort(activity.fileAdapter.getItems(), activity.sortComparator);
            if (activity.listMode == 0)
            {
                activity.cachedItems = new ArrayList<FileInfo>();
                activity.cachedItems.addAll(activity.fileAdapter.getItems());
            }
            if (activity.fileAdapter.getCount() == 0)
            {
                activity.showFoundText();
                return;
            } else
            {
                activity.hideFoundText();
                return;
            }

        case 1:
            fileInfo = (FileInfo) message.obj;
            break;

        default:
            return;
        }
        // Mode 0 accepts every item; any other mode keeps only matching types, so mode 1 keeps the
        // .mp3 files that MusicLoadTask marks as type 1.
        if (activity.listMode == 0)
        {
            activity.fileAdapter.addItem(fileInfo);
            return;
        }
        if (activity.listMode == fileInfo.getType())
            activity.fileAdapter.addItem(fileInfo);
    }
}
