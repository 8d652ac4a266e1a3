/*
 * Holds a lazily built static DatabaseHelper shared by subclasses; the first caller's context
 * builds it and later contexts are ignored.
 */
package com.android.star.filemanager.database;

import android.content.Context;

public class DatabaseHolder
{

    public static Context appContext;

    public DatabaseHolder()
    {
    }

    protected static DatabaseHelper getHelper(Context context)
    {
        if(helper == null)
            helper = new DatabaseHelper(context);
        return helper;
    }

    protected static DatabaseHelper helper;
}
