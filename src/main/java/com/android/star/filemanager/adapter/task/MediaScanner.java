/*
 * Keeps per-category statistics in step with external storage: counts and total bytes for
 * documents, APKs, archives, images, audio and video, plus counts of installed packages and
 * favorites. A run resets every total, re-counts the entries already known to MediaStore and
 * FileDatabase while dropping rows whose files are gone, and then walks the storage tree to record
 * files seen for the first time. Progress reaches an OperationCallback as CategoryCounts and
 * CategorySizes snapshots, each followed by a 100 ms sleep. The final totals are written to the
 * statistics table. Runs hold FileOperationLock.lock and, unless cancelled, schedule the next run
 * an hour later.
 */
package com.android.star.filemanager.adapter.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.adapter.CategorySizes;
import com.android.star.filemanager.adapter.CategoryCounts;
import com.android.star.filemanager.database.FileDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * getInstance returns the one shared instance. run() is the scan body, and start() executes it on
 * a new thread.
 */
public final class MediaScanner implements Runnable {

    /**
     * Created by the first getInstance call and then kept, so its context and database come from
     * that first call.
     */
    private static MediaScanner instance;
    private OperationCallback listener;
    private Context context;
    private FileDatabase database;
    /**
     * Cursor slots reused by the lookup and prune methods. Each method opens its cursor and closes
     * it on its normal path before returning, so the field never stays open between calls.
     */
    private Cursor resultCursor;
    private Cursor documentCursor;
    private Cursor apkCursor;
    private Cursor archiveCursor;
    private Cursor favoritesCursor;
    /**
     * Thread from the latest start(). release() only drops this reference. The thread ends on its
     * own, and it notices cancelled only in the directory walk and in classifyFile.
     */
    private Thread worker;
    /**
     * Read once in the constructor. run() and scanDirectory() skip their work when it exists but
     * cannot be written.
     */
    private File storageRoot;
    /**
     * When true, each prune pass in run() reports a snapshot. setListener sets it, and run()
     * resets it to false in finally, so it covers a single run.
     */
    private boolean updateProgress;
    /**
     * Volatile because cancel() and release() set it from other threads while the worker reads it.
     */
    private volatile boolean cancelled;
    /**
     * Set before the lock is taken, so isScanning() is already true while a run waits for another
     * to finish. It is cleared in finally, but not by the two early returns, which never set it.
     */
    private boolean running;
    /**
     * Running totals for the current run. run() zeroes them after taking the lock, so no total
     * carries over from an earlier run.
     */
    private long documentSize;
    private long apkSize;
    private long archiveSize;
    private long imageSize;
    private long videoSize;
    private long audioSize;
    private int documentCount;
    private int apkCount;
    private int archiveCount;
    private int imageCount;
    private int audioCount;
    private int videoCount;
    private int applicationCount;
    private int favoritesCount;
    /**
     * Snapshots handed to the listener. A new object is built for each report, so a listener may
     * keep one without seeing it change later.
     */
    private CategoryCounts counts;
    private CategorySizes sizes;
    private final String tag = "ScanMediaHandler";
    private final boolean verbose = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have a Looper or construction throws. The hourly scanTask is posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Calls start() when posted, so the hourly rescan runs on a fresh worker and not on the
     * Handler's thread.
     */
    private Runnable scanTask = new MediaScanStarter(this);

    /**
     * Does no scan work. The database is opened and closed once per run inside run().
     */
    private MediaScanner(Context context) {
        this.updateProgress = false;
        this.context = context;
        this.storageRoot = Environment.getExternalStorageDirectory();
        this.database = new FileDatabase(context);
    }

