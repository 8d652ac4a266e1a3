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
            // A null Spacing skips the update, leaving the previous counts on screen.
            Spacing stats = (Spacing) msg.obj;
            if (stats != null) {
                // Each label is the localized category name followed by the count in parentheses,
                // so 12 documents show as the document string plus " (12)".
                this.activity.documentGridText.setText(activity.getString(R.string.document)
                        + " (" + stats.getLeft() + ")");
                this.activity.musicGridText.setText(activity.getString(R.string.music)
                        + " (" + stats.getPaddingLeft() + ")");
                this.activity.videoGridText.setText(activity.getString(R.string.video)
                        + " (" + stats.getPaddingTop() + ")");
                this.activity.archiveGridText.setText(activity.getString(R.string.archive)
                        + " (" + stats.getRight() + ")");
                this.activity.photoGridText.setText(activity.getString(R.string.photo)
                        + " (" + stats.getBottom() + ")");
                this.activity.apkGridText.setText(activity.getString(R.string.apk)
                        + " (" + stats.getTop() + ")");
                this.activity.appGridText.setText(activity.getString(R.string.application)
                        + " (" + stats.getPaddingRight() + ")");
                this.activity.favoritesGridText.setText(activity.getString(R.string.favorites)
                        + " (" + stats.getPaddingBottom() + ")");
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
            // A null FileStats leaves both the size texts and the chart unchanged.
            FileStats sizes = (FileStats) msg.obj;
            if (sizes != null) {
                // Each text is the category string, a space and the size from
                // Formatter.formatFileSize, which picks the unit from the byte count.
                this.activity.documentText.setText(activity.getString(R.string.docustr)
                        + " " + Formatter.formatFileSize(activity, sizes.getCount()));
                this.activity.apkText.setText(activity.getString(R.string.apk)
                        + " " + Formatter.formatFileSize(activity, sizes.getTotalSize()));
                this.activity.archiveText.setText(activity.getString(R.string.archive)
                        + " " + Formatter.formatFileSize(activity, sizes.getMinSize()));
                this.activity.photoText.setText(activity.getString(R.string.photo)
                        + " " + Formatter.formatFileSize(activity, sizes.getMaxSize()));
                this.activity.musicText.setText(activity.getString(R.string.music)
                        + " " + Formatter.formatFileSize(activity, sizes.getEndTime()));
                this.activity.videoText.setText(activity.getString(R.string.video)
                        + " " + Formatter.formatFileSize(activity, sizes.getStartTime()));
                // The chart gets the same six sizes just shown in the texts, in the order
                // document, apk, archive, photo, music, video.
                this.activity.storageBar.setSizes(activity.totalExternalStorage,
                        sizes.getCount(), sizes.getTotalSize(),
                        sizes.getMinSize(), sizes.getMaxSize(),
                        sizes.getEndTime(), sizes.getStartTime());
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
