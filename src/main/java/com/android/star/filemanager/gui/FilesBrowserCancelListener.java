/*
 * Dialog button listener for the file browser: it dismisses the dialog and clears the activity's
 * current selection, so nothing chosen stays selected.
 */
package com.android.star.filemanager.gui;

import android.content.DialogInterface;

final class FilesBrowserCancelListener implements DialogInterface.OnClickListener {

    private FilesBrowserActivity activity;

    FilesBrowserCancelListener(FilesBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Close the dialog
        dialog.dismiss();

        // Clear the selection
        activity.clearSelection();
    }
}
