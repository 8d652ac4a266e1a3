/*
 * Dialog confirm handler for deletion: closes the dialog, then deletes either the activity's
 * single chosen file or all selected files, as fixed by the flag given at construction.
 */
package com.android.star.filemanager.ui;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private BaseActivity activity;
    private final boolean singleFile;

    ConfirmClickListener(BaseActivity activity, boolean singleFile) {
        this.activity = activity;
        this.singleFile = singleFile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        if (singleFile) {
            activity.deleteSingleFile();
        } else {
            activity.deleteSelectedFiles();
        }
    }
}
