package com.android.star.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class FileDatabase extends DatabaseHolder
{

    private SQLiteDatabase database;
    private Context context;

    public FileDatabase(Context context)
    {
        this.context = context;
        helper = getHelper(this.context);
    }

    public final int updateFavoritesCount(long favorites_count)
    {
        if(database == null)
            return -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("favorites_count", Long.valueOf(favorites_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
    }

    public final long insertStatistics(long documents_size, long apks_size,
            long archives_size, long photo_size, long music_size, long video_size,
            long documents_count, long apks_count, long archives_count, long photo_count,
            long music_count, long video_count, long application_count,
            long favorites_count)
    {
        if(database == null)
            return -1L;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("documents_size", Long.valueOf(documents_size));
        contentvalues.put("apks_size", Long.valueOf(apks_size));
        contentvalues.put("archives_size", Long.valueOf(archives_size));
        contentvalues.put("photo_size", Long.valueOf(photo_size));
        contentvalues.put("music_size", Long.valueOf(music_size));
        contentvalues.put("video_size", Long.valueOf(video_size));
        contentvalues.put("documents_count", Long.valueOf(documents_count));
        contentvalues.put("apks_count", Long.valueOf(apks_count));
        contentvalues.put("archives_count", Long.valueOf(archives_count));
        contentvalues.put("photo_count", Long.valueOf(photo_count));
        contentvalues.put("music_count", Long.valueOf(music_count));
        contentvalues.put("video_count", Long.valueOf(video_count));
        contentvalues.put("application_count", Long.valueOf(application_count));
        contentvalues.put("favorites_count", Long.valueOf(favorites_count));
        return database.insert("statistics", null, contentvalues);
    }

    public final long insertDocument(String path, int type)
    {
        if(database == null)
            return -1L;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("path", path);
        contentvalues.put("type", Integer.valueOf(type));
        return database.insert("documents", null, contentvalues);
    }

    public final Cursor findDocuments(String path)
    {
        return database.query("documents", null, "path=?",
                new String[] { String.valueOf(path) }, null, null, null);
    }

    public final FileDatabase open()
    {
        database = helper.getWritableDatabase();
        return this;
    }

    public final int updateDocumentsCount(long documents_count)
    {
        if(database == null)
            return -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("documents_count", Long.valueOf(documents_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
    }

    public final int updateStatistics(long documents_size, long apks_size,
            long archives_size, long photo_size, long music_size, long video_size,
            long documents_count, long apks_count, long archives_count, long photo_count,
            long music_count, long video_count, long application_count,
            long favorites_count)
    {
        if(database == null)
            return -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("documents_size", Long.valueOf(documents_size));
        contentvalues.put("apks_size", Long.valueOf(apks_size));
        contentvalues.put("archives_size", Long.valueOf(archives_size));
        contentvalues.put("photo_size", Long.valueOf(photo_size));
        contentvalues.put("music_size", Long.valueOf(music_size));
        contentvalues.put("video_size", Long.valueOf(video_size));
        contentvalues.put("documents_count", Long.valueOf(documents_count));
        contentvalues.put("apks_count", Long.valueOf(apks_count));
        contentvalues.put("archives_count", Long.valueOf(archives_count));
        contentvalues.put("photo_count", Long.valueOf(photo_count));
        contentvalues.put("music_count", Long.valueOf(music_count));
        contentvalues.put("video_count", Long.valueOf(video_count));
        contentvalues.put("application_count", Long.valueOf(application_count));
        contentvalues.put("favorites_count", Long.valueOf(favorites_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
    }

    public final long insertArchiver(String path, int type)
    {
        if(database == null)
            return -1L;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("path", path);
        contentvalues.put("type", Integer.valueOf(type));
        return database.insert("archivers", null, contentvalues);
    }

    public final Cursor findArchivers(String path)
    {
        return database.query("archivers", null, "path=?",
                new String[] { String.valueOf(path) }, null, null, null);
    }

    public final void close()
    {
        if(database != null)
            database.close();
        if(helper != null)
            helper.close();
    }

    public final int updateApksCount(long apks_count)
    {
        if(database == null)
            return -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("apks_count", Long.valueOf(apks_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
    }

    public final Cursor listDocuments()
    {
        return database.query("documents", null, null, null, null, null, null);
    }

    public final Cursor findApkArchivers(String path)
    {
        return database.query("apkarchivers", null, "path=?",
                new String[] { String.valueOf(path) }, null, null, null);
    }

    public final int updatePhotoCount(long photo_count)
    {
        if(database == null)
            return -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("photo_count", Long.valueOf(photo_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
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

    public final int updateMusicCount(long music_count)
    {
        if(database == null)
            return -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("music_count", Long.valueOf(music_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
    }

    public final long insertApkArchiver(String path)
    {
        if(database == null)
            return -1L;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("path", path);
        return database.insert("apkarchivers", null, contentvalues);
    }

    public final Cursor listApkArchivers()
    {
        return database.query("apkarchivers", null, null, null, null, null, null);
    }

    public final int updateVideoCount(long video_count)
    {
        if(database == null)
            return -1;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("video_count", Long.valueOf(video_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
    }

    public final long insertFavorite(String path)
    {
        if(database == null)
            return -1L;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("path", path);
        return database.insert("favorites", null, contentvalues);
    }

    public final Cursor listFavorites()
    {
        return database.query("favorites", null, null, null, null, null, null);
    }

    public final int updateArchivesCount(long archives_count)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("archives_count", Long.valueOf(archives_count));
        return database.update("statistics", contentvalues, " _id = 1", null);
    }

    public final Cursor getStatistics()
    {
        return database.query("statistics", null, " _id = 1 ", null, null, null, null);
    }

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
