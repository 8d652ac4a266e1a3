/*
 * Main-thread handler that applies the results of background work to CategoriesBrowserActivity's
 * views. Messages update the memory texts (1, 2), redraw the size chart (3, 9), call back into the
 * activity (4, 5) and fill per-category counts (6). Others show or hide the progress view (7, 8)
 * or show a first-run toast (10). Counts and sizes arrive as FileStats or Spacing objects in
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
import com.android.star.filemanager.adapter.FileStats;
import com.android.star.filemanager.adapter.Spacing;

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
            // Total and used come from static methods on the activity, but available comes from an
            // instance method, so the three figures are read separately and need not sum.
            long totalMemory = CategoriesBrowserActivity.getTotalMemory();
            this.activity.totalMemoryText.setText(Formatter.formatFileSize(
                    activity, totalMemory));
            // Reserved memory is added to used memory before formatting, so the used figure
            // includes both.
            long usedMemory = CategoriesBrowserActivity.getUsedMemory()
                    + CategoriesBrowserActivity.getReservedMemory();
            this.activity.usedMemoryText.setText(Formatter.formatFileSize(
                    activity, usedMemory));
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
            this.activity.sizeChart.setSizes(activity.chartContext,
                    activity.documentSize, activity.apkSize,
                    activity.archiveSize, activity.photoSize,
                    activity.musicSize, activity.videoSize);
            break;

        case 4:
            this.activity.updateCategories();
            break;

        case 5:
            this.activity.updateStorage();
            break;

        // Update the file counts of the categories
        case 6: {
            // A null FileStats skips the update, leaving the previous counts on screen.
            FileStats stats = (FileStats) msg.obj;
            if (stats != null) {
                // Each label is the localized category name followed by the count in parentheses,
                // so 12 documents show as the document string plus " (12)".
                this.activity.documentCountText.setText(activity.getString(R.string.document)
                        + " (" + stats.getDocumentCount() + ")");
                this.activity.musicCountText.setText(activity.getString(R.string.music)
                        + " (" + stats.getMusicCount() + ")");
                this.activity.videoCountText.setText(activity.getString(R.string.video)
                        + " (" + stats.getVideoCount() + ")");
                this.activity.archiveCountText.setText(activity.getString(R.string.archive)
                        + " (" + stats.getArchiveCount() + ")");
                this.activity.photoCountText.setText(activity.getString(R.string.photo)
                        + " (" + stats.getPhotoCount() + ")");
                this.activity.apkCountText.setText(activity.getString(R.string.apk)
                        + " (" + stats.getApkCount() + ")");
                this.activity.applicationCountText.setText(activity.getString(R.string.application)
                        + " (" + stats.getApplicationCount() + ")");
                this.activity.favoritesCountText.setText(activity.getString(R.string.favorites)
                        + " (" + stats.getFavoritesCount() + ")");
            }
            break;
        }

        // Hide the progress view
        case 7:
            // Only hides the view; any refresh already posted still runs.
            this.activity.progressView.setVisibility(View.GONE);
            break;

        // Show the progress view and schedule the refresh
        case 8:
            this.activity.progressView.setVisibility(View.VISIBLE);
            // refreshRunnable runs 500 ms later on uiHandler, after the progress view has been
            // made visible.
            this.activity.uiHandler.postDelayed(activity.refreshRunnable, 500L);
            break;

        // Update the sizes of the categories
        case 9: {
            // A null Spacing leaves both the size texts and the chart unchanged.
            Spacing sizes = (Spacing) msg.obj;
            if (sizes != null) {
                // Each text is the category string, a space and the size from
                // Formatter.formatFileSize, which picks the unit from the byte count.
                this.activity.documentSizeText.setText(activity.getString(R.string.docustr)
                        + " " + Formatter.formatFileSize(activity, sizes.getDocumentSize()));
                this.activity.apkSizeText.setText(activity.getString(R.string.apk)
                        + " " + Formatter.formatFileSize(activity, sizes.getApkSize()));
                this.activity.archiveSizeText.setText(activity.getString(R.string.archive)
                        + " " + Formatter.formatFileSize(activity, sizes.getArchiveSize()));
                this.activity.photoSizeText.setText(activity.getString(R.string.photo)
                        + " " + Formatter.formatFileSize(activity, sizes.getPhotoSize()));
                this.activity.musicSizeText.setText(activity.getString(R.string.music)
                        + " " + Formatter.formatFileSize(activity, sizes.getMusicSize()));
                this.activity.videoSizeText.setText(activity.getString(R.string.video)
                        + " " + Formatter.formatFileSize(activity, sizes.getVideoSize()));
                // The chart gets the same six sizes just shown in the texts, in the order
                // document, apk, archive, photo, music, video.
                this.activity.sizeChart.setSizes(activity.chartContext,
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
