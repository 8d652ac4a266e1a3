/*
 * Lists the entries of an archive file on a worker thread and hands them to ArchiveBrowseActivity.
 * run picks a reader by the archive name's suffix: .zip and .apk go to readZipEntries, .jar goes
 * to readJarEntries, and .tar is read inline with the same loop. Each loop clears activity.entries
 * and appends every entry to it. It adds only top-level names to the activity's adapter and posts
 * progress messages to activity.handler. cancel sets a volatile flag that each loop checks once
 * per entry, so reading stops before the next entry.
 */
package com.android.star.filemanager.gui;

import android.util.Log;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.ArchiveEntry;
import com.android.star.filemanager.adapter.task.Cancelable;
import com.android.star.filemanager.util.FileUtil;
import com.android.star.filemanager.util.HandlerUtil;
import com.android.star.filemanager.util.StringUtil;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import java.io.File;
import java.io.FileInputStream;

final class ArchiveBrowseTask
    implements Cancelable, Runnable
{

    /**
     * Written by cancel from another thread and read once per entry inside each loop; volatile
     * makes that write visible to the reading thread without locking.
     */
    private volatile boolean cancelled;
    private ArchiveBrowseActivity activity;

    ArchiveBrowseTask(ArchiveBrowseActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Reads a zip-format stream entry by entry. It ends with message 1 on normal completion or
     * cancel, or with message 3 if opening or reading throws.
     */
    private void readZipEntries()
    {
        // Cleared first so a repeated run does not append to an earlier listing; the adapter is
        // not cleared here, and containsArchive keeps the rows it gets from duplicating.
        activity.entries.clear();
        ZipArchiveInputStream zipStream = null;
        try
        {
            // Entry names are decoded with the GBK charset, and the false argument tells Commons
            // Compress not to take names from Unicode extra fields.
            zipStream = new ZipArchiveInputStream(new FileInputStream(activity.archiveFile.getAbsoluteFile()), "GBK", false);
            while (true)
            {
                ZipArchiveEntry entry = zipStream.getNextZipEntry();
                // A null entry marks the end of the archive, and a cancel takes the same exit, so
                // the activity receives message 1 in both cases.
                if (entry == null || cancelled)
                {
                    HandlerUtil.sendEmptyMessage(activity.handler, 1);
                    break;
                }
                String name = entry.getName();
                ArchiveEntry archiveEntry = new ArchiveEntry(name,
                        entry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIcon(new File(name)));
                // The selected flag mirrors whether the entry is a directory; the synthesized
                // folders below always get true.
                archiveEntry.setSelected(entry.isDirectory());
                activity.entries.add(archiveEntry);
                // Every name is posted as message 2 before any collapsing, so progress also counts
                // nested entries.
                HandlerUtil.sendMessageObj(activity.handler, 2, name);
                // Example: "docs/a.txt" gives slash 4 and lastIndex 9, so it collapses into folder
                // "docs/". "docs/" gives slash 4, equal to lastIndex 4, so it is added as itself.
                // "a.txt" gives -1 and is also added as itself.
                int slash = name.indexOf("/");
                int lastIndex = name.length() - 1;
                // nested entries are shown through their top-level folder
                if (slash >= 0 && slash != lastIndex)
                {
                    // slash + 1 keeps the trailing slash, so the folder label has the same form as
                    // a directory entry's own name.
                    String folderName = archiveEntry.getLabel().substring(0, slash + 1);
                    ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
                    folder.setSelected(true);
                    if (!activity.adapter.containsArchive(folder))
                        activity.adapter.addArchive(folder);
                    // Skips the top-level add below, so nested files never appear directly in the
                    // adapter.
                    continue;
                }
                // A separate object is built for the adapter, so the adapter and activity.entries
                // do not share entries.
                ArchiveEntry topEntry = new ArchiveEntry(archiveEntry.getLabel(), archiveEntry.getIconResId());
                topEntry.setSelected(entry.isDirectory());
                if (!activity.adapter.containsArchive(topEntry))
                    activity.adapter.addArchive(topEntry);
            }
        }
        catch (Exception exception)
        {
            // Only the zip reader logs the exception; the jar and tar readers just send message 3.
            Log.e("Exception", "Exception=", exception);
            HandlerUtil.sendEmptyMessage(activity.handler, 3);
        }
        finally
        {
            // Closing the archive stream also closes the FileInputStream it wraps; a failure on
            // close is ignored so that it cannot override the message already sent.
            if (zipStream != null)
                try
                {
                    zipStream.close();
                }
                catch (Exception ignored) { }
        }
    }

    /**
     * Same loop as readZipEntries over a JarArchiveInputStream, which uses the library's default
     * entry-name encoding.
     */
    private void readJarEntries()
    {
        activity.entries.clear();
        JarArchiveInputStream jarStream = null;
        try
        {
            jarStream = new JarArchiveInputStream(new FileInputStream(activity.archiveFile.getAbsoluteFile()));
            while (true)
            {
                JarArchiveEntry entry = jarStream.getNextJarEntry();
                if (entry == null || cancelled)
                {
                    HandlerUtil.sendEmptyMessage(activity.handler, 1);
                    break;
                }
                String name = entry.getName();
                ArchiveEntry archiveEntry = new ArchiveEntry(name,
                        entry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIcon(new File(name)));
                archiveEntry.setSelected(entry.isDirectory());
                activity.entries.add(archiveEntry);
                HandlerUtil.sendMessageObj(activity.handler, 2, name);
                int slash = name.indexOf("/");
                int lastIndex = name.length() - 1;
                if (slash >= 0 && slash != lastIndex)
                {
                    String folderName = archiveEntry.getLabel().substring(0, slash + 1);
                    ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
                    folder.setSelected(true);
                    if (!activity.adapter.containsArchive(folder))
                        activity.adapter.addArchive(folder);
                    continue;
                }
                ArchiveEntry topEntry = new ArchiveEntry(archiveEntry.getLabel(), archiveEntry.getIconResId());
                topEntry.setSelected(entry.isDirectory());
                if (!activity.adapter.containsArchive(topEntry))
                    activity.adapter.addArchive(topEntry);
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
        // Only sets the flag; the running loop sees it before its next entry and then closes its
        // stream in finally.
        cancelled = true;
    }

    @Override
    public final void run()
    {
        // With no name, nothing is read and no message reaches the handler.
        if (StringUtil.isEmpty(activity.archiveName))
            return;
        // Suffix checks are case-sensitive, so a name such as "A.ZIP" matches no branch and run
        // returns without sending any message.
        if (activity.archiveName.endsWith(".zip"))
        {
            readZipEntries();
        } else if (activity.archiveName.endsWith(".tar"))
        {
            // The tar branch repeats the zip loop inline, including collapsing nested names into
            // their first path segment.
            activity.entries.clear();
            TarArchiveInputStream tarStream = null;
            try
            {
                tarStream = new TarArchiveInputStream(new FileInputStream(activity.archiveFile.getAbsoluteFile()));
                while (true)
                {
                    TarArchiveEntry entry = tarStream.getNextTarEntry();
                    if (entry == null || cancelled)
                    {
                        HandlerUtil.sendEmptyMessage(activity.handler, 1);
                        break;
                    }
                    String name = entry.getName();
                    ArchiveEntry archiveEntry = new ArchiveEntry(name,
                            entry.isDirectory() ? R.drawable.icon_folder : FileUtil.getFileIcon(new File(name)));
                    archiveEntry.setSelected(entry.isDirectory());
                    activity.entries.add(archiveEntry);
                    HandlerUtil.sendMessageObj(activity.handler, 2, name);
                    int slash = name.indexOf("/");
                    int lastIndex = name.length() - 1;
                    if (slash >= 0 && slash != lastIndex)
                    {
                        String folderName = archiveEntry.getLabel().substring(0, slash + 1);
                        ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
                        folder.setSelected(true);
                        if (!activity.adapter.containsArchive(folder))
                            activity.adapter.addArchive(folder);
                        continue;
                    }
                    ArchiveEntry topEntry = new ArchiveEntry(archiveEntry.getLabel(), archiveEntry.getIconResId());
                    topEntry.setSelected(entry.isDirectory());
                    if (!activity.adapter.containsArchive(topEntry))
                        activity.adapter.addArchive(topEntry);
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
            // An .apk is a zip file, so the zip reader lists its contents.
            readZipEntries();
        }
    }
}
