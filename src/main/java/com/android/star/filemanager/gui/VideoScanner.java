/*
 * Background task that lists videos from the system video media store under the shared
 * FileOperationLock. Each existing file goes to the screen's handler as message 1 with its media
 * id and an extension-based type, and message 2 follows the last row. Rows for missing files are
 * deleted from the media store afterwards and the count is saved through the app database. finally
 * closes the cursor and unlocks, then reports the count to the main screen only when listMode is
 * 0.
 */
package com.android.star.filemanager.gui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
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
 * 视频类型扫描器
 * 
 */
final class VideoScanner implements Runnable {

	/**
	 * 表示视频浏览Activity
	 */
	private VideoActivity activity;

	/**
	 * 表明是否取消
	 */
	private volatile boolean cancelled;

	/**
	 * 创建视频类型扫描器
	 * 
	 * @param activity
	 *            视频浏览Activity
	 */
	VideoScanner(VideoActivity activity) {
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
			// Posted so the adapter is cleared on the handler's thread, while the count reset
			// below runs on this worker thread.
			this.activity.handler.post(() -> this.activity.fileAdapter.clearItems());
			this.activity.count = 0;
			// 进行视频扫描
			ContentResolver cr = this.activity.getContentResolver();
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					this.activity.columns, null, null, null);
			List<Long> notFoundFiles = new ArrayList<Long>();
			if (cursor != null) {
				// An empty query sends 11 to messageHandler and returns, so no message 2 is sent
				// and count stays 0; otherwise 10 is sent once before the rows.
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
					if (file.exists()) {
						activity.count++;
						FileInfo fileInfo = new FileInfo(file,
								file.isFile() ? FileUtil.getFileIcon(file)
										: R.drawable.icon_folder);
						fileInfo.setId(id);
						// 设置文件表类型
						String fileNameLowerCase = file.getName().toLowerCase();
						int type = 0;
						// 3gp格式文件
						if (fileNameLowerCase.endsWith(".3gp")) {
							type = 2;
						}
						// mp4、mpeg格式文件
						else if (fileNameLowerCase.endsWith(".mp4")
								|| fileNameLowerCase.endsWith(".mpeg")) {
							type = 1;
						}
						// avi格式文件
						else if (fileNameLowerCase.endsWith(".avi")) {
							type = 3;
						}
						// mov格式文件
						else if (fileNameLowerCase.endsWith(".mov")) {
							type = 4;
						}
						// rm、rmvb格式文件
						else if (fileNameLowerCase.endsWith(".rmvb")
								|| fileNameLowerCase.endsWith(".rm")) {
							type = 5;
						}
						// 其它格式文件
						else {
							type = 6;
						}
						fileInfo.setType(type);
						HandlerUtil.sendMessageObj(this.activity.handler,
								1, fileInfo);

					}
					// 文件不存在
					else {
						notFoundFiles.add(id);
					}
					// A cancel before the last row leaves the handler without message 2.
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
							cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id="
									+ fileId, null);
						}
					}
				}
				// 统计结果
				this.activity.database.open();
				this.activity.database.updateVideoCount(this.activity.count);
				this.activity.database.close();
			}
		} catch (Exception e) {
			Log.e("VideoActivity", "Exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			FileOperationLock.lock.unlock();
			// 统计扫描结果
			if (FileManagerActivity.instance != null
					&& this.activity.listMode == 0) {
				FileManagerActivity.instance
						.updateVideoCount(this.activity.count);
			}
		}
	}
}
