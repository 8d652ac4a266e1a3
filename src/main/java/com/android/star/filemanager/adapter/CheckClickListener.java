/*
 * Handles a tap on a file row's checkbox by copying the box's new state into the FileInfo and
 * moving the adapter's checkedCount by one. It then tells the selection listener, if set, whether
 * any item remains checked.
 */
package com.android.star.filemanager.adapter;

import android.view.View;

final class CheckClickListener implements View.OnClickListener {

    private final FileViewHolder holder;
    private final FileInfo info;
    private FileAdapter adapter;

    CheckClickListener(FileAdapter adapter, FileViewHolder holder, FileInfo info) {
        this.adapter = adapter;
        this.holder = holder;
        this.info = info;
    }

    public final void onClick(View v) {
        // Reads the state after the tap has toggled it, so a newly checked box adds one and a
        // newly cleared box subtracts one.
        if (this.holder.checkBox.isChecked()) {
            adapter.checkedCount += 1;
        } else {
            adapter.checkedCount -= 1;
        }

        this.info.setChecked(this.holder.checkBox.isChecked());
        if (adapter.selectionListener != null) {
            if (adapter.checkedCount != 0) {
                adapter.selectionListener.setSelecting(true);
                return;
            }
            adapter.selectionListener.setSelecting(false);
        }
    }
}
