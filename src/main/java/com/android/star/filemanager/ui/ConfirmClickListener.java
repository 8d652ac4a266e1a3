package com.android.star.filemanager.ui;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private BaseActivity activity;
    private final boolean confirmAction;

    ConfirmClickListener(BaseActivity activity, boolean confirmAction) {
        this.activity = activity;
        this.confirmAction = confirmAction;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        if (confirmAction) {
            activity.deleteSingleFile();
        } else {
            activity.deleteSelectedFiles();
        }
    }
}
