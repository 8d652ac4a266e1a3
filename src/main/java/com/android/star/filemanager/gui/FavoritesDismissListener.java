/*
 * Dialog button listener for the favorites screen that only dismisses the dialog; onClick does not
 * use the stored activity.
 */
package com.android.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 
 * 关闭对话框的监听器。
 * 
 */
final class FavoritesDismissListener implements
		android.content.DialogInterface.OnClickListener {
	
	/**
	 * 记录收藏Activity
	 */
	private FavoritesActivity activity;

	/**
	 * 创建关闭对话框的监听器
	 * 
	 * @param activity
	 *            收藏Activity
	 */
	FavoritesDismissListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
