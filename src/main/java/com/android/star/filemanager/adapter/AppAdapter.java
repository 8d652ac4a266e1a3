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

    public AppAdapter(Context context2) {
        super();
        this.context = context2;
        this.apps = new ArrayList();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void clearApps() {
        if (apps != null) {
            apps.clear();
        }
    }

    public final void setApp(int arg2, AppInfo app) {
        apps.set(arg2, app);
        this.notifyDataSetChanged();
    }

    public final void addApp(AppInfo a) {
        if (apps != null) {
            apps.add(a);
            this.notifyDataSetChanged();
        }
    }

    public final void setApps(List appsList) {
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

    public final Object getItem(int arg2) {
        return this.apps.get(arg2);
    }

    public final long getItemId(int arg2) {
        return (long) arg2;
    }

    public final View getView(int arg6, View arg7, ViewGroup arg8) {
        View v;
        AppViewHolder holder;
        if (arg7 == null) {
            v = this.inflater.inflate(R.layout.applicationitemlayout, null);
            holder = new AppViewHolder(this);
            holder.icon = ((ImageView) v.findViewById(R.id.appIcon));
            holder.name = ((TextView) v.findViewById(R.id.appText));
            holder.info = ((TextView) v.findViewById(R.id.appInfo));
            v.setTag(holder);
        }
        else {
            v = arg7;
            holder = (AppViewHolder) v.getTag();
        }
        AppInfo app = (AppInfo) this.apps.get(arg6);
        if (app != null) {
            holder.name.setText(app.label);
            holder.info.setText(new StringBuilder().append(this.context.getString(R.string.versionstr))
                    .append(app.packageInfo.versionName).toString());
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
