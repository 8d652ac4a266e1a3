package com.quararex.sdw.woa.recommend.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts on the download button of a recommended app: state 1 (not installed)
 * and 3 (older version installed) download the APK and start the package
 * installer, state 2 (installed) starts the app.
 */
public final class DownloadHelper {

	/**
	 * @param tag      key of the app's list in AppCache.softListCache
	 * @param position index of the app in that list
	 * @param handler  handler of the calling screen; the installer is
	 *                 started through it on the UI thread
	 */
	public static void handleDownload(int softState, final String apkUrl, String tag, int position,
			String packageName, final Activity activity, final Handler handler) {
		if (softState == 2) {
			Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			if (launch != null) {
				activity.startActivity(launch);
			}
		} else if (softState == 1 || softState == 3) {
			final File apkFile = new File(getDownloadDir(activity), packageName + ".apk");
			new Thread() {
				@Override
				public void run() {
					if (download(apkUrl, apkFile)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
								activity.startActivity(intent);
							}
						});
					}
				}
			}.start();
		}
	}

	private static File getDownloadDir(Activity activity) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "download");
			if (dir.isDirectory() || dir.mkdirs()) {
				return dir;
			}
		}
		return activity.getCacheDir();
	}

	private static boolean download(String url, File file) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = ImageLoader.openStream(url);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			// the installer runs as another user and must be able to read it
			file.setReadable(true, false);
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) { }
		}
	}
}
