/*
 * Turns integer message codes from background tasks into UI work on a BaseActivity, on the thread
 * whose Looper the handler was created on. Code 1 opens a file in a viewer picked by MIME type; 2,
 * 3, 4 and 12 load icons, image thumbnails, APK info and video thumbnails for list positions; 5 to
 * 8 clear selection bars, show a running size, show a name, and finish a delete; 9 to 11 remove an
 * item and refresh the list. Each code relies on its sender putting the expected type in obj, arg1
 * and arg2.
 */
package com.android.star.filemanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.util.MimeTypeRegistry;
import com.android.star.filemanager.util.StringUtil;

import java.io.File;

final class ActivityMessageHandler extends Handler {
    private BaseActivity activity;
    ActivityMessageHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            File file = (File) msg.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                // When the storage root exists but is not writable, an error is shown instead of
                // opening the file.
                if (activity.sdcardDir != null && activity.sdcardDir.exists() && !activity.sdcardDir.canWrite()) {
                    activity.showSdcardError();
                } else {
                    String fileName = file.getAbsolutePath();
                    String extension = MimeTypeRegistry.getExtensionFromUrl(fileName);
                    MimeTypeRegistry registry = MimeTypeRegistry.getInstance();
                    String mimeType = registry.getMimeType(extension);
                    // A file whose extension has no registered MIME type is skipped without
                    // feedback; otherwise the viewer's result returns to the activity under
                    // request code 102.
                    if (!StringUtil.isEmpty(mimeType)) {
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                        activity.startActivityForResult(intent, 102);
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving or launching, such as no installed activity handling
                // the intent, ends in this short toast.
                Toast.makeText(activity.getBaseContext(), R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        }
        case 2:
            // arg1 and arg2 are passed unchanged to loadVisibleIcons.
            BaseActivity.loadVisibleIcons(activity, msg.arg1, msg.arg2);
            break;
        case 3:
            // Positions at or past the adapter count are dropped, since the list may have changed
            // between sending and handling.
            if(msg.arg1 < activity.fileAdapter.getCount()){
                FileInfo currentItem = (FileInfo) activity.fileAdapter.getItem(msg.arg1);
                BaseActivity.loadImageThumbnail(activity, msg.arg1, currentItem);
            }
            break;
        case 4:
            if(msg.arg1 < activity.fileAdapter.getCount()){
                FileInfo currentItem = (FileInfo) activity.fileAdapter.getItem(msg.arg1);
                activity.loadApkInfo(msg.arg1, currentItem);
            }
            break;
        case 5:
            activity.clearSelectionBars();
            break;
        case 6: {
            // obj carries DirSizeTask's running byte total as a Long, formatted here into
            // sizeText.
            long totalSize = (Long) msg.obj;
            activity.sizeText.setText(BaseActivity.formatFileSize(activity, totalSize));
            break;
        }
        case 7: {
            String name = (String) msg.obj;
            activity.deleteText.setText(name);
            break;
        }
        case 8:
            // Ends a delete in order: close the progress dialog, clear the selection, reload the
            // list.
            activity.deleteDialog.dismiss();
            activity.clearSelectionBars();
            activity.reloadFileList();
            break;
        case 9: {
            FileInfo item = (FileInfo) msg.obj;
            if(item == null){
                break;
            } else {
                // Removes the item from the adapter and cachedItems, then rebuilds pendingItems as
                // a copy of cachedItems so both lists match.
                activity.fileAdapter.removeItem(item);
                activity.cachedItems.remove(item);
                activity.pendingItems.clear();
                activity.pendingItems.addAll(activity.cachedItems);
            }
            break;
        }
        case 10:
            // Codes 10 and 11 both refresh the adapter and hide the loading text; 11 also shows
            // foundText.
            activity.fileAdapter.notifyDataSetChanged();
            activity.loadingText.setVisibility(View.GONE);
            break;
        case 11:
            activity.fileAdapter.notifyDataSetChanged();
            activity.loadingText.setVisibility(View.GONE);
            activity.foundText.setVisibility(View.VISIBLE);
            break;
        case 12:
            if(msg.arg1 < activity.fileAdapter.getCount()){
                FileInfo currentItem = (FileInfo) activity.fileAdapter.getItem(msg.arg1);
                BaseActivity.loadVideoThumbnail(activity, msg.arg1, currentItem);
            }
            break;
        default:
            break;
        }
    }
}
