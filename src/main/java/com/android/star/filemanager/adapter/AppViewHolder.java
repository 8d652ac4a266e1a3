package com.android.star.filemanager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    private AppAdapter adapter;

    ImageView icon;
    TextView name;
    TextView info;

    AppViewHolder(AppAdapter arg1) {
        this(arg1, ((byte) 0));
    }

    private AppViewHolder(AppAdapter arg1, byte arg2) {
        adapter = arg1;
    }
}
