package com.android.star.filemanager.adapter;

import android.widget.TextView;

final class SpinnerViewHolder {
    private SpinnerAdapter adapter;
    TextView text;

    SpinnerViewHolder(SpinnerAdapter arg1) {
        this(arg1, ((byte) 0));
    }

    private SpinnerViewHolder(SpinnerAdapter arg1, byte arg2) {
        adapter = arg1;
    }
}
