/*
 * Applies archive browsing results on the handler's thread. Message 1 closes the loading dialog
 * and either shows the not-found text or attaches the adapter to the list, and message 2 sets the
 * status text from a String payload. Messages 4 and 5 close the progress dialog, 5 also showing an
 * unable-to-open toast, and message 3 closes the loading dialog with an extraction error toast.
 */
package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.star.filemanager.R;

/**
 * 压缩文件的消息处理器
 * 
 * 
 */
final class ArchiveBrowseHandler extends Handler {

	/**
	 * 压缩文件浏览Activity
	 */
	private ArchiveBrowseActivity activity;

	/**
	 * 创建压缩文件的消息处理器
	 * 
	 * @param activity
	 *            压缩文件浏览Activity
	 */
	ArchiveBrowseHandler(ArchiveBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
//		处理完成，关闭对话框
		case 1:
			this.activity.loadingDialog.dismiss();
			// 没有查找到指定项
			if (this.activity.adapter.getCount() == 0) {
				this.activity.notFoundText.setVisibility(View.VISIBLE);
			}

			// 文件浏览
			else {
				this.activity.listView.setAdapter(this.activity.adapter);
			}
			break;
		// 显示消息文本
		case 2:
			String label = (String) message.obj;
			this.activity.messageText.setText(label);
			break;
		// 关闭进度对话框
		case 4:
			this.activity.progressDialog.dismiss();
			break;
		// 关闭进度对话框并提示无法打开
		case 5:
			this.activity.progressDialog.dismiss();
			Toast.makeText(this.activity.getBaseContext(), R.string.unabletoopensoftware,
					Toast.LENGTH_SHORT).show();
			break;
		// 解压出错
		case 3:
			this.activity.loadingDialog.dismiss();
			Toast.makeText(this.activity.getBaseContext(), R.string.extract_error,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
