/*
 * Handles the exit dialog's cancel button; its click does nothing, so the dialog closes and the
 * app keeps running.
 */
package com.android.star.filemanager;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {

	private FileManagerActivity activity;

	ExitCancelListener(FileManagerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}

}
