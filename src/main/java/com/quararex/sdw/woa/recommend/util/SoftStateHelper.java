package com.quararex.sdw.woa.recommend.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quararex.sdw.woa.recommend.model.RecommendItem;

import java.util.ArrayList;

/**
 * Install state of a recommended app: 1 not installed, 2 installed at the
 * served version (or newer), 3 an older version installed.
 */
public final class SoftStateHelper {

	private static Context context;

	public SoftStateHelper(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * @param serverVersion the versionCode the server offers
	 */
	public static int getSoftState(String packageName, String serverVersion) {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
		try {
			if (info.versionCode < Integer.parseInt(serverVersion.trim())) {
				return 3;
			}
		} catch (NumberFormatException e) {
		}
		return 2;
	}

	/** Recomputes the state of every cached list item. */
	public static void refreshSoftStates(Context ctx) {
		new SoftStateHelper(ctx);
		for (ArrayList<RecommendItem> list : AppCache.softListCache.values()) {
			for (RecommendItem item : list) {
				item.setSoftState(getSoftState(item.getAppId(), item.getVersionCode()));
			}
		}
	}
}
