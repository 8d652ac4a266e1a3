package com.android.star.filemanager.gui;

import android.content.DialogInterface;

final class CategoriesDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    private CategoriesBrowserActivity activity;

    CategoriesDialogListener(CategoriesBrowserActivity categoriesbrowseractivity)
    {
        activity = categoriesbrowseractivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
