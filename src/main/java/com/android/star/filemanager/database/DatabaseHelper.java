/*
 * Defines the app's SQLite file and its version. On first creation it builds four path tables and
 * a statistics table, then seeds statistics with one zeroed row. On a version change it drops
 * every table and rebuilds them. The constructor also writes the context into DatabaseHolder's
 * static field, and DatabaseHolder.getHelper keeps one instance in a static field for reuse.
 */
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
        // The file name and schema version 1 are fixed here, and raising the version is what
        // triggers onUpgrade.
        super(context, "StarFileManagerDatabase.db", null, 1);
        // Each construction overwrites the shared static context, so the field holds whichever
        // context built the most recent helper.
        DatabaseHolder.appContext = context;
    }

    public final void onCreate(SQLiteDatabase db)
    {
        // A SQLException stops at the failing statement and is only logged. The tables after it
        // and the seed row are then missing, yet the database still counts as created.
        try
        {
            db.execSQL("CREATE TABLE documents(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '0' );");
            db.execSQL("CREATE TABLE archivers(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '0' );");
            // Unlike the other two path tables, type defaults to 1 here, and insertApkArchiver
            // relies on that because it never sets type.
            db.execSQL("CREATE TABLE apkarchivers(_id integer primary key autoincrement, path text, type INTEGER(1) DEFAULT '1' );");
            db.execSQL("CREATE TABLE favorites(_id integer primary key autoincrement, path text );");
            // Size columns are TEXT while count columns are INTEGER. SQLite therefore stores the
            // size values as text, so a size of 0 is kept as '0'.
            db.execSQL("CREATE TABLE statistics(_id integer primary key autoincrement, documents_size text, apks_size text, archives_size text, photo_size text, music_size text, video_size text, documents_count INTEGER DEFAULT '0', apks_count INTEGER DEFAULT '0', archives_count INTEGER DEFAULT '0', photo_count INTEGER DEFAULT '0', music_count INTEGER DEFAULT '0', video_count INTEGER DEFAULT '0', application_count INTEGER DEFAULT '0', favorites_count INTEGER DEFAULT '0' );");
            ContentValues values = new ContentValues();
            values.put("documents_size", Integer.valueOf(0));
            values.put("apks_size", Integer.valueOf(0));
            values.put("archives_size", Integer.valueOf(0));
            values.put("photo_size", Integer.valueOf(0));
            values.put("music_size", Integer.valueOf(0));
            values.put("video_size", Integer.valueOf(0));
            values.put("documents_count", Integer.valueOf(0));
            values.put("apks_count", Integer.valueOf(0));
            values.put("archives_count", Integer.valueOf(0));
            values.put("photo_count", Integer.valueOf(0));
            values.put("music_count", Integer.valueOf(0));
            values.put("video_count", Integer.valueOf(0));
            values.put("application_count", Integer.valueOf(0));
            values.put("favorites_count", Integer.valueOf(0));
            // As the first insert into an empty autoincrement table, this row receives _id 1, the
            // row every statistics read and update in FileDatabase targets.
            db.insert("statistics", null, values);
        }
        catch(SQLException e)
        {
            Log.e("onCreate", "SQLException", e);
        }
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion)
    {
        Log.e("oldVersion", (new StringBuilder("oldVersion=")).append(oldVersion).toString());
        Log.e("newVersion", (new StringBuilder("newVersion=")).append(newVersion).toString());
        // All tables, saved favorites included, are dropped before onCreate rebuilds them, so an
        // upgrade keeps no stored data.
        db.execSQL("DROP TABLE IF EXISTS documents");
        db.execSQL("DROP TABLE IF EXISTS archivers");
        db.execSQL("DROP TABLE IF EXISTS apkarchivers");
        db.execSQL("DROP TABLE IF EXISTS favorites");
        db.execSQL("DROP TABLE IF EXISTS statistics");
        onCreate(db);
    }


}
