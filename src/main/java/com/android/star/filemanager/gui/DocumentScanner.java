/*
 * Background task that rebuilds the document list from the app database while holding the shared
 * FileOperationLock. Each stored path whose file exists is sent to the screen's handler as message
 * 1 with a type taken from its extension, and message 2 follows the last row. Rows for missing
 * files are deleted after the walk and the stored count is rewritten. The cursor, database and
 * lock are released in finally, and the count is reported to the main screen.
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
 * 文档扫描器
 * 
 */
final class DocumentScanner implements Runnable {

	/**
	 * 记录文档浏览界面
	 */
	private DocumentActivity activity;

	/**
	 * 表示是否取消
	 */
	private volatile boolean cancelled;

	/**
	 * 创建文档扫描器
	 * 
	 * @param activity
	 *            文档浏览界面
	 */
	DocumentScanner(DocumentActivity activity) {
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
		this.activity.handler.post(() -> this.activity.cachedItems.clear());
		Cursor cursor = null;
		try {
			FileOperationLock.lock.lock();
			this.activity.database.open();
			if (this.cancelled) {
				return;
			}
			// 将文档计数重置为0
			this.activity.documentCount = 0;
			cursor = this.activity.database.listDocuments();
			List<Long> notFoundFiles = new ArrayList<Long>();
			if (cursor != null) {
				// An empty table sends 11 to messageHandler and returns, so message 2 is never
				// sent and finally reports 0; otherwise 10 is sent once before the rows.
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
					// Column 1 holds the stored path; column 0 holds the row id used later for
					// deletion.
					String filePath = cursor.getString(1);
					File file = new File(filePath);
					// 文件存在
					if (file.exists()) {
						this.activity.documentCount++;
						FileInfo fileInfo = new FileInfo(file,
								file.isFile() ? FileUtil.getFileIcon(file)
										: R.drawable.icon_folder);
						// 根据文件的扩展名设置文档的类型
						String fileNameLowerCase = file.getName().toLowerCase();
						// The suffix tests run on the lowercased name, so Report.DOCX becomes
						// report.docx and gets type 2, while notes.md falls through to 7.
						int type = 0;
						// HTML文档
						if (fileNameLowerCase.endsWith(".html")
								|| fileNameLowerCase.endsWith(".htm")) {
							type = 6;
						}
						// WORD文档
						else if (fileNameLowerCase.endsWith(".doc")
								|| fileNameLowerCase.endsWith(".docx")) {
							type = 2;
						}
						// PDF文档
						else if (fileNameLowerCase.endsWith(".pdf")) {
							type = 5;
						}
						// EXCEL文档
						else if (fileNameLowerCase.endsWith(".xls")
								|| fileNameLowerCase.endsWith(".xlsx")) {
							type = 4;
						}
						// PPT文档
						else if (fileNameLowerCase.endsWith(".ppt")
								|| fileNameLowerCase.endsWith(".pptx")) {
							type = 3;
						}
						// TEXT文档
						else if (fileNameLowerCase.endsWith(".txt")) {
							type = 1;
						}
						// 其它类型文档
						else {
							type = 7;
						}
						fileInfo.setType(type);
						HandlerUtil.sendMessageObj(this.activity.handler,
								1, fileInfo);
					}
					// 文件不存在
					else {
						notFoundFiles.add(cursor.getLong(0));
					}
					// The done message is tied to the last row, so a cancel before then leaves the
					// handler without message 2.
					if (cursor.isLast()) {
						HandlerUtil.sendEmptyMessage(this.activity.handler,
								2);
					}
				}
				// 删除数据库中不存在的记录
				if (!notFoundFiles.isEmpty()) {
					for (Long fileId : notFoundFiles) {
						// Ids of 0 or below are skipped, and the stored count is rewritten once
						// after all deletions.
						if (fileId > 0) {
							this.activity.database.deleteDocument(fileId);
						}
					}
					this.activity.database.updateDocumentsCount(this.activity.documentCount);

				}
			}

		} catch (Exception e) {
			// Any exception ends the walk early, but finally still releases everything and reports
			// the count reached so far.
			Log.e("DocumentActivity", "Exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.activity.database.close();
			FileOperationLock.lock.unlock();
			// 统计扫描到的结果数
			if (FileManagerActivity.instance != null) {
				FileManagerActivity.instance.updateDocumentCount(this.activity.documentCount);
			}
		}

	}
}
