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
    private volatile boolean cancelled;
    private String fileName;

    public ApkDownloader(Context context, String u, DownloadListener cb)
    {
        fileName = "filemanager.apk";
        url = u;
        callback = cb;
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
            byte buffer[] = new byte[bufferSize];
            InputStream inputstream = null;
            BufferedInputStream bufferedinputstream = null;
            FileOutputStream fileoutputstream = null;
            boolean failed = false;
            try
            {
                if(cancelled)
                    return;
                URLConnection urlconnection = (new URL(url)).openConnection();
                urlconnection.setRequestProperty("User-Agent", "Mozilla/4.0");
                urlconnection.setConnectTimeout(10000);
                urlconnection.setReadTimeout(10000);
                urlconnection.connect();
                inputstream = urlconnection.getInputStream();
                bufferedinputstream = new BufferedInputStream(inputstream);
                fileoutputstream = new FileOutputStream(outputFile);
                do
                {
                    int i = bufferedinputstream.read(buffer);
                    if(i == -1)
                        break;
                    if(cancelled)
                        break;
                    fileoutputstream.write(buffer, 0, i);
                } while(true);
            }
            catch(Exception exception)
            {
                failed = true;
            }
            finally
            {
                try
                {
                    if(fileoutputstream != null)
                        fileoutputstream.close();
                    if(inputstream != null)
                        inputstream.close();
                    if(bufferedinputstream != null)
                        bufferedinputstream.close();
                }
                catch(Exception exception2) { }
                // Only a complete transfer is reported, and only when not cancelled
                if(!failed && !cancelled && callback != null && outputFile != null && outputFile.exists())
                    callback.onDownloaded(outputFile);
            }
            return;
        }
    }
}
