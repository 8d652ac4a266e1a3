/*
 * Handles a pick in the sort dialog: the clicked index becomes the activity's sortType, the list
 * is re-sorted with the current sortOrder, and preferences are saved.
 */
package com.android.star.filemanager.ui;

import android.content.DialogInterface;

final class SortChoiceListener implements DialogInterface.OnClickListener {
    private BaseActivity activity;

    SortChoiceListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.sortType = which;
        activity.sortFiles(activity.sortType, activity.sortOrder);
        activity.savePreferences();
    }
}
