package com.android.star.filemanager.gui;

import android.util.Log;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.ArchiveEntry;
import com.android.star.filemanager.adapter.task.Cancelable;
import com.android.star.filemanager.util.FileUtil;
import com.android.star.filemanager.util.HandlerUtil;
import com.android.star.filemanager.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;

final class ArchiveBrowseTask
    implements Cancelable, Runnable
{

    private boolean cancelled;
    private ArchiveBrowseActivity activity;

    ArchiveBrowseTask(ArchiveBrowseActivity archivebrowseactivity)
    {
        activity = archivebrowseactivity;
    }

    private void readZipEntries()
    {
        activity.entries.clear();
        a.a.a.a.a.b.b zipStream = null;
        try
        {
            zipStream = new a.a.a.a.a.b.b(new FileInputStream(activity.archiveFile.getAbsoluteFile()), "GBK", false, (byte) 0);
            while (true)
            {
                a.a.a.a.a.b.u entry = zipStream.a();
                if (entry == null || cancelled)
                {
                    HandlerUtil.sendEmptyMessage(activity.handler, 1);
                    break;
                }
                String name = entry.getName();
                ArchiveEntry archiveentry = new ArchiveEntry(name,
                        entry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIcon(new File(name)));
                archiveentry.setSelected(entry.isDirectory());
                activity.entries.add(archiveentry);
                HandlerUtil.sendMessageObj(activity.handler, 2, name);
                int i = name.indexOf("/");
                int j = name.length() - 1;
                // nested entries are shown through their top-level folder
                if (i >= 0 && i != j)
                {
                    String folderName = archiveentry.getLabel().substring(0, i + 1);
                    ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
                    folder.setSelected(true);
                    if (!activity.adapter.contains(folder))
                        activity.adapter.addItem(folder);
                    continue;
                }
                ArchiveEntry topEntry = new ArchiveEntry(archiveentry.getLabel(), archiveentry.getIconResId());
                topEntry.setSelected(entry.isDirectory());
                activity.adapter.addItem(topEntry);
            }
        }
        catch (Exception exception)
        {
            Log.e("Exception", "Exception=", exception);
            HandlerUtil.sendEmptyMessage(activity.handler, 3);
        }
        finally
        {
            if (zipStream != null)
                try
                {
                    zipStream.close();
                }
                catch (Exception ignored) { }
        }
    }

    private void readJarEntries()
    {
        activity.entries.clear();
        a.a.a.a.a.a.b jarStream = null;
        try
        {
            jarStream = new a.a.a.a.a.a.b(new FileInputStream(activity.archiveFile.getAbsoluteFile()));
            while (true)
            {
                a.a.a.a.a.a.a_2 entry = jarStream.b();
                if (entry == null || cancelled)
                {
                    HandlerUtil.sendEmptyMessage(activity.handler, 1);
                    break;
                }
                String name = entry.getName();
                ArchiveEntry archiveentry = new ArchiveEntry(name,
                        entry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIcon(new File(name)));
                archiveentry.setSelected(entry.isDirectory());
                activity.entries.add(archiveentry);
                HandlerUtil.sendMessageObj(activity.handler, 2, name);
                int i = name.indexOf("/");
                int j = name.length() - 1;
                if (i >= 0 && i != j)
                {
                    String folderName = archiveentry.getLabel().substring(0, i + 1);
                    ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
                    folder.setSelected(true);
                    if (!activity.adapter.contains(folder))
                        activity.adapter.addItem(folder);
                    continue;
                }
                ArchiveEntry topEntry = new ArchiveEntry(archiveentry.getLabel(), archiveentry.getIconResId());
                topEntry.setSelected(entry.isDirectory());
                activity.adapter.addItem(topEntry);
            }
        }
        catch (Exception exception)
        {
            HandlerUtil.sendEmptyMessage(activity.handler, 3);
        }
        finally
        {
            if (jarStream != null)
                try
                {
                    jarStream.close();
                }
                catch (Exception ignored) { }
        }
    }

    @Override
    public final void cancel()
    {
        cancelled = true;
    }

    @Override
    public final void run()
    {
        if (StringUtil.isEmpty(activity.archiveName))
            return;
        if (activity.archiveName.endsWith(".zip"))
        {
            readZipEntries();
        } else if (activity.archiveName.endsWith(".tar"))
        {
            activity.entries.clear();
            a.a.a.a.a.c.a_2 tarStream = null;
            try
            {
                tarStream = new a.a.a.a.a.c.a_2(new FileInputStream(activity.archiveFile.getAbsoluteFile()), (byte) 0);
                while (true)
                {
                    a.a.a.a.a.c.d entry = tarStream.a();
                    if (entry == null || cancelled)
                    {
                        HandlerUtil.sendEmptyMessage(activity.handler, 1);
                        break;
                    }
                    String name = entry.a();
                    ArchiveEntry archiveentry = new ArchiveEntry(name,
                            entry.g() ? R.drawable.icon_folder : FileUtil.getFileIcon(new File(name)));
                    archiveentry.setSelected(entry.g());
                    activity.entries.add(archiveentry);
                    HandlerUtil.sendMessageObj(activity.handler, 2, name);
                    int i = name.indexOf("/");
                    int j = name.length() - 1;
                    if (i >= 0 && i != j)
                    {
                        String folderName = archiveentry.getLabel().substring(0, i + 1);
                        ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
                        folder.setSelected(true);
                        if (!activity.adapter.contains(folder))
                            activity.adapter.addItem(folder);
                        continue;
                    }
                    ArchiveEntry topEntry = new ArchiveEntry(archiveentry.getLabel(), archiveentry.getIconResId());
                    topEntry.setSelected(entry.g());
                    activity.adapter.addItem(topEntry);
                }
            }
            catch (Exception exception)
            {
                HandlerUtil.sendEmptyMessage(activity.handler, 3);
            }
            finally
            {
                if (tarStream != null)
                    try
                    {
                        tarStream.close();
                    }
                    catch (Exception ignored) { }
            }
        } else if (activity.archiveName.endsWith(".jar"))
        {
            readJarEntries();
        } else if (activity.archiveName.endsWith(".apk"))
        {
            readZipEntries();
        }
    }
}
