package com.android.star.filemanager.adapter;

import android.view.View;

final class CheckClickListener implements View.OnClickListener {

    private final FileViewHolder holder;
    private final FileInfo info;
    private FileAdapter adapter;

    CheckClickListener(FileAdapter arg2, FileViewHolder arg3, FileInfo arg4) {
        super();
        adapter = arg2;
        this.holder = arg3;
        this.info = arg4;
    }

    public final void onClick(View v) {
        if (this.holder.checkBox.isChecked()) {
            adapter.checkedCount += 1;
        } else {
            adapter.checkedCount -= 1;
        }

        this.info.setChecked(this.holder.checkBox.isChecked());
        if (adapter.selectionListener != null) {
            if (adapter.checkedCount != 0) {
                adapter.selectionListener.setPaused(true);
                return;
            }
            adapter.selectionListener.setPaused(false);
        }
    }
}
