/*
 * Caches the icon and two text views of one app row so AppAdapter.getView can rebind a recycled
 * row without looking its children up again.
 */
package com.android.star.filemanager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    private AppAdapter adapter;

    ImageView icon;
    TextView name;
    TextView info;

    AppViewHolder(AppAdapter adapter) {
        this(adapter, ((byte) 0));
    }

    private AppViewHolder(AppAdapter adapter, byte unused) {
        this.adapter = adapter;
    }
}
