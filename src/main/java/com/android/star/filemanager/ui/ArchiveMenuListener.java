/*
 * Builds the compression-format context menu from the activity's compressItems. Zip, jar and tar
 * are always offered and cancel always comes last; gzip and bzip are added only when exactly one
 * regular file is selected and its name does not already end in that format's extension. Item ids
 * 10 to 15 identify the choices for whatever handles the selection.
 */
package com.android.star.filemanager.ui;

import android.view.ContextMenu;
import android.view.View;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;

final class ArchiveMenuListener implements View.OnCreateContextMenuListener {
    private BaseActivity activity;
    ArchiveMenuListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
                              ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(R.string.choose_the_compression_format);
        menu.add(0, 10, 0, R.string.zip_format);
        menu.add(0, 11, 0, R.string.jar_format);
        menu.add(0, 12, 0, R.string.tar_format);
        // single-file formats are offered only for one selected file
        if (!activity.compressItems.isEmpty() && activity.compressItems.size() == 1) {
            FileInfo fileInfo = (FileInfo) activity.compressItems.get(0);
            // Directories and null entries get no single-file formats.
            if (fileInfo != null && fileInfo.getFile() != null && fileInfo.getFile().isFile()) {
                String name = fileInfo.getFile().getName().toLowerCase();
                // The name was lower-cased, so "A.GZ" also hides gzip; "a.tar.bz2" hides bzip but
                // still offers gzip.
                if(!name.endsWith(".gz")){
                    menu.add(0, 14, 0, R.string.gzip_format);
                }
                if(!name.endsWith(".bz") && !name.endsWith(".bz2")){
                    menu.add(0, 13, 0, R.string.bzip_format);
                }
            }
        }
        menu.add(0, 15, 0, R.string.cancel);
    }
}
