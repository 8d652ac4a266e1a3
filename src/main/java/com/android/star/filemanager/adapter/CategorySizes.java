/*
 * Mutable holder for six long totals, one each for documents, APKs, archives, photos, videos and
 * music. photoSize has a getter but no setter, so only the six-argument constructor can give it a
 * nonzero value.
 */
package com.android.star.filemanager.adapter;

public final class CategorySizes {
    private long documentSize;
    private long apkSize;
    private long archiveSize;
    private long photoSize;
    private long videoSize;
    private long musicSize;

    public final long getDocumentSize() {
        return documentSize;
    }

    public final void setDocumentSize(long documentSize) {
        this.documentSize = documentSize;
    }

    public final long getApkSize() {
        return apkSize;
    }

    public final void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public final long getArchiveSize() {
        return archiveSize;
    }

    public final void setArchiveSize(long archiveSize) {
        this.archiveSize = archiveSize;
    }

    public final long getPhotoSize() {
        return photoSize;
    }

    public final void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public final long getVideoSize() {
        return videoSize;
    }

    public final void setMusicSize(long musicSize) {
        this.musicSize = musicSize;
    }

    public final long getMusicSize() {
        return musicSize;
    }

    public CategorySizes() {
    }

    /**
     * Takes video before music, which is the reverse of the music, video order in CategoryCounts.
     * Keep that in mind when a caller builds both objects.
     */
    public CategorySizes(long documentSize, long apkSize, long archiveSize, long photoSize, long videoSize,
                         long musicSize) {
        this.documentSize = documentSize;
        this.apkSize = apkSize;
        this.archiveSize = archiveSize;
        this.photoSize = photoSize;
        this.videoSize = videoSize;
        this.musicSize = musicSize;
    }
}
