/*
 * Receives the completed file from ApkDownloader, on the thread that ran the download.
 */
package com.android.star.filemanager.update;

import java.io.File;

public interface DownloadListener
{

    public abstract void onDownloaded(File file);
}
