/*
 * Main-thread handler that applies the results of background work to CategoriesBrowserActivity's
 * views. Messages update the memory texts (1, 2), redraw the size chart (3, 9), call back into the
 * activity (4, 5) and fill per-category counts (6). Others show or hide the progress view (7, 8)
 * or show a first-run toast (10). Counts and sizes arrive as CategoryCounts or CategorySizes objects in
 * msg.obj. The chart redraw in 3 reads sizes already stored on the activity, while 9 takes them
 * from the message.
 */
package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.CategorySizes;
import com.android.star.filemanager.adapter.CategoryCounts;

final class CategoriesHandler extends Handler {

    private CategoriesBrowserActivity activity = null;

    CategoriesHandler(CategoriesBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Update the memory texts
        case 1: {
            // The card and phone figures come from static methods on the activity, but available
            // memory comes from an instance method, so the three figures are read separately.
            long sdcardFreeBytes = CategoriesBrowserActivity.getExternalAvailableBytes();
            this.activity.sdcardStateText.setText(Formatter.formatFileSize(
                    activity, sdcardFreeBytes));
            // The free bytes of the data and the root partitions are added before formatting, so
            // the phone figure includes both.
            long phoneFreeBytes = CategoriesBrowserActivity.getDataAvailableBytes()
                    + CategoriesBrowserActivity.getRootAvailableBytes();
            this.activity.phoneStateText.setText(Formatter.formatFileSize(
                    activity, phoneFreeBytes));
            // Available memory is read fresh here and again in case 2, which updates only this
            // text.
            this.activity.memoryStateText.setText(Formatter.formatFileSize(
                    activity, activity.getAvailableMemory()));
            break;
        }

        // Update the available memory
        case 2:
            this.activity.memoryStateText.setText(Formatter.formatFileSize(
                    activity, activity.getAvailableMemory()));
            break;

        // Update the chart with the stored sizes
        case 3:
            // The chart is redrawn from sizes the activity holds in fields, in the order document,
            // apk, archive, photo, music, video.
            this.activity.storageBar.setSizes(activity.totalExternalStorage,
                    activity.documentSize, activity.apkSize,
                    activity.archiveSize, activity.photoSize,
                    activity.musicSize, activity.videoSize);
            break;

        case 4:
            CategoriesBrowserActivity.refreshSizeTexts(this.activity);
            break;

        case 5:
            CategoriesBrowserActivity.refreshCountTexts(this.activity);
            break;

        // Update the file counts of the categories
        case 6: {
            // A null CategoryCounts skips the update, leaving the previous counts on screen.
            CategoryCounts stats = (CategoryCounts) msg.obj;
            if (stats != null) {
                // Each label is the localized category name followed by the count in parentheses,
                // so 12 documents show as the document string plus " (12)".
                this.activity.documentGridText.setText(activity.getString(R.string.document)
                        + " (" + stats.getDocumentCount() + ")");
                this.activity.musicGridText.setText(activity.getString(R.string.music)
                        + " (" + stats.getMusicCount() + ")");
                this.activity.videoGridText.setText(activity.getString(R.string.video)
                        + " (" + stats.getVideoCount() + ")");
                this.activity.archiveGridText.setText(activity.getString(R.string.archive)
                        + " (" + stats.getArchiveCount() + ")");
                this.activity.photoGridText.setText(activity.getString(R.string.photo)
                        + " (" + stats.getPhotoCount() + ")");
                this.activity.apkGridText.setText(activity.getString(R.string.apk)
                        + " (" + stats.getApkCount() + ")");
                this.activity.appGridText.setText(activity.getString(R.string.application)
                        + " (" + stats.getApplicationCount() + ")");
                this.activity.favoritesGridText.setText(activity.getString(R.string.favorites)
                        + " (" + stats.getFavoritesCount() + ")");
            }
            break;
        }

        // Hide the progress view
        case 7:
            // Only hides the view; any refresh already posted still runs.
            this.activity.scanProgressBar.setVisibility(View.GONE);
            break;

        // Show the progress view and schedule the refresh
        case 8:
            this.activity.scanProgressBar.setVisibility(View.VISIBLE);
            // scanRestartTask runs 500 ms later on resultHandler, after the progress view has been
            // made visible.
            this.activity.resultHandler.postDelayed(activity.scanRestartTask, 500L);
            break;

        // Update the sizes of the categories
        case 9: {
            // A null CategorySizes leaves both the size texts and the chart unchanged.
            CategorySizes sizes = (CategorySizes) msg.obj;
            if (sizes != null) {
                // Each text is the category string, a space and the size from
                // Formatter.formatFileSize, which picks the unit from the byte count.
                this.activity.documentText.setText(activity.getString(R.string.docustr)
                        + " " + Formatter.formatFileSize(activity, sizes.getDocumentSize()));
                this.activity.apkText.setText(activity.getString(R.string.apk)
                        + " " + Formatter.formatFileSize(activity, sizes.getApkSize()));
                this.activity.archiveText.setText(activity.getString(R.string.archive)
                        + " " + Formatter.formatFileSize(activity, sizes.getArchiveSize()));
                this.activity.photoText.setText(activity.getString(R.string.photo)
                        + " " + Formatter.formatFileSize(activity, sizes.getPhotoSize()));
                this.activity.musicText.setText(activity.getString(R.string.music)
                        + " " + Formatter.formatFileSize(activity, sizes.getMusicSize()));
                this.activity.videoText.setText(activity.getString(R.string.video)
                        + " " + Formatter.formatFileSize(activity, sizes.getVideoSize()));
                // The chart gets the same six sizes just shown in the texts, in the order
                // document, apk, archive, photo, music, video.
                this.activity.storageBar.setSizes(activity.totalExternalStorage,
                        sizes.getDocumentSize(), sizes.getApkSize(),
                        sizes.getArchiveSize(), sizes.getPhotoSize(),
                        sizes.getMusicSize(), sizes.getVideoSize());
            }
            break;
        }

        case 10:
            // Code 10 only shows the first-initialization toast and changes no views.
            Toast.makeText(activity.getBaseContext(), R.string.the_first_initializing,
                    Toast.LENGTH_SHORT).show();
            break;

        default:
            break;
        }
    }
}
