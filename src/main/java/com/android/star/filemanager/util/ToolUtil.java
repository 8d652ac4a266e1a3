package com.android.star.filemanager.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.star.filemanager.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Tool utilities
 */
public final class ToolUtil {

	/**
	 * Divide the first value by the second, and return the quotient as a
	 * float rounded to at most two decimals (0 if it cannot be parsed)
	 * 
	 * @param dividend
	 * @param divisor
	 * 
	 * @return
	 */
	public static float divideToFloat(double dividend, double divisor) {
		double quotient = dividend / divisor;
		float res = 0.0f;
		try {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setGroupingUsed(false);
			res = Float.parseFloat(nf.format(quotient));
		} catch (Exception ex) {
		}
		return res;
	}

	/**
	 * Show notification
	 * 
	 * @param context
	 */
	public static void showNotification(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// open application intent
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setComponent(new ComponentName(
					"com.android.star.filemanager",
					"com.android.star.filemanager.FileManagerActivity"));
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			// build notification
			String title = context.getString(R.string.app_name);
			Notification notification = new Notification(
					R.drawable.icon_status, title, System.currentTimeMillis());

			// notification options
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(context, title,
					context.getString(R.string.app_name),
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_CANCEL_CURRENT));
			notificationManager.notify(12354681, notification);
		} catch (Exception ex) {
			Log.e("ToolUtil", "showNotificationIcon", ex);
		}
	}

	/**
	 * Cancel notification
	 * 
	 * @param context
	 */
	public static void cancelNotification(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(12354681); // 取消Notification
		} catch (Exception ex) {
			Log.e("ToolUtil", "cancelNotification", ex);
		}
	}
}
