package com.android.star.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper
{

    public DatabaseHelper(Context context)
    {
        super(context, "StarFileManagerDatabase.db", null, 1);
        DatabaseHolder.appContext = context;
    }

    public final void onCreate(SQLiteDatabase sqlitedatabase)
    {
        try
        {
            sqlitedatabase.execSQL("CREATE TABLE documents(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '0' );");
            sqlitedatabase.execSQL("CREATE TABLE archivers(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '0' );");
            sqlitedatabase.execSQL("CREATE TABLE apkarchivers(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '1' );");
            sqlitedatabase.execSQL("CREATE TABLE favorites(_id integer primary key autoincrement, path text );");
            sqlitedatabase.execSQL("CREATE TABLE statistics(_id integer primary key autoincrement, documents_size text, apks_size text, archives_size text, photo_size text, music_size text, video_size text, documents_count INTEGER DEFAULT '0', apks_count INTEGER DEFAULT '0', archives_count INTEGER DEFAULT '0', photo_count INTEGER DEFAULT '0', music_count INTEGER DEFAULT '0', video_count INTEGER DEFAULT '0', application_count INTEGER DEFAULT '0', favorites_count INTEGER DEFAULT '0' );");
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("documents_size", Integer.valueOf(0));
            contentvalues.put("apks_size", Integer.valueOf(0));
            contentvalues.put("archives_size", Integer.valueOf(0));
            contentvalues.put("photo_size", Integer.valueOf(0));
            contentvalues.put("music_size", Integer.valueOf(0));
            contentvalues.put("video_size", Integer.valueOf(0));
            contentvalues.put("documents_count", Integer.valueOf(0));
            contentvalues.put("apks_count", Integer.valueOf(0));
            contentvalues.put("archives_count", Integer.valueOf(0));
            contentvalues.put("photo_count", Integer.valueOf(0));
            contentvalues.put("music_count", Integer.valueOf(0));
            contentvalues.put("video_count", Integer.valueOf(0));
            contentvalues.put("application_count", Integer.valueOf(0));
            contentvalues.put("favorites_count", Integer.valueOf(0));
            sqlitedatabase.insert("statistics", null, contentvalues);
        }
        catch(SQLException sqlexception)
        {
            Log.e("onCreate", "SQLException", sqlexception);
        }
    }

    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i,
            int j)
    {
        Log.e("oldVersion", (new StringBuilder("oldVersion=")).append(i).toString());
        Log.e("newVersion", (new StringBuilder("newVersion=")).append(j).toString());
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS documents");
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS archivers");
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS apkarchivers");
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS favorites");
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS statistics");
        onCreate(sqlitedatabase);
    }


}
