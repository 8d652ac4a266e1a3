/*
 * Background task that lists photos from the system image media store rather than the app
 * database, under the shared FileOperationLock. Each row whose file exists and is non-empty goes
 * to the screen's handler as message 1 with its media id and an extension-based type, and message
 * 2 follows the last row. Rows with missing or empty files are deleted from the media store
 * afterwards and the count is saved through the app database. finally closes the cursor, unlocks
 * and reports the count to the main screen.
 */
package com.android.star.filemanager.gui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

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
 * 照片扫描器
 * 
 */
final class PhotoScanner implements Runnable {

	/**
	 * 照片浏览界面
	 */
	private PhotoActivity activity;

	/**
	 * 表示是否取消扫描
	 */
	private volatile boolean cancelled;

	/**
	 * 创建照片扫描器
	 * 
	 * @param activity
	 *            照片浏览界面
	 */
	PhotoScanner(PhotoActivity activity) {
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
		Cursor cursor = null;
		try {
			FileOperationLock.lock.lock();
			if (this.cancelled) {
				return;
			}
			// The reset comes after the cancel check, so a run cancelled before starting leaves
			// the earlier count, which finally then reports.
			this.activity.count = 0;
			this.activity.handler.post(() -> this.activity.fileAdapter.clearItems());
			// 读取全部照片
			ContentResolver cr = this.activity.getContentResolver();
			// The activity's columns must put the media id at index 0 and the file path at index
			// 1, as read below.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					this.activity.columns, null, null, null);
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
					long id = cursor.getLong(0);
					String filePath = cursor.getString(1);
					File file = new File(filePath);
					// 文件存在
					if (file.exists() && file.length() > 0) {
						this.activity.count++;
						FileInfo fileInfo = new FileInfo(file,
								file.isFile() ? FileUtil.getFileIcon(file)
										: R.drawable.icon_folder);
						fileInfo.setId(id);
						// 设置文件表类型
						String fileNameLowerCase = file.getName().toLowerCase();
						// For example IMG.JPE gives type 2, icon.png 1, and photo.webp falls
						// through to 5.
						int type = 0;
						// jpg jpeg jpe格式文件
						if (fileNameLowerCase.endsWith(".jpg")
								|| fileNameLowerCase.endsWith(".jpeg")
								|| fileNameLowerCase.endsWith(".jpe")) {
							type = 2;
						}
						// png格式文件
						else if (fileNameLowerCase.endsWith(".png")) {
							type = 1;
						}
						// gif格式文件
						else if (fileNameLowerCase.endsWith(".gif")) {
							type = 3;
						}
						// bmp格式文件
						else if (fileNameLowerCase.endsWith(".bmp")) {
							type = 4;
						}
						// 其它格式文件
						else {
							type = 5;
						}
						fileInfo.setType(type);
						HandlerUtil.sendMessageObj(this.activity.handler,
								1, fileInfo);
					}
					// 文件不存在或为空
					else {
						notFoundFiles.add(id);
					}
					if (cursor.isLast()) {
						HandlerUtil.sendEmptyMessage(this.activity.handler,
								2);
					}
				}
				// 删除媒体库中不存在的记录
				if (!notFoundFiles.isEmpty()) {
					for (Long fileId : notFoundFiles) {
						if (fileId > 0) {
							// 从媒体库中删除
							cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id="
									+ fileId, null);
						}
					}
				}
				// 统计结果
				this.activity.database.open();
				this.activity.database.updatePhotoCount(this.activity.count);
				this.activity.database.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			FileOperationLock.lock.unlock();
			// 统计扫描的照片的结果
			if (FileManagerActivity.instance != null) {
				FileManagerActivity.instance.updatePhotoCount(this.activity.count);
			}
		}
	}
}
