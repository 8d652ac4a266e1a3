/*
 * Feeds a list view with installed-app rows held in a plain list of AppInfo objects. Callers fill
 * it through addApp, setApp or setApps, and getView binds each row's label, version line and icon,
 * reusing row views through an AppViewHolder kept as the view's tag. addApp, setApp and removeApp
 * refresh the view themselves, while clearApps and setApps only change the data, so the caller
 * triggers the refresh after those.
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

import java.util.ArrayList;
import java.util.List;

public final class AppAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List apps;

    public AppAdapter(Context context) {
        this.context = context;
        // Starts empty, so getCount returns 0 before any app is added.
        this.apps = new ArrayList();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void clearApps() {
        if (apps != null) {
            apps.clear();
        }
    }

    public final void setApp(int position, AppInfo app) {
        apps.set(position, app);
        this.notifyDataSetChanged();
    }

    public final void addApp(AppInfo app) {
        if (apps != null) {
            apps.add(app);
            this.notifyDataSetChanged();
        }
    }

    public final void setApps(List appsList) {
        // Stores the given list reference, so later changes the caller makes to that list appear
        // here; a null list makes getCount throw on its next call.
        this.apps = appsList;
    }

    public final List getApps() {
        return this.apps;
    }

    public final void removeApp(AppInfo app) {
        apps.remove(app);
        this.notifyDataSetChanged();
    }

    public final int getCount() {
        return this.apps.size();
    }

    public final Object getItem(int position) {
        return this.apps.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        AppViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its children are cached in a holder; recycled rows reuse that holder and skip
        // findViewById.
        if (convertView == null) {
            v = this.inflater.inflate(R.layout.applicationitemlayout, null);
            holder = new AppViewHolder(this);
            holder.icon = ((ImageView) v.findViewById(R.id.appIcon));
            holder.name = ((TextView) v.findViewById(R.id.appText));
            holder.info = ((TextView) v.findViewById(R.id.appInfo));
            v.setTag(holder);
        }
        else {
            v = convertView;
            holder = (AppViewHolder) v.getTag();
        }
        AppInfo app = (AppInfo) this.apps.get(position);
        if (app != null) {
            holder.name.setText(app.label);
            // The info line is the versionstr resource text with packageInfo.versionName appended
            // after it.
            holder.info.setText(new StringBuilder().append(this.context.getString(R.string.versionstr))
                    .append(app.packageInfo.versionName).toString());
            // Falls back to the icon_apk drawable when no icon was loaded, so a recycled row
            // always gets an image set for its new app.
            if (app.icon != null) {
                holder.icon.setImageDrawable(app.icon);
            }
            else {
                holder.icon.setImageResource(R.drawable.icon_apk);
            }
        }
        return (v);
    }
}
