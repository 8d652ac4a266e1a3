/*
 * Caches the text and image views of one archive row so ArchiveAdapter.getView can rebind a
 * recycled row directly.
 */
package com.android.star.filemanager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ArchiveViewHolder {
    private ArchiveAdapter adapter;

    TextView text;
    ImageView icon;

    ArchiveViewHolder(ArchiveAdapter adapter) {
        this(adapter, ((byte) 0));
    }

    private ArchiveViewHolder(ArchiveAdapter adapter, byte unused) {
        this.adapter = adapter;
    }
}
