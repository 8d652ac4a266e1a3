package com.android.star.filemanager.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {

    private FileAdapter adapter;

    ImageView icon;
    TextView name;
    TextView info;
    CheckBox checkBox;

    FileViewHolder(FileAdapter arg1) {
        this(arg1, ((byte) 0));
    }

    private FileViewHolder(FileAdapter arg1, byte arg2) {
        adapter = arg1;
    }
}
