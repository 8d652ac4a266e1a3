/*
 * Receives per-category file tallies, either as separate counts and byte sizes or as
 * CategoryCounts and CategorySizes objects, plus a signal when the scan that produced them has
 * finished.
 */
package com.android.star.filemanager.adapter.task;

import com.android.star.filemanager.adapter.CategorySizes;
import com.android.star.filemanager.adapter.CategoryCounts;

public interface OperationCallback {

    void updateCounts(int documentCount, int apkCount, int archiveCount, int photoCount, int musicCount, int videoCount, int applicationCount, int favoritesCount);

    void updateSizes(long documentSize, long apkSize, long archiveSize, long photoSize, long musicSize, long videoSize);

    void onCountsChanged(CategoryCounts counts);

    void onSizesChanged(CategorySizes sizes);

    void onScanFinished();
}
