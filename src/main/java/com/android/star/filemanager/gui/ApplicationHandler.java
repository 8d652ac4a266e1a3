/*
 * Runs on the handler's thread and applies loader results to the application screen. Message 1
 * carries one AppInfo, which goes into the adapter only if it passes the current filterType (0
 * all, 2 non-system, 1 system by FLAG_SYSTEM). Message 2 sorts both lists with the screen's
 * comparator and refreshes the list, and message 3 passes its two int arguments to updateItem.
 */
package com.android.star.filemanager.gui;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;

import com.android.star.filemanager.adapter.AppInfo;

import java.util.Collections;

/**
 * 应用程序的消息处理器
 * 
 */
final class ApplicationHandler extends Handler {

	/**
	 * 记录应用程序浏览的Activity
	 */
	private ApplicationActivity activity;

	/**
	 * 创建应用程序的消息处理器
	 * 
	 * @param activity
	 *            应用程序的浏览界面
	 */
	ApplicationHandler(ApplicationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// 查找到某个项
		case 1:
			AppInfo appInfo = (AppInfo) message.obj;
			// 全部程序
			if (this.activity.filterType == 0) {
				this.activity.appAdapter.addApp(appInfo);
			}
			// 用户程序
			else if (this.activity.filterType == 2) {
				// 非系统程序
				if ((appInfo.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					this.activity.appAdapter.addApp(appInfo);
				}
			}
			// 系统程序
			else if (this.activity.filterType == 1) {
				// 是系统程序
				if ((appInfo.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					this.activity.appAdapter.addApp(appInfo);
				}
			}
			// allApps keeps every received package whatever the filter, while the adapter holds
			// only the subset that passed it.
			this.activity.allApps.add(appInfo);
			break;
		// 加载完成
		case 2:
			Collections.sort(this.activity.allApps, this.activity.sortComparator);
			Collections.sort(this.activity.appAdapter.getApps(),
					this.activity.sortComparator);
			this.activity.refreshList();
			break;
		// 按消息参数更新程序项
		case 3:
			this.activity.updateItem(message.arg1, message.arg2);
			break;
		}
	}
}
