/*
 * Plain mutable holder for eight int tallies, one for each file category: documents, APKs,
 * archives, photos, music, videos, applications and favorites. A value can be set one field at a
 * time through its setter, or all at once through the eight-argument constructor. No value is
 * checked, so negative counts are stored as given.
 */
package com.android.star.filemanager.adapter;

public final class CategoryCounts {
    private int documentCount;
    private int apkCount;
    private int archiveCount;
    private int photoCount;
    private int musicCount;
    private int videoCount;
    private int applicationCount;
    private int favoritesCount;

    public final int getDocumentCount() {
        return documentCount;
    }

    public final void setDocumentCount(int documentCount) {
        this.documentCount = documentCount;
    }

    public final int getApkCount() {
        return apkCount;
    }

    public final void setApkCount(int apkCount) {
        this.apkCount = apkCount;
    }

    public final int getArchiveCount() {
        return archiveCount;
    }

    public final void setArchiveCount(int archiveCount) {
        this.archiveCount = archiveCount;
    }

    public final int getPhotoCount() {
        return photoCount;
    }

    public final void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public final int getMusicCount() {
        return musicCount;
    }

    public final void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public final int getVideoCount() {
        return videoCount;
    }

    public final void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public final int getApplicationCount() {
        return applicationCount;
    }

    public final void setApplicationCount(int applicationCount) {
        this.applicationCount = applicationCount;
    }

    public final int getFavoritesCount() {
        return favoritesCount;
    }

    public final void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    /**
     * Leaves every count at zero until a setter is called.
     */
    public CategoryCounts() {
    }

    /**
     * All eight parameters are int, so passing them in the wrong order still compiles and silently
     * moves counts between categories. The order is document, apk, archive, photo, music, video,
     * application, favorites.
     */
    public CategoryCounts(int documentCount, int apkCount, int archiveCount, int photoCount, int musicCount, int videoCount,
                          int applicationCount, int favoritesCount) {
        this.documentCount = documentCount;
        this.apkCount = apkCount;
        this.archiveCount = archiveCount;
        this.photoCount = photoCount;
        this.musicCount = musicCount;
        this.videoCount = videoCount;
        this.applicationCount = applicationCount;
        this.favoritesCount = favoritesCount;
    }
}
