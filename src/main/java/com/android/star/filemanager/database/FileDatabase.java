/*
 * Gives callers access to the shared database. It offers insert, find-by-path, list and delete
 * calls for the documents, archivers, apkarchivers and favorites tables, plus reads and writes of
 * the single statistics row with _id 1. The sequence is to construct it, call open() to fetch the
 * helper's writable database, use the other methods, then call close(). Most insert, update and
 * delete methods return -1 while the database is not open. The find, list and statistics queries
 * and updateArchivesCount need open() to have run first. Returned cursors belong to the caller to
 * close.
 */
package com.android.star.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class FileDatabase extends DatabaseHolder
{

    /**
     * Null until open() runs; the -1 guards in the write methods test this field.
     */
    private SQLiteDatabase database;
    private Context context;

    public FileDatabase(Context context)
    {
        this.context = context;
        // getHelper already stores the shared helper, so this only reuses it, and a helper built
        // earlier with another context stays in use.
        helper = getHelper(this.context);
    }

    /**
     * Returns the number of rows changed: 1 when the seeded statistics row exists, 0 when it does
     * not.
     */
    public final int updateFavoritesCount(long favoritesCount)
    {
        if(database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("favorites_count", Long.valueOf(favoritesCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    /**
     * Adds a further statistics row and returns its new id, or -1 on an insert error. The update
     * methods and getStatistics only touch _id 1, so once the seeded row exists this new row is
     * not what they see.
     */
    public final long insertStatistics(long documentsSize, long apksSize,
            long archivesSize, long photoSize, long musicSize, long videoSize,
            long documentsCount, long apksCount, long archivesCount, long photoCount,
            long musicCount, long videoCount, long applicationCount,
            long favoritesCount)
    {
        if(database == null)
            return -1L;
        ContentValues values = new ContentValues();
        values.put("documents_size", Long.valueOf(documentsSize));
        values.put("apks_size", Long.valueOf(apksSize));
        values.put("archives_size", Long.valueOf(archivesSize));
        values.put("photo_size", Long.valueOf(photoSize));
        values.put("music_size", Long.valueOf(musicSize));
        values.put("video_size", Long.valueOf(videoSize));
        values.put("documents_count", Long.valueOf(documentsCount));
        values.put("apks_count", Long.valueOf(apksCount));
        values.put("archives_count", Long.valueOf(archivesCount));
        values.put("photo_count", Long.valueOf(photoCount));
        values.put("music_count", Long.valueOf(musicCount));
        values.put("video_count", Long.valueOf(videoCount));
        values.put("application_count", Long.valueOf(applicationCount));
        values.put("favorites_count", Long.valueOf(favoritesCount));
        return database.insert("statistics", null, values);
    }

    public final long insertDocument(String path, int type)
    {
        if(database == null)
            return -1L;
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", Integer.valueOf(type));
        // Path is not checked for uniqueness, so inserting the same path twice yields two rows,
        // and findDocuments returns both.
        return database.insert("documents", null, values);
    }

    public final Cursor findDocuments(String path)
    {
        // String.valueOf turns a null path into the text "null", so a null argument matches rows
        // stored with that text instead of binding a null.
        return database.query("documents", null, "path=?",
                new String[] { String.valueOf(path) }, null, null, null);
    }

    public final FileDatabase open()
    {
        // The first call may create or upgrade the file, running DatabaseHelper.onCreate or
        // onUpgrade. Returning this allows new FileDatabase(context).open().
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Each single-count update writes only its own column of row 1 and leaves the other columns as
     * they are.
     */
    public final int updateDocumentsCount(long documentsCount)
    {
        if(database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("documents_count", Long.valueOf(documentsCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    /**
     * Overwrites all fourteen columns of row 1 in one statement and returns the number of rows
     * changed.
     */
    public final int updateStatistics(long documentsSize, long apksSize,
            long archivesSize, long photoSize, long musicSize, long videoSize,
            long documentsCount, long apksCount, long archivesCount, long photoCount,
            long musicCount, long videoCount, long applicationCount,
            long favoritesCount)
    {
        if(database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("documents_size", Long.valueOf(documentsSize));
        values.put("apks_size", Long.valueOf(apksSize));
        values.put("archives_size", Long.valueOf(archivesSize));
        values.put("photo_size", Long.valueOf(photoSize));
        values.put("music_size", Long.valueOf(musicSize));
        values.put("video_size", Long.valueOf(videoSize));
        values.put("documents_count", Long.valueOf(documentsCount));
        values.put("apks_count", Long.valueOf(apksCount));
        values.put("archives_count", Long.valueOf(archivesCount));
        values.put("photo_count", Long.valueOf(photoCount));
        values.put("music_count", Long.valueOf(musicCount));
        values.put("video_count", Long.valueOf(videoCount));
        values.put("application_count", Long.valueOf(applicationCount));
        values.put("favorites_count", Long.valueOf(favoritesCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    public final long insertArchiver(String path, int type)
    {
        if(database == null)
            return -1L;
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", Integer.valueOf(type));
        // Behaves like insertDocument, but writes into archivers.
        return database.insert("archivers", null, values);
    }

    public final Cursor findArchivers(String path)
    {
        return database.query("archivers", null, "path=?",
                new String[] { String.valueOf(path) }, null, null, null);
    }

    public final void close()
    {
        // The helper is static and shared, so closing it here also closes the database handle that
        // other FileDatabase instances got from it.
        if(database != null)
            database.close();
        if(helper != null)
            helper.close();
    }

    public final int updateApksCount(long apksCount)
    {
        if(database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("apks_count", Long.valueOf(apksCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    public final Cursor listDocuments()
    {
        // Returns every column of every row, in no guaranteed order since no ORDER BY is given.
        return database.query("documents", null, null, null, null, null, null);
    }

    public final Cursor findApkArchivers(String path)
    {
        return database.query("apkarchivers", null, "path=?",
                new String[] { String.valueOf(path) }, null, null, null);
    }

    public final int updatePhotoCount(long photoCount)
    {
        if(database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("photo_count", Long.valueOf(photoCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    public final Cursor listArchivers()
    {
        return database.query("archivers", null, null, null, null, null, null);
    }

    public final Cursor findFavorites(String path)
    {
        return database.query("favorites", null, "path=?",
                new String[] { String.valueOf(path) }, null, null, null);
    }

    public final int updateMusicCount(long musicCount)
    {
        if(database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("music_count", Long.valueOf(musicCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    public final long insertApkArchiver(String path)
    {
        if(database == null)
            return -1L;
        ContentValues values = new ContentValues();
        values.put("path", path);
        // type is not supplied, so the table default of 1 is stored.
        return database.insert("apkarchivers", null, values);
    }

    public final Cursor listApkArchivers()
    {
        return database.query("apkarchivers", null, null, null, null, null, null);
    }

    public final int updateVideoCount(long videoCount)
    {
        if(database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("video_count", Long.valueOf(videoCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    public final long insertFavorite(String path)
    {
        if(database == null)
            return -1L;
        ContentValues values = new ContentValues();
        values.put("path", path);
        // A repeated path creates a second row, and findFavorites returns all matching rows.
        return database.insert("favorites", null, values);
    }

    public final Cursor listFavorites()
    {
        return database.query("favorites", null, null, null, null, null, null);
    }

    public final int updateArchivesCount(long archivesCount)
    {
        // Requires open() to have been called first.
        ContentValues values = new ContentValues();
        values.put("archives_count", Long.valueOf(archivesCount));
        return database.update("statistics", values, " _id = 1", null);
    }

    public final Cursor getStatistics()
    {
        // The _id filter yields at most one row: the seeded one, or none if onCreate failed before
        // seeding.
        return database.query("statistics", null, " _id = 1 ", null, null, null, null);
    }

    /**
     * The id is appended into the where clause, so id 7 gives " _id = 7". The call returns the
     * number of rows removed, 0 when none match.
     */
    public final int deleteDocument(long id)
    {
        if(database == null)
            return -1;
        else
            return database.delete("documents", (new StringBuilder(" _id = ")).append(id).toString(), null);
    }

    public final int deleteArchiver(long id)
    {
        if(database == null)
            return -1;
        else
            return database.delete("archivers", (new StringBuilder(" _id = ")).append(id).toString(), null);
    }

    public final int deleteApkArchiver(long id)
    {
        if(database == null)
            return -1;
        else
            return database.delete("apkarchivers", (new StringBuilder(" _id = ")).append(id).toString(), null);
    }

    public final int deleteFavorite(long id)
    {
        if(database == null)
            return -1;
        else
            return database.delete("favorites", (new StringBuilder(" _id = ")).append(id).toString(), null);
    }
}
