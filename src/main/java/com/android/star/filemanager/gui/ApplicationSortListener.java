/*
 * Dialog click handler that takes the chosen item index as the new sort type, re-sorts the
 * application lists with the current sort order and redraws the list.
 */
package com.android.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * 
 * 排序程序选择框的排序监听器
 * 
 */
final class ApplicationSortListener implements android.content.DialogInterface.OnClickListener {

    /**
     * 记录应用程序Activity
     */
    private ApplicationActivity activity;

    /**
     * 创建应用程序排序的排序监听器
     * 
     * @param activity 应用程序Activity
     */
    ApplicationSortListener(ApplicationActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The index of the clicked dialog item is stored as the sort type unchanged.
        this.activity.sortType = which;
        this.activity.sortApplications(this.activity.sortType, this.activity.sortOrder);
        this.activity.refreshList();
	}

}
