/*
 * Handles the update messages that FileManagerActivity posts, on the looper of the thread that
 * created the handler. Message 1 reports a failed manual check. Message 2 compares the result of a
 * manual check with the installed version code and opens an update dialog or a toast. Message 3
 * opens the installer for a downloaded APK. Message 4 handles the startup check: it opens the
 * dialog only for a newer version and stays silent otherwise.
 */
package com.android.star.filemanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.star.filemanager.update.VersionInfo;
import com.android.star.filemanager.util.VersionUtils;

import java.io.File;

final class UpdateHandler extends Handler {

	private FileManagerActivity activity;

	UpdateHandler(FileManagerActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		VersionInfo updateInfo = null;
		switch (msg.what) {
		case 1:
			// The progress dialog was shown by the manual check in the menu, so both the failure
			// and the result paths dismiss it.
			this.activity.updateProgressDialog.dismiss();
			Toast.makeText(this.activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			this.activity.updateProgressDialog.dismiss();
			updateInfo = (VersionInfo) msg.obj;
			// A null result only dismisses the progress dialog and shows nothing.
			if (updateInfo != null) {
				try {
					int currentVersionCode = VersionUtils.getVersionCode(this.activity.getBaseContext());
					// The server version must parse as an int. "12" against an installed 11 opens
					// the dialog; "1.2" throws NumberFormatException and ends in the failure toast
					// below.
					int serverVersionCode = Integer.parseInt(updateInfo.getVersion());
					Log.e("currentVersionCode", "currentVersionCode=" + currentVersionCode);
					Log.e("serverVersionCode", "serverVersionCode=" + serverVersionCode);
					if (serverVersionCode > currentVersionCode) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
						builder.setTitle(R.string.update);
						builder.setMessage(this.activity.getString(R.string.current_version) + currentVersionCode + "\n"
								+ this.activity.getString(R.string.latest_version) + updateInfo.getVersion() + "\n" + updateInfo.getDescription());
						// Accepting starts the download through UpdateStartListener with the
						// server URL.
						builder.setPositiveButton(R.string.update, new UpdateStartListener(this.activity, updateInfo.getUrl()));
						builder.setNegativeButton(android.R.string.cancel, new UpdateCancelListener(this.activity));
						builder.show();
					} else if (serverVersionCode <= currentVersionCode) {
						Toast.makeText(this.activity.getBaseContext(), R.string.your_current_version_is_the_newest, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(this.activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 3:
			// The download is finished, so its progress dialog is dismissed before the installer
			// opens.
			if (this.activity.downloaderDialog != null) {
				this.activity.downloaderDialog.dismiss();
			}
			File apkFile = (File) msg.obj;
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Viewing the file with the package-archive MIME type opens the system installer;
				// request code 106 is not read in this handler.
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				this.activity.startActivityForResult(intent, 106);
			} catch (Exception e) {
				Toast.makeText(this.activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			updateInfo = (VersionInfo) msg.obj;
			if (updateInfo != null) {
				try {
					int currentVersionCode = VersionUtils.getVersionCode(this.activity.getBaseContext());
					int serverVersionCode = Integer.parseInt(updateInfo.getVersion());
					Log.e("currentVersionCode", "currentVersionCode=" + currentVersionCode);
					Log.e("serverVersionCode", "serverVersionCode=" + serverVersionCode);
					// Same comparison as message 2, but there is no progress dialog to dismiss,
					// and no message appears when the app is already current.
					if (serverVersionCode > currentVersionCode) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
						builder.setTitle(R.string.update);
						builder.setMessage(this.activity.getString(R.string.current_version) + currentVersionCode + "\n"
								+ this.activity.getString(R.string.latest_version) + updateInfo.getVersion() + "\n" + updateInfo.getDescription());
						builder.setPositiveButton(R.string.update, new UpdateStartListener(this.activity, updateInfo.getUrl()));
						builder.setNegativeButton(android.R.string.cancel, new UpdateCancelListener(this.activity));
						builder.show();
					}

				} catch (Exception e) {
				}
			}
			break;
		}

	}
}
