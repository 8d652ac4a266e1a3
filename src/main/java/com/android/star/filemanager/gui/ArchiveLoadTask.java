/*
 * Rebuilds the list of stored archive files on a worker thread for ArchiveActivity. run holds the
 * global FileOperationLock while it opens the database and walks the archiver records. It posts
 * each archive whose file still exists to activity.handler and purges the records whose file is
 * gone. The finally block closes the cursor and database, releases the lock and pushes
 * archiveCount to the main activity, even after a cancel or an exception.
 */
package com.android.star.filemanager.gui;

import android.database.Cursor;
import android.util.Log;

import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.util.FileUtil;
import com.android.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ArchiveLoadTask
    implements Runnable
{

    private volatile boolean cancelled;
    private ArchiveActivity activity;

    ArchiveLoadTask(ArchiveActivity activity)
    {
        this.activity = activity;
    }

    public final void cancel()
    {
        cancelled = true;
    }

    @Override
    public final void run()
    {
        // Posted rather than run here, so the adapter is cleared on the handler's thread, queued
        // ahead of the item messages this run sends.
        activity.handler.post(() -> activity.fileAdapter.clearItems());
        Cursor cursor = null;
        try
        {
            // Held until finally, so this scan never overlaps other work that takes the same lock.
            FileOperationLock.lock.lock();
            activity.database.open();
            // An early cancel returns before archiveCount is reset, so finally reports the count
            // left by the previous run.
            if (cancelled)
                return;
            activity.archiveCount = 0;
            cursor = activity.database.listArchivers();
            List<Long> missingIds = new ArrayList<Long>();
            if (cursor != null)
            {
                if (cursor.getCount() != 0)
                {
                    HandlerUtil.sendEmptyMessage(activity.messageHandler, 10);
                    while (cursor.moveToNext())
                    {
                        if (cancelled)
                            return;
                        // Column 1 holds the file path and column 0 the record id.
                        String path = cursor.getString(1);
                        File file = new File(path);
                        if (file.exists())
                        {
                            activity.archiveCount = activity.archiveCount + 1;
                            FileInfo fileInfo = new FileInfo(file, file.isFile() ? FileUtil.getFileIcon(file) : R.drawable.icon_folder);
                            String name = file.getName().toLowerCase();
                            int type;
                            // Matched on the lowercased name and the first hit wins. For example,
                            // "Backup.TAR.GZ" becomes "backup.tar.gz", fails ".tar", ends with
                            // ".gz" and gets type 5. Unknown suffixes get 0.
                            if (name.endsWith(".tar"))
                                type = 2;
                            else if (name.endsWith(".jar"))
                                type = 3;
                            else if (name.endsWith(".zip"))
                                type = 1;
                            else if (name.endsWith(".gz"))
                                type = 5;
                            else if (name.endsWith(".bz"))
                                type = 6;
                            else if (name.endsWith(".7z"))
                                type = 7;
                            else if (name.endsWith(".rar"))
                                type = 4;
                            else
                                type = 0;
                            fileInfo.setType(type);
                            HandlerUtil.sendMessageObj(activity.handler, 2, fileInfo);
                        } else
                        {
                            // the stored file is gone, drop its record afterwards
                            missingIds.add(Long.valueOf(cursor.getLong(0)));
                        }
                        // Message 3 follows the last row whether or not that row's file existed; a
                        // cancel before the last row returns without sending it.
                        if (cursor.isLast())
                            HandlerUtil.sendEmptyMessage(activity.handler, 3);
                    }
                    // Records are deleted only after the cursor walk and only if some file was
                    // missing, and the stored count is updated only in that case. Ids of 0 or
                    // below are skipped.
                    if (!missingIds.isEmpty())
                    {
                        for (Long id : missingIds)
                        {
                            if (id > 0L)
                                activity.database.deleteArchiver(id);
                        }
                        activity.database.updateArchivesCount(activity.archiveCount);
                    }
                } else
                {
                    HandlerUtil.sendEmptyMessage(activity.messageHandler, 11);
                }
            }
        } catch (Exception exception)
        {
            Log.e("ArchiveActivity", "Exception", exception);
            return;
        } finally
        {
            if (cursor != null)
                cursor.close();
            activity.database.close();
            FileOperationLock.lock.unlock();
            if (FileManagerActivity.instance != null)
                FileManagerActivity.instance.updateArchiveCount(activity.archiveCount);
        }
    }
}
