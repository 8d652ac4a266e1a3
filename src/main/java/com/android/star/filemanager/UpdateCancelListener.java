/*
 * Handles the update dialog's cancel button; its click does nothing, so the dialog closes and no
 * download starts.
 */
package com.android.star.filemanager;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {

	private FileManagerActivity activity;

	UpdateCancelListener(FileManagerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}

}
