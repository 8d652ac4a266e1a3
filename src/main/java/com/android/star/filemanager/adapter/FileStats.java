package com.android.star.filemanager.adapter;

public final class FileStats {
    private long count;
    private long totalSize;
    private long minSize;
    private long maxSize;
    private long startTime;
    private long endTime;

    public final long getCount() {
        return count;
    }

    public final void setCount(long count) {
        this.count = count;
    }

    public final long getTotalSize() {
        return totalSize;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final long getMinSize() {
        return minSize;
    }

    public final void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public final long getMaxSize() {
        return maxSize;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public FileStats() {
        super();
    }

    public FileStats(long count, long totalSize, long minSize, long maxSize, long startTime,
                     long endTime) {
        super();
        this.count = count;
        this.totalSize = totalSize;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
