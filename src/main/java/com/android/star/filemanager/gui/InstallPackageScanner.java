/*
 * Background task that rebuilds the install-package list from the APK rows of the app database,
 * holding the shared FileOperationLock while it opens the database and walks the cursor. Each
 * existing path goes to the screen's handler as message 1 with no type or id set, and message 2
 * follows the last row. Missing paths are deleted after the walk and the stored APK count is
 * rewritten. finally releases the cursor, database and lock before reporting count to the main
 * screen.
 */
package com.android.star.filemanager.gui;

import android.database.Cursor;
import android.util.Log;

import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.util.FileUtil;
import com.android.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 安装包扫描器
 * 
 */
final class InstallPackageScanner implements Runnable {

	/**
	 * 安装包浏览界面
	 */
	private InstallPackageActivity activity;

	/**
	 * 表示扫描是否已取消
	 */
	private volatile boolean cancelled;

	/**
	 * 创建安装包扫描器
	 * 
	 * @param activity
	 *            安装包浏览界面
	 */

	InstallPackageScanner(InstallPackageActivity activity) {
		this.activity = activity;
	}

	/**
	 * 取消扫描
	 */

	public final void cancel() {
		this.cancelled = true;
	}

	@Override
	public final void run() {
		// 清空缓存数据
		this.activity.handler.post(() -> this.activity.fileAdapter.clearItems());
		Cursor cursor = null;
		try {
			FileOperationLock.lock.lock();
			this.activity.database.open();
			// Checked after the lock is acquired, so a cancel made while waiting for another
			// holder of the lock still stops this run before the query.
			if (this.cancelled) {
				return;
			}
			// 将安装包计数重置为0
			this.activity.count = 0;
			// 扫描apk安装包
			cursor = this.activity.database.listApkArchivers();
			List<Long> notFoundFiles = new ArrayList<Long>();
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					HandlerUtil.sendEmptyMessage(this.activity.messageHandler,
							11);
					return;
				}
				HandlerUtil.sendEmptyMessage(this.activity.messageHandler,
						10);
				while (cursor.moveToNext()) {
					if (this.cancelled) {
						return;
					}
					String filePath = cursor.getString(1);
					File file = new File(filePath);
					// 文件存在
					if (file.exists()) {
						// count includes directories as well as files, since only existence is
						// tested.
						this.activity.count++;
						FileInfo fileInfo = new FileInfo(file,
								file.isFile() ? FileUtil.getFileIcon(file)
										: R.drawable.icon_folder);
						HandlerUtil.sendMessageObj(this.activity.handler,
								1, fileInfo);
					}
					// 文件不存在
					else {
						// Column 0 is read only for missing files, as the row id to delete.
						notFoundFiles.add(cursor.getLong(0));
					}
					if (cursor.isLast()) {
						HandlerUtil.sendEmptyMessage(this.activity.handler,
								2);
					}
				}
				// 删除数据库中不存在的记录
				if (!notFoundFiles.isEmpty()) {
					for (Long fileId : notFoundFiles) {
						if (fileId > 0) {
							this.activity.database.deleteApkArchiver(fileId);
						}
					}
					this.activity.database.updateApksCount(this.activity.count);
				}
			}
		} catch (Exception e) {
			Log.e("InstallPackageActivity", "Exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.activity.database.close();
			FileOperationLock.lock.unlock();
			// 统计扫描到的安装包结果
			if (FileManagerActivity.instance != null) {
				FileManagerActivity.instance.updateInstallPackageCount(this.activity.count);
			}
		}
	}

}
