/*
 * Fills a spinner with SpinnerItem rows, showing each item's text in one text view reused through
 * a SpinnerViewHolder tag. setItems stores the caller's list without notifying, so a refresh is
 * triggered separately. Only getView is provided, so BaseAdapter's default makes the dropdown use
 * these same row views.
 */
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

    public SpinnerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setItems(List itemsList) {
        this.items = itemsList;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        SpinnerViewHolder holder;
        if (convertView == null) {
            v = this.inflater.inflate(R.layout.spinneritemlayout, null);
            holder = new SpinnerViewHolder(this);
            holder.text = ((TextView) v.findViewById(R.id.spinnerText));
            v.setTag(holder);
        }
        else {
            v = convertView;
            holder = (SpinnerViewHolder) v.getTag();
        }
        // Items are cast to SpinnerItem, so the list must hold only SpinnerItem objects or nulls.
        SpinnerItem item = (SpinnerItem) this.items.get(position);
        if (item != null) {
            holder.text.setText(item.getText());
        }
        return (v);
    }
}
