/*
 * Background task that rebuilds the favorites list from the app database under the shared
 * FileOperationLock. Each existing path is sent to the screen's handler as message 1, tagged with
 * its row id and typed 2 for a directory or 1 otherwise, and message 2 follows the last row.
 * Missing paths are deleted from the table after the walk and the stored count is rewritten.
 * finally releases the cursor, database and lock and reports the count reached to the main screen.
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
 * 收藏类型扫描器
 * 
 */
final class FavoritesScanner implements Runnable {

	/**
	 * 收藏浏览界面
	 */
	private FavoritesActivity activity;

	/**
	 * 表示是否取消
	 */
	private volatile boolean cancelled;

	/**
	 * 创建收藏类型扫描器
	 * 
	 * @param activity
	 *            收藏浏览界面
	 */
	FavoritesScanner(FavoritesActivity activity) {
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
		// 清空数据
		this.activity.fileAdapter.clearItems();
		Cursor cursor = null;
		try {
			FileOperationLock.lock.lock();
			this.activity.database.open();
			if (this.cancelled) {
				return;
			}
			// 将收藏数量重置为0
			this.activity.favoritesCount = 0;
			// 进行收藏扫描
			cursor = this.activity.database.listFavorites();

			List<Long> notFoundFiles = new ArrayList<Long>();
			if (cursor != null) {
				// An empty table sends 11 to messageHandler and returns without message 2;
				// otherwise 10 is sent once before the rows.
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
					// This id both tags the FileInfo of an existing file and, for a missing one,
					// names the row to delete.
					long id = cursor.getLong(0);
					String filePath = cursor.getString(1);
					File file = new File(filePath);
					// 存在
					if (file.exists()) {
						this.activity.favoritesCount++;
						FileInfo fileInfo = new FileInfo(file,
								file.isFile() ? FileUtil.getFileIcon(file)
										: R.drawable.icon_folder);
						fileInfo.setId(id);
						// 是目录
						if (file.isDirectory()) {
							fileInfo.setType(2);
						}
						// 不是目录
						else {
							fileInfo.setType(1);
						}
						HandlerUtil.sendMessageObj(this.activity.handler,
								1, fileInfo);
					}
					// 文件不存在
					else {
						notFoundFiles.add(id);
					}
					if (cursor.isLast()) {
						HandlerUtil.sendEmptyMessage(this.activity.handler,
								2);
					}
				}
				// 删除收藏数据库中不存在的记录
				if (!notFoundFiles.isEmpty()) {
					for (Long fileId : notFoundFiles) {
						// Ids of 0 or below are skipped; favoritesCount here counts only paths
						// that still exist.
						if (fileId > 0) {
							this.activity.database.deleteFavorite(fileId);
						}
					}
					this.activity.database
							.updateFavoritesCount(this.activity.favoritesCount);

				}
			}
		} catch (Exception e) {
			Log.e("FavoritesActivity", "Exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.activity.database.close();
			FileOperationLock.lock.unlock();
			// 统计收藏的数量
			if (FileManagerActivity.instance != null) {
				FileManagerActivity.instance.updateFavoritesCount(this.activity.favoritesCount);
			}
		}
	}
}
