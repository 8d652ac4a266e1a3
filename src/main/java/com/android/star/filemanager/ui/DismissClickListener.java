/*
 * Dialog button handler whose only action is to dismiss the dialog it was clicked in.
 */
package com.android.star.filemanager.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private BaseActivity activity;
    DismissClickListener(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
