/*
 * Dialog click handler whose onClick has an empty body, so a click runs none of this class's code.
 */
package com.android.star.filemanager.ui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    private BaseActivity activity;
    NoOpClickListener(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {}
}
