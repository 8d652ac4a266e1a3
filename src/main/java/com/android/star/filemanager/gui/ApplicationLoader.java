/*
 * Background task that reads the installed packages and sends them one by one to the application
 * screen's handler as message 1, then sends message 2 so the handler sorts and refreshes. The two
 * clears are posted to that handler before any item message is sent. cancel sets a volatile flag
 * that is checked before each package; a cancelled run returns without message 2 or the count
 * update.
 */
package com.android.star.filemanager.gui;

import android.content.pm.PackageInfo;

import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.adapter.AppInfo;
import com.android.star.filemanager.util.HandlerUtil;

import java.util.List;

/**
 * 
 * 应用程序加载器
 * 
 */
final class ApplicationLoader implements Runnable {

	/**
	 * 记录应用程序界面
	 */
	private ApplicationActivity activity;

	/**
	 * 表示是否取消
	 */
	private volatile boolean cancelled;

	/**
	 * 创建应用程序加载器
	 * 
	 * @param activity
	 *            应用程序浏览界面
	 */
	ApplicationLoader(ApplicationActivity activity) {
		this.activity = activity;
	}

	/**
	 * 取消加载
	 */
	public final void cancel() {
		this.cancelled = true;
	}

	@Override
	public final void run() {
		List<PackageInfo> packageList = this.activity.getPackageManager()
				.getInstalledPackages(0);
		this.activity.handler.post(() -> this.activity.allApps.clear());
		this.activity.handler.post(() -> this.activity.appAdapter.clearApps());
		if (packageList != null) {
			for (PackageInfo packageInfo : packageList) {
				if (packageInfo != null) {
					if (!this.cancelled) {
						String fileName = packageInfo.applicationInfo.loadLabel(
								this.activity.getPackageManager()).toString();
						AppInfo appInfo = new AppInfo(fileName, packageInfo);
						HandlerUtil.sendMessageObj(this.activity.handler,
								1, appInfo);
					} else {
						return;
					}
				}
			}
			HandlerUtil.sendEmptyMessage(this.activity.handler,
					2);
			// 统计应用程序结果
			if (FileManagerActivity.instance != null) {
				// Reports the size of the full package list, not the number that passed the
				// current filter.
				FileManagerActivity.instance.updateApplicationCount(packageList.size());
			}
		}
	}
}