    /**
     * The context argument is used only on the first call. Later calls return the existing scanner
     * and ignore it.
     */
    public static MediaScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MediaScanner(context);
        }
        return instance;
    }

    /**
     * Depth-first walk that sends every regular file to classifyFile. It does nothing when the
     * storage root exists but cannot be written or when dir is missing, and it returns as soon as
     * cancelled is seen. A plain file passed in directly is classified the same way.
     */
    private void scanDirectory(File dir) {
        if ((storageRoot == null || (storageRoot != null && storageRoot.canWrite())
        ) && dir != null && dir.exists()) {
            if (cancelled) {
                return;
            }
            String dirName = dir.getName();
            // Checked at the start of each call, including recursive ones. So a child folder named
            // .thumbnails, or one whose name begins with snapshot, is dropped here with everything
            // below it.
            if (".thumbnails".equals(dirName) || dirName.startsWith("snapshot")) {
                return;
            }
            if (dir.isDirectory()) {
                // listFiles returns null when a directory cannot be listed, and such a directory
                // is skipped without any report.
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (cancelled) {
                            return;
                        }
                        if (child != null) {
                            if (child.isDirectory()) {
                                String childName = child.getName();
                                if (!".thumbnails".equals(childName) || !childName.startsWith("snapshot")) {
                                    scanDirectory(child);
                                }
                            } else {
                                classifyFile(child);
                            }
                        }
                    }
                }
            } else {
                classifyFile(dir);
            }
        }
    }

    /**
     * Inserts an archive row only when findArchivers returns no row for the path, so a file seen
     * again is neither inserted nor counted twice. Files already in the table were counted by
     * scanArchives earlier in the run, so totals grow here only for new files. When a listener is
     * set, each new file triggers a snapshot and a 100 ms pause, whatever the value of
     * updateProgress.
     */
    private void recordArchive(String filePath, int type, long fileSize) {
        archiveCursor = database.findArchivers(filePath);
        if (archiveCursor != null) {
            if (archiveCursor.getCount() == 0) {
                database.insertArchiver(filePath, type);
                archiveCount++;
                archiveSize += fileSize;
                if (listener != null) {
                    counts = new CategoryCounts(documentCount,
                            apkCount,
                            archiveCount,
                            imageCount,
                            audioCount,
                            videoCount,
                            applicationCount,
                            favoritesCount);
                    listener.onCountsChanged(counts);
                    sizes = new CategorySizes(documentSize,
                            apkSize,
                            archiveSize,
                            imageSize,
                            videoSize,
                            audioSize);
                    listener.onSizesChanged(sizes);
                    pause();
                }
            }
            archiveCursor.close();
        }
    }

    /**
     * Routes a file by the suffix of its lower-cased name. Archive suffixes go to recordArchive
     * with a per-suffix type code, .apk goes to the APK table, document suffixes go to
     * recordDocument, and image, audio and video suffixes go to MediaStore. The checks run in
     * order and the first match wins. For example, backup.tar.gz matches .gz before .tar and is
     * stored with code 5. Other suffixes are ignored.
     */
    private void classifyFile(File file) {
        if (cancelled) {
            return;
        }
        String filePath = file.getAbsolutePath();
        // Lower-casing makes the match case-insensitive, so PHOTO.JPG is handled like photo.jpg.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".jar")) {
            recordArchive(filePath, 3, file.length());
            return;
        }
        if (name.endsWith(".zip")) {
            recordArchive(filePath, 1, file.length());
            return;
        }
        if (name.endsWith(".gz")) {
            recordArchive(filePath, 5, file.length());
            return;
        }
        if (name.endsWith(".bz")) {
            recordArchive(filePath, 6, file.length());
            return;
        }
        if (name.endsWith(".tar")) {
            recordArchive(filePath, 2, file.length());
            return;
        }
        if (name.endsWith(".7z")) {
            recordArchive(filePath, 7, file.length());
            return;
        }
        if (name.endsWith(".rar")) {
            recordArchive(filePath, 4, file.length());
            return;
        }
        // APKs have their own table and counters but follow the same insert-once rule as
        // recordArchive. The row is inserted before apkCount grows, so a later lookup for the same
        // path finds it.
        if (name.endsWith(".apk")) {
            long fileSize = file.length();
            apkCursor = database.findApkArchivers(filePath);
            if (apkCursor != null) {
                if (apkCursor.getCount() == 0) {
                    database.insertApkArchiver(filePath);
                    apkCount++;
                    apkSize += fileSize;
                    if (listener != null) {
                        counts = new CategoryCounts(documentCount,
                                apkCount,
                                archiveCount,
                                imageCount,
                                audioCount,
                                videoCount,
                                applicationCount,
                                favoritesCount);
                        listener.onCountsChanged(counts);
                        sizes = new CategorySizes(documentSize,
                                apkSize,
                                archiveSize,
                                imageSize,
                                videoSize,
                                audioSize);
                        listener.onSizesChanged(sizes);
                        pause();
                    }
                }
                apkCursor.close();
            }
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            recordDocument(filePath, 2, file.length());
        } else if (name.endsWith(".pdf")) {
            recordDocument(filePath, 6, file.length());
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            recordDocument(filePath, 4, file.length());
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            recordDocument(filePath, 3, file.length());
        } else if (name.endsWith(".txt")) {
            recordDocument(filePath, 1, file.length());
        } else if (name.endsWith(".html") || name.endsWith(".htm")) {
            recordDocument(filePath, 7, file.length());
        } else if (name.endsWith(".xml")) {
            recordDocument(filePath, 8, file.length());
        } else if (name.endsWith(".jpg")
                || name.endsWith(".png")
                || name.endsWith(".bmp")
                || name.endsWith(".jpeg")
                || name.endsWith(".jpe")
                || name.endsWith(".gif")
                || name.endsWith(".tif")
                || name.endsWith(".tga")) {
            // Images are looked up in MediaStore by their _data path. Only a file with no existing
            // row and a length above zero is inserted, holding just its path, and counted. So a
            // 0-byte .png is neither inserted nor counted.
            long fileSize = file.length();
            String[] projection = new String[]{"_id", "_data"};
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
            if (cursor != null) {
                if (cursor != null && cursor.getCount() == 0 && fileSize > 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    imageCount++;
                    imageSize += fileSize;
                    if (listener != null) {
                        counts = new CategoryCounts(documentCount,
                                apkCount,
                                archiveCount,
                                imageCount,
                                audioCount,
                                videoCount,
                                applicationCount,
                                favoritesCount);
                        listener.onCountsChanged(counts);
                        sizes = new CategorySizes(documentSize,
                                apkSize,
                                archiveSize,
                                imageSize,
                                videoSize,
                                audioSize);
                        listener.onSizesChanged(sizes);
                        pause();
                    }
                }
                cursor.close();
            }
        } else if (name.endsWith(".mp3")
                || name.endsWith(".mid")
                || name.endsWith(".wav")
                || name.endsWith(".midi")
                || name.endsWith(".wma")
                || name.endsWith(".aac")
                || name.endsWith(".vqf")
                || name.endsWith(".flac")
                || name.endsWith(".ape")
                || name.endsWith(".ogg")
                || name.endsWith(".m4a")
                || name.endsWith(".aiff")) {
            long fileSize = file.length();
            String[] projection = new String[]{"_id", "_data"};
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + "=?", new String[]{filePath}, null);
            if (cursor != null) {
                // Unlike images, audio files here and video files below are inserted and counted
                // even when the file is empty.
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    audioCount++;
                    audioSize += fileSize;
                    if (listener != null) {
                        counts = new CategoryCounts(documentCount,
                                apkCount,
                                archiveCount,
                                imageCount,
                                audioCount,
                                videoCount,
                                applicationCount,
                                favoritesCount);
                        listener.onCountsChanged(counts);
                        sizes = new CategorySizes(documentSize,
                                apkSize,
                                archiveSize,
                                imageSize,
                                videoSize,
                                audioSize);
                        listener.onSizesChanged(sizes);
                        pause();
                    }
                }
                cursor.close();
            }
        } else if (name.endsWith(".mp4")
                || name.endsWith(".3gp")
                || name.endsWith(".avi")
                || name.endsWith(".mov")
                || name.endsWith(".rm")
                || name.endsWith(".rmvb")
                || name.endsWith(".wmv")
                || name.endsWith(".flv")
                || name.endsWith(".mpg")) {
            long fileSize = file.length();
            String[] projection = new String[]{"_id", "_data"};
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, filePath);
                    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    videoCount++;
                    videoSize += fileSize;
                    if (listener != null) {
                        counts = new CategoryCounts(documentCount,
                                apkCount,
                                archiveCount,
                                imageCount,
                                audioCount,
                                videoCount,
                                applicationCount,
                                favoritesCount);
                        listener.onCountsChanged(counts);
                        sizes = new CategorySizes(documentSize,
                                apkSize,
                                archiveSize,
                                imageSize,
                                videoSize,
                                audioSize);
                        listener.onSizesChanged(sizes);
                        pause();
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Applies the same insert-once rule as recordArchive to the documents table. The type code is
     * the one classifyFile picked for the suffix, for example 6 for .pdf and 2 for .doc or .docx.
     */
    private void recordDocument(String filePath, int type, long fileSize) {
        documentCursor = database.findDocuments(filePath);
        if (documentCursor != null) {
            if (documentCursor.getCount() == 0) {
                database.insertDocument(filePath, type);
                documentCount++;
                documentSize += fileSize;
                if (listener != null) {
                    counts = new CategoryCounts(documentCount,
                            apkCount,
                            archiveCount,
                            imageCount,
                            audioCount,
                            videoCount,
                            applicationCount,
                            favoritesCount);
                    listener.onCountsChanged(counts);
                    sizes = new CategorySizes(documentSize,
                            apkSize,
                            archiveSize,
                            imageSize,
                            videoSize,
                            audioSize);
                    listener.onSizesChanged(sizes);
                    pause();
                }
            }
            documentCursor.close();
        }
    }

    /**
     * Re-counts the documents table. Column 0 is read as the row ID and column 1 as the path. Each
     * row whose path still exists adds one to the count and its current length to the size. IDs of
     * rows whose file is gone are collected, and those rows are deleted only after the cursor is
     * closed, so the table is not changed while it is being read.
     */
    private void scanDocuments() {
        documentCursor = database.listDocuments();
        if (documentCursor != null) {
            ArrayList<Long> dbids = new ArrayList<Long>();
            while (documentCursor.moveToNext()) {
                String path = documentCursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    documentCount++;
                    documentSize += file.length();
                } else {
                    long id = documentCursor.getLong(0);
                    dbids.add(id);
                }
            }
            documentCursor.close();
            // Only IDs above zero are deleted. Any other ID leaves its row in place, to be seen
            // again on the next run.
            if (!dbids.isEmpty()) {
                for (long id : dbids) {
                    if (id > 0) {
                        database.deleteDocument(id);
                    }
                }
            }
        }
        // This report depends on updateProgress. The per-file reports in classifyFile and the
        // record methods need only a listener.
        if (updateProgress && listener != null) {
            counts = new CategoryCounts(documentCount,
                    apkCount,
                    archiveCount,
                    imageCount,
                    audioCount,
                    videoCount,
                    applicationCount,
                    favoritesCount);
            listener.onCountsChanged(counts);
            sizes = new CategorySizes(documentSize,
                    apkSize,
                    archiveSize,
                    imageSize,
                    videoSize,
                    audioSize);
            listener.onSizesChanged(sizes);
            pause();
        }
    }

    /**
     * Same prune-and-count pass as scanDocuments, applied to the APK table. Deleted APK files
     * leave the totals and lose their row.
     */
    private void scanApks() {
        apkCursor = database.listApkArchivers();
        if (apkCursor != null) {
            ArrayList<Long> apkids = new ArrayList<Long>();
            while (apkCursor.moveToNext()) {
                String path = apkCursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    apkCount++;
                    apkSize += file.length();
                } else {
                    long id = apkCursor.getLong(0);
                    apkids.add(id);
                }
            }
            apkCursor.close();
            if (!apkids.isEmpty()) {
                for (long id : apkids) {
                    if (id > 0) {
                        database.deleteApkArchiver(id);
                    }
                }
            }
        }
        if (updateProgress && listener != null) {
            counts = new CategoryCounts(documentCount,
                    apkCount,
                    archiveCount,
                    imageCount,
                    audioCount,
                    videoCount,
                    applicationCount,
                    favoritesCount);
            listener.onCountsChanged(counts);
            sizes = new CategorySizes(documentSize,
                    apkSize,
                    archiveSize,
                    imageSize,
                    videoSize,
                    audioSize);
            listener.onSizesChanged(sizes);
            pause();
        }
    }

    /**
     * Same prune-and-count pass as scanDocuments, applied to the archive table. All archive type
     * codes share one count and one size.
     */
    private void scanArchives() {
        archiveCursor = database.listArchivers();
        if (archiveCursor != null) {
            ArrayList<Long> zipids = new ArrayList<Long>();
            while (archiveCursor.moveToNext()) {
                String path = archiveCursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    archiveCount++;
                    archiveSize += file.length();
                } else {
                    long id = archiveCursor.getLong(0);
                    zipids.add(id);
                }
            }
            archiveCursor.close();
            if (!zipids.isEmpty()) {
                for (long id : zipids) {
                    if (id > 0) {
                        database.deleteArchiver(id);
                    }
                }
            }
        }
        if (updateProgress && listener != null) {
            counts = new CategoryCounts(documentCount,
                    apkCount,
                    archiveCount,
                    imageCount,
                    audioCount,
                    videoCount,
                    applicationCount,
                    favoritesCount);
            listener.onCountsChanged(counts);
            sizes = new CategorySizes(documentSize,
                    apkSize,
                    archiveSize,
                    imageSize,
                    videoSize,
                    audioSize);
            listener.onSizesChanged(sizes);
            pause();
        }
    }

    /**
     * Prunes favorites whose files are gone and counts the rest. Favorites add no bytes, and
     * CategorySizes has no favorites entry.
     */
    private void scanFavorites() {
        favoritesCursor = database.listFavorites();
        if (favoritesCursor != null) {
            ArrayList<Long> favoriteIds = new ArrayList<Long>();
            while (favoritesCursor.moveToNext()) {
                String path = favoritesCursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    favoritesCount++;
                } else {
                    long id = favoritesCursor.getLong(0);
                    favoriteIds.add(id);
                }
            }
            favoritesCursor.close();
            if (!favoriteIds.isEmpty()) {
                for (long id : favoriteIds) {
                    if (id > 0) {
                        database.deleteFavorite(id);
                    }
                }
            }
        }
        if (updateProgress && listener != null) {
            counts = new CategoryCounts(documentCount,
                    apkCount,
                    archiveCount,
                    imageCount,
                    audioCount,
                    videoCount,
                    applicationCount,
                    favoritesCount);
            listener.onCountsChanged(counts);
            sizes = new CategorySizes(documentSize,
                    apkSize,
                    archiveSize,
                    imageSize,
                    videoSize,
                    audioSize);
            listener.onSizesChanged(sizes);
            pause();
        }
    }

    /**
     * Counts every MediaStore video row whose _data file still exists and adds its length. Rows
     * for missing files are deleted by _ID after the cursor is closed. run() applies the same
     * pattern to images inline.
     */
    private void scanVideos() {
        if (context == null) {
            return;
        }
        String[] projection = new String[]{"_id", "_data"};
        Cursor cursor =
                context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
        if (cursor != null) {
            ArrayList<Long> videoids = new ArrayList<Long>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    videoSize += file.length();
                    videoCount++;
                } else {
                    long id = cursor.getLong(0);
                    videoids.add(id);
                }
            }
            cursor.close();
            if (!videoids.isEmpty()) {
                for (long id : videoids) {
                    if (id > 0) {
                        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + id, null);
                    }
                }
            }
        }
        if (updateProgress && listener != null) {
            counts = new CategoryCounts(documentCount,
                    apkCount,
                    archiveCount,
                    imageCount,
                    audioCount,
                    videoCount,
                    applicationCount,
                    favoritesCount);
            listener.onCountsChanged(counts);
            sizes = new CategorySizes(documentSize,
                    apkSize,
                    archiveSize,
                    imageSize,
                    videoSize,
                    audioSize);
            listener.onSizesChanged(sizes);
            pause();
        }
    }

    /**
     * Same as scanVideos, for audio. The album and artist columns are fetched, but only _id and
     * _data, columns 0 and 1, are read.
     */
    private void scanAudio() {
        if (context == null) {
            return;
        }
        String[] projection = new String[]{"_id", "_data", "album", "artist"};
        Cursor cursor =
                context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
        if (cursor != null) {
            ArrayList<Long> audioids = new ArrayList<Long>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = new File(path);
                if (file.exists()) {
                    audioSize += file.length();
                    audioCount++;
                } else {
                    long id = cursor.getLong(0);
                    audioids.add(id);
                }
            }
            cursor.close();
            if (!audioids.isEmpty()) {
                for (long id : audioids) {
                    if (id > 0) {
                        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + id, null);
                    }
                }
            }
        }
        if (updateProgress && listener != null) {
            counts = new CategoryCounts(documentCount,
                    apkCount,
                    archiveCount,
                    imageCount,
                    audioCount,
                    videoCount,
                    applicationCount,
                    favoritesCount);
            listener.onCountsChanged(counts);
            sizes = new CategorySizes(documentSize,
                    apkSize,
                    archiveSize,
                    imageSize,
                    videoSize,
                    audioSize);
            listener.onSizesChanged(sizes);
            pause();
        }
    }

    /**
     * Sleeps 100 ms after each report. With a listener set, a run that finds 50 new files spends
     * at least 5 seconds in these pauses alone. An interrupt only ends the current sleep early,
     * and the scan carries on.
     */
    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a new thread on every call without checking running. Two quick calls start two
     * workers, and the second waits on FileOperationLock until the first ends.
     */
    public final void start() {
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Replaces the listener for every later report. updateProgress holds only until the next run
     * to finish resets it.
     */
    public final void setListener(OperationCallback listener, boolean updateProgress) {
        this.listener = listener;
        this.updateProgress = updateProgress;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * The directory walk and classifyFile stop at their next check. The MediaStore and database
     * passes before the walk do not check the flag. Because finally tests it, no hourly rescan is
     * queued afterwards. The flag stays set until a later run takes the lock.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    public final boolean isScanning() {
        return running;
    }

    /**
     * Removes a queued hourly rescan and cancels the current run. With cancelled set, that run
     * also skips posting a new rescan in its finally block.
     */
    public final void release() {
        handler.removeCallbacks(scanTask);
        this.cancelled = true;
        if (worker != null) {
            worker = null;
        }
    }

    /**
     * Returns at once when the storage root is missing, calling onScanFinished, and skips the
     * lock, the total reset and the rescan. Otherwise it holds FileOperationLock.lock throughout
     * and works in this order: MediaStore images, videos and audio, installed packages, the
     * documents, APK, archive and favorites tables, the directory walk, and then the statistics
     * write. The early passes count what is already indexed, so the walk adds only files not yet
     * present.
     */
    @Override
    public final void run() {
        if (storageRoot != null && !storageRoot.exists()) {
            if (listener != null) {
                listener.onScanFinished();
            }
            return;
        }
        // A storage root that exists but cannot be written ends the run the same way:
        // onScanFinished is called, and no totals or statistics change.
        if (storageRoot != null && (storageRoot.exists() && !storageRoot.canWrite())
        ) {
            if (listener != null) {
                listener.onScanFinished();
            }
            return;
        }
        running = true;
        try {
            FileOperationLock.lock.lock();
            // cleared only once the lock is held, so a scan that this one replaces stays cancelled to its end
            cancelled = false;
            Log.e("Update UI Start", "Update UI Start");
            // Zeroed after the lock is taken, so a waiting run cannot reset totals that an active
            // run is still building.
            documentSize = apkSize = archiveSize = imageSize = videoSize = audioSize = 0;
            documentCount = apkCount = archiveCount = imageCount = audioCount = videoCount = applicationCount = favoritesCount = 0;
            // Opened once per run and closed in finally, whichever path the run takes.
            database.open();
            if (context != null) {
                String[] projection = new String[]{"_id", "_data"};
                // The image pass is done inline in the same way as scanVideos. Existing files are
                // counted, and rows for missing files are removed by _ID once the cursor is
                // closed.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                if (cursor != null) {
                    ArrayList<Long> imageids = new ArrayList<Long>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(1);
                        File file = new File(path);
                        if (file.exists()) {
                            imageCount++;
                            imageSize += file.length();
                        } else {
                            long id = cursor.getLong(0);
                            imageids.add(id);
                        }
                    }
                    cursor.close();
                    if (!imageids.isEmpty()) {
                        for (long id : imageids) {
                            if (id > 0) {
                                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id,
                                        null);
                            }
                        }
                    }
                }
                if (updateProgress && listener != null) {
                    counts = new CategoryCounts(documentCount,
                            apkCount,
                            archiveCount,
                            imageCount,
                            audioCount,
                            videoCount,
                            applicationCount,
                            favoritesCount);
                    listener.onCountsChanged(counts);
                    sizes = new CategorySizes(documentSize,
                            apkSize,
                            archiveSize,
                            imageSize,
                            videoSize,
                            audioSize);
                    listener.onSizesChanged(sizes);
                    pause();
                }
            }
            scanVideos();
            scanAudio();
            if (context != null) {
                // applicationCount is the number of packages the PackageManager returns with no
                // flags, and it is not pruned or stored per path like the other categories.
                applicationCount = context.getPackageManager().getInstalledPackages(0).size();
                if (updateProgress && listener != null) {
                    counts = new CategoryCounts(documentCount,
                            apkCount,
                            archiveCount,
                            imageCount,
                            audioCount,
                            videoCount,
                            applicationCount,
                            favoritesCount);
                    listener.onCountsChanged(counts);
                    sizes = new CategorySizes(documentSize,
                            apkSize,
                            archiveSize,
                            imageSize,
                            videoSize,
                            audioSize);
                    listener.onSizesChanged(sizes);
                    pause();
                }
            }
            scanDocuments();
            scanApks();
            scanArchives();
            scanFavorites();

            Log.e("Update", "Update Path=" + storageRoot.getAbsolutePath());
            // Any new file found in the walk adds to the totals gathered above, and each one
            // triggers its own report when a listener is set.
            scanDirectory(storageRoot);
            // A cancelled run, or one whose storage became unwritable during the walk, calls
            // onScanFinished without writing statistics and without the final updateSizes or
            // updateCounts.
            if (cancelled || storageRoot != null && !storageRoot.canWrite()
            ) {
                if (listener != null) {
                    listener.onScanFinished();
                }
            } else {
                pause();

                // The statistics table is treated as a single row: no rows means insert, one row
                // means update. With more rows neither happens, but the listener still gets the
                // final totals.
                resultCursor = database.getStatistics();
                if (resultCursor != null) {
                    if (resultCursor.getCount() == 0) {
                        // The size arguments here and in updateSizes put audio before video, while
                        // CategorySizes takes video before audio. Each call has to keep its own
                        // order.
                        database.insertStatistics(documentSize,
                                apkSize,
                                archiveSize,
                                imageSize,
                                audioSize,
                                videoSize,
                                documentCount,
                                apkCount,
                                archiveCount,
                                imageCount,
                                audioCount,
                                videoCount,
                                applicationCount,
                                favoritesCount);
                    } else if (resultCursor.getCount() == 1) {
                        database.updateStatistics(documentSize,
                                apkSize,
                                archiveSize,
                                imageSize,
                                audioSize,
                                videoSize,
                                documentCount,
                                apkCount,
                                archiveCount,
                                imageCount,
                                audioCount,
                                videoCount,
                                applicationCount,
                                favoritesCount);
                    }
                    if (listener != null) {
                        listener.updateSizes(documentSize, apkSize, archiveSize, imageSize, audioSize, videoSize);
                        listener.updateCounts(documentCount,
                                apkCount,
                                archiveCount,
                                imageCount,
                                audioCount,
                                videoCount,
                                applicationCount,
                                favoritesCount);
                        // Comes after the final totals, so for a completed run it is the last
                        // report. The lock is still held through the 100 ms pause that follows.
                        listener.onScanFinished();
                        pause();
                    }
                    resultCursor.close();
                }
            }
            Log.e("Update UI End", "Update UI End");
        } catch (Exception e) {
            // Any exception in the passes still calls onScanFinished. finally then closes the
            // database, releases the lock and, unless cancelled, queues the next scan.
            Log.e(tag, "Exception", e);
            if (listener != null) {
                listener.onScanFinished();
            }
        } finally {
            database.close();
            //start scan every one hour, unless release() or cancel() stopped this scan
            if (!cancelled) {
                handler.postDelayed(scanTask, DateUtils.HOUR_IN_MILLIS);
            }
            FileOperationLock.lock.unlock();
            running = false;
            // Reset at the end of every run, so the hourly rescan reports per-pass progress only
            // if setListener is called again with true.
            updateProgress = false;
        }
    }
}
