/*
 * Receives document scan results on the handler's thread. Message 1 adds a FileInfo to the adapter
 * when listMode is 0 or equals the file's type. Message 2 sorts the adapter items, copies them
 * into cachedItems when listMode is 0, and shows or hides the found text by whether anything is
 * listed.
 */
package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;

import com.android.star.filemanager.adapter.FileInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 文档的消息处理器
 * 
 */
final class DocumentHandler extends Handler {

	/**
	 * 表示的文档的浏览界面
	 */
	private DocumentActivity activity;

	/**
	 * 创建文档的消息处理器
	 * 
	 * @param activity
	 *            文档的浏览界面
	 */
	DocumentHandler(DocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// 查找到某个项
		case 1:
			FileInfo fileInfo = (FileInfo) message.obj;
			// 如果是全部项
			if (this.activity.listMode == 0) {
				this.activity.fileAdapter.addItem(fileInfo);
			}
			// 如果当前过滤项是当前查找到的项
			else if (this.activity.listMode == fileInfo.getType()) {
				this.activity.fileAdapter.addItem(fileInfo);
			}
			break;
		// 扫描完成
		case 2:
			// 对结果进行排序
			Collections.sort(this.activity.fileAdapter.getItems(),
					this.activity.sortComparator);
			// 如果是全部项
			if (this.activity.listMode == 0) {
				// A new list is built, so cachedItems is its own copy of the unfiltered sorted
				// results; under a type filter the cache is left as it was.
				this.activity.cachedItems = new ArrayList<FileInfo>();
				this.activity.cachedItems.addAll(this.activity.fileAdapter.getItems());
			}
			if (activity.fileAdapter.getCount() == 0) {
				activity.showFoundText();
			} else {
				activity.hideFoundText();
			}
			break;
		}
	}
}
