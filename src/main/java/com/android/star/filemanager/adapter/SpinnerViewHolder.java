/*
 * Caches the text view of one spinner row so SpinnerAdapter.getView skips findViewById when a row
 * is recycled.
 */
package com.android.star.filemanager.adapter;

import android.widget.TextView;

final class SpinnerViewHolder {
    private SpinnerAdapter adapter;
    TextView text;

    SpinnerViewHolder(SpinnerAdapter adapter) {
        this(adapter, ((byte) 0));
    }

    private SpinnerViewHolder(SpinnerAdapter adapter, byte unused) {
        this.adapter = adapter;
    }
}
