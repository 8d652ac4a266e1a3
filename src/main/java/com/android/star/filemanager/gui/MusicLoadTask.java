/*
 * Scans the external audio MediaStore table on a worker thread for MusicActivity while holding the
 * global FileOperationLock. It posts each row whose file exists to activity.handler as message 1
 * and sends message 2 after the last row. It then deletes the media rows whose file is missing and
 * stores the final count in the database. The finally block releases the lock and reports count to
 * the main activity on every exit path.
 */
package com.android.star.filemanager.gui;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.util.FileUtil;
import com.android.star.filemanager.util.HandlerUtil;
import com.android.star.filemanager.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class MusicLoadTask
    implements Runnable
{

    private volatile boolean cancelled;
    private MusicActivity activity;

    MusicLoadTask(MusicActivity activity)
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
        Cursor cursor = null;
        try
        {
            FileOperationLock.lock.lock();
            if (cancelled)
                return;
            // The clear is posted only after the lock is held and the cancel check passes, so an
            // early cancel leaves the list unchanged.
            activity.handler.post(() -> activity.fileAdapter.clearItems());
            activity.count = 0;
            // No selection or sort order is given; columns 0 to 3 of activity.columns are read
            // below by index as the id, the path and two text fields.
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, activity.columns, null, null, null);
            List<Long> missingIds = new ArrayList<Long>();
            if (cursor != null)
            {
                // An empty result sends message 11 and returns; finally still runs and reports a
                // count of 0.
                if (cursor.getCount() == 0)
                {
                    HandlerUtil.sendEmptyMessage(activity.messageHandler, 11);
                    return;
                }
                HandlerUtil.sendEmptyMessage(activity.messageHandler, 10);
                while (cursor.moveToNext())
                {
                    if (cancelled)
                        return;
                    String path = cursor.getString(1);
                    String typeInfo = cursor.getString(2);
                    String artist = cursor.getString(3);
                    // Builds the subtitle. Column 2 "Song" with an empty column 3 gives "Song"; a
                    // null column 2 with column 3 "Band" gives " - Band".
                    if (StringUtil.isEmpty(typeInfo))
                        typeInfo = "";
                    if (!StringUtil.isEmpty(artist))
                        typeInfo = typeInfo + " - " + artist;
                    File file = new File(path);
                    if (file.exists())
                    {
                        activity.count = activity.count + 1;
                        FileInfo fileInfo = new FileInfo(file, file.isFile() ? FileUtil.getFileIcon(file) : R.drawable.icon_folder);
                        fileInfo.setTypeInfo(typeInfo);
                        String name = file.getName().toLowerCase();
                        int type;
                        // Lowercasing first makes "Track.MIDI" end with ".midi" and get type 3;
                        // anything other than .mp3, .wav, .mid or .midi gets type 4.
                        if (name.endsWith(".mp3"))
                            type = 1;
                        else if (name.endsWith(".wav"))
                            type = 2;
                        else if (name.endsWith(".mid") || name.endsWith(".midi"))
                            type = 3;
                        else
                            type = 4;
                        fileInfo.setType(type);
                        HandlerUtil.sendMessageObj(activity.handler, 1, fileInfo);
                    } else
                    {
                        // the media entry points to a missing file, remove it afterwards
                        missingIds.add(Long.valueOf(cursor.getLong(0)));
                    }
                    if (cursor.isLast())
                        HandlerUtil.sendEmptyMessage(activity.handler, 2);
                }
                if (!missingIds.isEmpty())
                {
                    // Rows for missing files are deleted from the media provider by id only after
                    // the cursor walk has finished.
                    for (Long id : missingIds)
                    {
                        if (id > 0L)
                            activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                    }
                }
                // Reached only when the walk completes without a cancel, and the count excludes
                // rows whose file was missing.
                activity.database.open();
                activity.database.updateMusicCount(activity.count);
                activity.database.close();
            }
            return;
        }
        catch (Exception exception)
        {
            Log.e("MusicActivity", "Exception", exception);
            return;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            FileOperationLock.lock.unlock();
            if (FileManagerActivity.instance != null)
                FileManagerActivity.instance.updateMusicCount(activity.count);
        }
    }
}
