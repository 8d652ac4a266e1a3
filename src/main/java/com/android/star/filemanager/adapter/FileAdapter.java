/*
 * Supplies rows for a file list where each FileInfo is a real file or directory, or, with no file
 * and the back-selector icon, a row leading to the parent directory. checkedCount tracks how many
 * rows are checked; selectAll, deselectAll, setItems and each row's CheckClickListener update it,
 * and it switches the SelectionListener between selecting and not selecting. getView binds name,
 * icon, checkbox and an info line whose content depends on whether the entry is a directory and
 * whether it carries type text.
 */
package com.android.star.filemanager.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.task.SelectionListener;
import com.android.star.filemanager.util.DateUtil;
import com.android.star.filemanager.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class FileAdapter extends BaseAdapter {
    /**
     * Package-visible so CheckClickListener can report selection changes through it; it may stay
     * null.
     */
    SelectionListener selectionListener;
    /**
     * Count of checked file rows; CheckClickListener moves it one step per tap, and bulk
     * operations reset or recount it.
     */
    int checkedCount;
    private boolean checkboxVisible = true;
    private LayoutInflater inflater;
    private Context context;
    private List items;

    public FileAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkedCount = 0;
    }

    /**
     * Turns a byte count into a short localized size string through Android's Formatter.
     */
    private String formatSize(long sizeBytes) {
        return Formatter.formatFileSize(context, sizeBytes);
    }

    public final void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public final void setItem(int position, FileInfo f) {
        items.set(position, f);
        this.notifyDataSetChanged();
    }

    public final void addItem(FileInfo f) {
        if (items != null) {
            items.add(f);
            this.notifyDataSetChanged();
        }
    }

    public final void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public final void setItems(List itemsList) {
        // Resets the counter for the incoming list; flags already set on its items are not counted
        // here.
        this.checkedCount = 0;
        this.items = itemsList;
    }

    public final void setCheckboxVisible(boolean visible) {
        this.checkboxVisible = visible;
        this.notifyDataSetChanged();
    }

    public final List getItems() {
        return this.items;
    }

    public final void removeItem(FileInfo f) {
        items.remove(f);
        this.notifyDataSetChanged();
    }

    public final void selectAll() {
        this.checkedCount = 0;
        // Counts only entries with a file, so the parent-directory row is never checked; with
        // three files and a back row, checkedCount ends at 3.
        for (Object item : items) {
            FileInfo fi = (FileInfo) item;
            if (fi != null && fi.getFile() != null) {
                fi.setChecked(true);
                this.checkedCount += 1;
            }
        }
        this.notifyDataSetChanged();
    }

    public final void deselectAll() {
        for (Object item : items) {
            FileInfo fi = (FileInfo) item;
            if (fi != null && fi.getFile() != null) {
                fi.setChecked(false);
            }
        }
        // Set to 0 after the loop because every counted entry has just been unchecked.
        this.checkedCount = 0;
        this.notifyDataSetChanged();
    }

    /**
     * Builds a new list of checked file entries in list order; it is empty, not null, when nothing
     * is checked.
     */
    public final ArrayList getCheckedItems() {
        ArrayList checkedItems = new ArrayList();
        for (Object item : items) {
            FileInfo fi = (FileInfo) item;
            if (fi != null && fi.getFile() != null && fi.isChecked()) {
                checkedItems.add(fi);
            }
        }
        return checkedItems;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.fileitemlayout, null);
            holder = new FileViewHolder(this);
            holder.icon = (ImageView) v.findViewById(R.id.fileIcon);
            holder.name = (TextView) v.findViewById(R.id.fileText);
            holder.info = (TextView) v.findViewById(R.id.fileInfo);
            holder.checkBox = (CheckBox) v.findViewById(R.id.fileCheckbox);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (FileViewHolder) v.getTag();
        }
        FileInfo f = (FileInfo) items.get(position);
        if (f != null) {
            if (f.getFile() != null) {
                if (checkboxVisible) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                if (f.isChecked()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                // A fresh listener is attached on every bind so a recycled checkbox updates the
                // FileInfo now shown, not the one shown before.
                holder.checkBox.setOnClickListener(new CheckClickListener(this, holder, f));
                // A loaded drawable takes priority over the resource id; with neither, the icon
                // view keeps its current image.
                if (f.getIcon() != null) {
                    holder.icon.setImageDrawable(f.getIcon());
                } else if (f.getIconResId() > 0) {
                    holder.icon.setImageResource(f.getIconResId());
                }
                holder.name.setText(f.getFile().getName());
                // Directories show only a modified-time line; files without type text show size
                // then time on two lines, and files with type text show that text then size.
                if (f.getFile().isDirectory()) {
                    holder.info.setText(new StringBuilder().append(context.getString(R.string.timestr))
                            .append(DateUtil.formatDate(f.getFile().lastModified())).toString());
                } else if (StringUtil.isEmpty(f.getTypeInfo())) {


                    holder.info.setText(new StringBuilder().append(context.getString(R.string.sizestr))
                            .append(formatSize(f.getFile().length())).append("\n").append(context.getString(R.string.timestr))
                            .append(DateUtil.formatDate(f.getFile().lastModified())).toString());


                } else {


                    holder.info.setText(new StringBuilder().append(f.getTypeInfo()).append("\n")
                            .append(context.getString(R.string.sizestr)).append(formatSize(f.getFile().length())).toString());


                }
            } else if (f.getFile() == null && f.getIconResId() == R.drawable.icon_back_selector) {
                holder.icon.setImageResource(R.drawable.icon_back_selector);
                holder.name.setText("...");
                holder.info.setText(R.string.back_to_parent_directory);
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return v;
    }
}
