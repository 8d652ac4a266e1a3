package com.android.star.filemanager.update;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import com.android.star.filemanager.util.StringUtil;

public final class VersionChecker implements Runnable
{

    private VersionListener listener;
    private VersionCallback callback;

    public final void setListener(VersionListener handler)
    {
        listener = handler;
    }

    public final void setCallback(VersionCallback cb)
    {
        callback = cb;
    }

    public final void run()
    {
        InputStream inputstream = null;
        BufferedReader bufferedreader = null;
        try
        {
            URLConnection urlconnection = (new URL(
                    "http://update.example/upload/file_manager_version.php")).openConnection();
            urlconnection.setRequestProperty("User-Agent", "Mozilla/4.0");
            urlconnection.setConnectTimeout(10000);
            urlconnection.setReadTimeout(10000);
            urlconnection.connect();
            inputstream = urlconnection.getInputStream();
            bufferedreader = new BufferedReader(new InputStreamReader(
                    inputstream));
            StringBuffer stringbuffer = new StringBuffer();
            String body = null;
            String firstLine = null;
            String secondLine = null;
            int i = 0;
            do
            {
                String line = bufferedreader.readLine();
                if(line == null)
                {
                    VersionInfo versioninfo = null;
                    if(!StringUtil.isEmpty(firstLine) && !StringUtil.isEmpty(secondLine))
                    {
                        firstLine = firstLine.trim();
                        secondLine = secondLine.trim();
                        body = stringbuffer.toString().trim();
                        versioninfo = new VersionInfo(firstLine, secondLine, body);
                    }
                    if(callback != null)
                        callback.onResult(versioninfo);
                    else
                    if(listener != null)
                        listener.onSuccess(versioninfo);
                    break;
                }
                if(line != null)
                {
                    if(i == 0)
                        firstLine = line;
                    else
                    if(i == 1)
                        secondLine = line;
                    else
                        stringbuffer.append(line).append("\n");
                    i++;
                }
            } while(true);
        }
        catch(Exception exception)
        {
            if(callback != null)
                callback.onResult(null);
            else
            if(listener != null)
                listener.onFailure();
        }
        finally
        {
            try
            {
                if(bufferedreader != null)
                    bufferedreader.close();
                if(inputstream != null)
                    inputstream.close();
            }
            catch(Exception exception1) { }
        }
    }
}
