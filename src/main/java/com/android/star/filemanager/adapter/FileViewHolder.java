/*
 * Caches the icon, name, info text and checkbox of one file row; CheckClickListener reads the
 * checkbox through it to learn the state after a tap.
 */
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

    FileViewHolder(FileAdapter adapter) {
        this(adapter, ((byte) 0));
    }

    private FileViewHolder(FileAdapter adapter, byte unused) {
        this.adapter = adapter;
    }
}
