/*
 * Backs a list of ArchiveEntry rows kept in a Vector, showing each entry's label and, when set,
 * its icon resource. addArchive and clearArchives change the data without notifying, so a caller
 * can add many entries and refresh once, while addArchiveAndRefresh notifies at once.
 * containsArchive relies on ArchiveEntry.equals, which matches on label alone.
 */
package com.android.star.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.star.filemanager.R;

import java.util.Vector;

public final class ArchiveAdapter extends BaseAdapter {
    private Context context;
    private Vector archives;
    private LayoutInflater inflater;

    public ArchiveAdapter(Context context) {
        this.context = context;
        this.archives = new Vector();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void clearArchives() {
        this.archives.clear();
    }

    public final void addArchive(ArchiveEntry e) {
        this.archives.add(e);
    }

    public final void addArchiveAndRefresh(ArchiveEntry e) {
        this.archives.add(e);
        this.notifyDataSetChanged();
    }

    /**
     * Two entries with the same label count as the same archive, whatever their icon ids.
     */
    public final boolean containsArchive(ArchiveEntry e) {
        return (this.archives.contains(e));
    }

    public final int getCount() {
        return this.archives.size();
    }

    public final Object getItem(int position) {
        return this.archives.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ArchiveViewHolder holder;
        // Child views are looked up and cached only for a newly inflated row; a recycled row
        // brings its holder in the tag.
        if (convertView == null) {
            v = this.inflater.inflate(R.layout.archiveitemlayout, null);
            holder = new ArchiveViewHolder(this);
            holder.text = ((TextView) v.findViewById(R.id.archiveText));
            holder.icon = ((ImageView) v.findViewById(R.id.archiveImage));
            v.setTag(holder);
        }
        else {
            v = convertView;
            holder = (ArchiveViewHolder) v.getTag();
        }
        ArchiveEntry e = (ArchiveEntry) this.archives.get(position);
        if (e != null) {
            holder.text.setText(e.getLabel());
            // Only positive ids are applied; with the -1 default the row keeps whatever image it
            // already shows.
            if (e.getIconResId() > 0) {
                holder.icon.setImageResource(e.getIconResId());
            }
        }
        return (v);
    }
}
