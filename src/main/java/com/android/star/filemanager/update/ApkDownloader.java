/*
 * Downloads from a given URL into a file named filemanager.apk in a temp directory and hands the
 * file to a DownloadListener once the transfer is complete. The constructor picks the directory
 * and removes any earlier file. run() streams the response to disk on whatever thread executes it,
 * and cancel() can be called from another thread to stop the loop. A cancelled or failed download
 * is never reported.
 */
package com.android.star.filemanager.update;

import android.content.Context;
import android.os.Environment;

import com.android.star.filemanager.adapter.task.Cancelable;
import com.android.star.filemanager.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ApkDownloader implements Cancelable, Runnable
{

    private File outputFile;
    private String url;
    private DownloadListener callback;
    private static int bufferSize = 8096;
    private File storageDir;
    /**
     * Volatile so that a cancel() made from another thread is seen by the copy loop in run().
     */
    private volatile boolean cancelled;
    private String fileName;

    public ApkDownloader(Context context, String url, DownloadListener callback)
    {
        fileName = "filemanager.apk";
        this.url = url;
        this.callback = callback;
        // Prefers a hidden .temp folder under external storage. When external storage is absent it
        // falls back to a temp folder in the app's private data directory.
        storageDir = Environment.getExternalStorageDirectory();
        if(storageDir != null && storageDir.exists())
        {
            storageDir = new File((new StringBuilder(String.valueOf(storageDir.getAbsolutePath()))).append("/.temp").toString());
            if(storageDir != null && !storageDir.exists())
                storageDir.mkdirs();
        } else
        {
            storageDir = new File((new StringBuilder("/data/data/")).append(context.getPackageName()).append("/temp").toString());
            if(storageDir != null && !storageDir.exists())
                storageDir.mkdirs();
        }
        outputFile = new File(storageDir, fileName);
        // Removing a leftover file ensures the finished file holds only this download's bytes.
        if(outputFile != null && outputFile.exists())
            outputFile.delete();
    }

    @Override
    public final void cancel()
    {
        cancelled = true;
    }

    public final void run()
    {
        if(StringUtil.isEmpty(url) || cancelled)
        {
            return;
        } else
        {
            // Each read copies up to bufferSize, 8096 bytes.
            byte buffer[] = new byte[bufferSize];
            InputStream inputStream = null;
            BufferedInputStream bufferedInputStream = null;
            FileOutputStream fileOutputStream = null;
            boolean failed = false;
            try
            {
                if(cancelled)
                    return;
                URLConnection connection = (new URL(url)).openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/4.0");
                // Connecting and each read give up after 10 seconds; the timeout surfaces as an
                // exception and marks the download failed.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();
                inputStream = connection.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream);
                fileOutputStream = new FileOutputStream(outputFile);
                do
                {
                    int read = bufferedInputStream.read(buffer);
                    if(read == -1)
                        break;
                    // Cancellation is checked after each read, so the chunk just read is dropped
                    // and the partly written file is left on disk.
                    if(cancelled)
                        break;
                    fileOutputStream.write(buffer, 0, read);
                } while(true);
            }
            catch(Exception e)
            {
                failed = true;
            }
            finally
            {
                try
                {
                    // These closes run even when the transfer failed, and any error while closing
                    // is swallowed.
                    if(fileOutputStream != null)
                        fileOutputStream.close();
                    if(inputStream != null)
                        inputStream.close();
                    if(bufferedInputStream != null)
                        bufferedInputStream.close();
                }
                catch(Exception ignored) { }
                // Only a complete transfer is reported, and only when not cancelled
                if(!failed && !cancelled && callback != null && outputFile != null && outputFile.exists())
                    callback.onDownloaded(outputFile);
            }
            return;
        }
    }
}
