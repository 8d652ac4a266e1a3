/*
 * Dialog click listener holding a CategoriesBrowserActivity; its onClick takes no action for any
 * button or item index.
 */
package com.android.star.filemanager.gui;

import android.content.DialogInterface;

final class CategoriesDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    private CategoriesBrowserActivity activity;

    CategoriesDialogListener(CategoriesBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
