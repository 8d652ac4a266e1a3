package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.android.star.filemanager.adapter.FileInfo;

import java.util.ArrayList;
import java.util.Collections;

final class MusicHandler extends Handler
{

    private MusicActivity activity;

    MusicHandler(MusicActivity musicactivity)
    {
        activity = musicactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        FileInfo fileinfo;
        switch (message.what)
        {
        case 2:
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
            fileinfo = (FileInfo) message.obj;
            break;

        default:
            return;
        }
        if (activity.listMode == 0)
        {
            activity.fileAdapter.addItem(fileinfo);
            return;
        }
        if (activity.listMode == fileinfo.getPosition())
            activity.fileAdapter.addItem(fileinfo);
    }
}
