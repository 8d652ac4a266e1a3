/*
 * Dialog button listener for the favorites screen: it dismisses the dialog first, then asks the
 * owning FavoritesActivity to cancel the collection of the selected file.
 */
package com.android.star.filemanager.gui;

import android.content.DialogInterface;

final class FavoritesConfirmListener implements DialogInterface.OnClickListener {

    private FavoritesActivity activity;

    FavoritesConfirmListener(FavoritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Close the dialog
        dialog.dismiss();

        FavoritesActivity.cancelCollection(activity);
    }
}
