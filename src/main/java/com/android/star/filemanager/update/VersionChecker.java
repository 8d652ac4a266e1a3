/*
 * Fetches a plain-text version reply from a fixed update address and turns it into a VersionInfo.
 * Line one and line two are passed as separate values, and every later line forms the body. The
 * result goes to the VersionCallback if one is set, otherwise to the VersionListener. run() does a
 * blocking network read on whichever thread runs it.
 */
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

    public final void setListener(VersionListener listener)
    {
        this.listener = listener;
    }

    public final void setCallback(VersionCallback callback)
    {
        this.callback = callback;
    }

    public final void run()
    {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try
        {
            URLConnection connection = (new URL(
                    "http://update.example/upload/file_manager_version.php")).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/4.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuffer bodyBuffer = new StringBuffer();
            String body = null;
            String firstLine = null;
            String secondLine = null;
            int lineNumber = 0;
            do
            {
                String line = reader.readLine();
                if(line == null)
                {
                    VersionInfo versionInfo = null;
                    // Both of the first two lines must pass StringUtil.isEmpty's test; otherwise a
                    // null VersionInfo is still delivered as a success.
                    if(!StringUtil.isEmpty(firstLine) && !StringUtil.isEmpty(secondLine))
                    {
                        firstLine = firstLine.trim();
                        secondLine = secondLine.trim();
                        // For a reply "1\n2\nfoo\nbar\n" the values are "1", "2" and body
                        // "foo\nbar", because the trailing newline is trimmed.
                        body = bodyBuffer.toString().trim();
                        versionInfo = new VersionInfo(firstLine, secondLine, body);
                    }
                    // Only one receiver is notified: a set callback takes precedence and the
                    // listener is then ignored.
                    if(callback != null)
                        callback.onResult(versionInfo);
                    else
                    if(listener != null)
                        listener.onSuccess(versionInfo);
                    break;
                }
                if(line != null)
                {
                    if(lineNumber == 0)
                        firstLine = line;
                    else
                    if(lineNumber == 1)
                        secondLine = line;
                    else
                        bodyBuffer.append(line).append("\n");
                    lineNumber++;
                }
            } while(true);
        }
        catch(Exception e)
        {
            // On a network or read error the callback gets null, the same value a bad reply gives,
            // whereas the listener gets a separate onFailure.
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
                if(reader != null)
                    reader.close();
                if(inputStream != null)
                    inputStream.close();
            }
            catch(Exception ignored) { }
        }
    }
}
