package com.android.star.filemanager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ArchiveViewHolder {
    private ArchiveAdapter adapter;

    TextView text;
    ImageView icon;

    ArchiveViewHolder(ArchiveAdapter arg1) {
        this(arg1, ((byte) 0));
    }

    private ArchiveViewHolder(ArchiveAdapter arg1, byte arg2) {
        adapter = arg1;
    }
}
