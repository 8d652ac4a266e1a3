/*
 * Starts the APK download when the user accepts the update dialog. It stores the downloader and
 * its thread in the activity's fields, which onKeyDown later uses for cancelling.
 */
package com.android.star.filemanager;

import android.content.DialogInterface;

import com.android.star.filemanager.update.ApkDownloader;

final class UpdateStartListener implements DialogInterface.OnClickListener {

	private final String url;
	private FileManagerActivity activity;

	UpdateStartListener(FileManagerActivity activity, final String url) {
		this.activity = activity;
		this.url = url;
	}

	public final void onClick(DialogInterface dialog, int which) {

		// The activity is passed as the DownloadListener, so a finished file reaches onDownloaded
		// and becomes message 3.
		this.activity.downloader = new ApkDownloader(this.activity, this.url, this.activity);
		// Registers the downloader as the dialog's back listener before showing the dialog.
		this.activity.downloaderDialog.setOnBackListener(this.activity.downloader);
		this.activity.downloaderDialog.show();

		// The download runs on a new thread so the dialog stays responsive.
		this.activity.downloadThread = new Thread(this.activity.downloader);
		this.activity.downloadThread.start();
	}
}
