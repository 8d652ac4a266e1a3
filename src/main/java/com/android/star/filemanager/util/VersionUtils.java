package com.android.star.filemanager.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Version utilities
 */
public final class VersionUtils {

	/**
	 * Get the versionCode of the installed package
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("VersionUtils", "getVersionCode", ex);
			return 0;
		}
	}

	/**
	 * Get the versionName of the installed package
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("VersionUtils", "getVersionName", ex);
			return "";
		}
	}
}
