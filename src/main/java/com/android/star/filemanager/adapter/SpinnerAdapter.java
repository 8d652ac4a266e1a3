package com.android.star.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.star.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List items;

    public SpinnerAdapter(Context context1) {
        super();
        this.context = context1;
        this.items = new ArrayList();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setItems(List itemsList) {
        this.items = itemsList;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int arg2) {
        return this.items.get(arg2);
    }

    public final long getItemId(int arg2) {
        return (long) arg2;
    }

    public final View getView(int arg6, View arg7, ViewGroup arg8) {
        View v;
        SpinnerViewHolder holder;
        if (arg7 == null) {
            v = this.inflater.inflate(R.layout.spinneritemlayout, null);
            holder = new SpinnerViewHolder(this);
            holder.text = ((TextView) v.findViewById(R.id.spinnerText));
            v.setTag(holder);
        }
        else {
            v = arg7;
            holder = (SpinnerViewHolder) v.getTag();
        }
        SpinnerItem item = (SpinnerItem) this.items.get(arg6);
        if (item != null) {
            holder.text.setText(item.getText());
        }
        return (v);
    }
}
