/*
 * Shuts the app down when the user confirms the exit dialog. It looks up
 * ActivityManager.killBackgroundProcesses by reflection and stores it in the activity's killMethod
 * field. When the method exists, it removes the notification, finishes the activity and then kills
 * the package's processes. When it is missing, it calls restartPackage instead.
 */
package com.android.star.filemanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.star.filemanager.util.ToolUtil;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

	private FileManagerActivity activity;

	ExitConfirmListener(FileManagerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			// Reflection lets this code run where the method is absent; any lookup failure leaves
			// killMethod null and selects the fallback branch.
			activity.killMethod = am.getClass().getMethod("killBackgroundProcesses", new Class[] { String.class });

		} catch (Exception e) {

			activity.killMethod = null;
		}

		if (activity.killMethod != null) {
			ToolUtil.cancelNotification(activity);
			// Finishing comes before the kill, so the activity is closed even if the invoke below
			// throws and is only logged.
			activity.finish();
			try {
				activity.killMethod.invoke(am, activity.getPackageName());
			} catch (Exception e) {
				Log.e("FileManagerActivity", "ActivityManager invoke error", e);
			}
		} else {
			am.restartPackage(activity.getPackageName());
		}
	}
}
