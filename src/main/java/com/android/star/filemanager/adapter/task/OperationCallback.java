package com.android.star.filemanager.adapter.task;

import com.android.star.filemanager.adapter.FileStats;
import com.android.star.filemanager.adapter.Spacing;

public interface OperationCallback {

    void updateCounts(int dirs, int files, int conflict, int finalDest, int files_dest, int dirs_dest, int size, int sizee);

    void updateSizes(long base, long time, long down, long size, long to, long total);

    void updateEntry(Spacing path);

    void updateNode(FileStats nodes);

    void onScanFinished();
}
