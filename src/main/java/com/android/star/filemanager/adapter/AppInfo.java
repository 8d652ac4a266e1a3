/*
 * Holds one installed app's display label, its PackageInfo and an icon that stays null until
 * assigned.
 */
package com.android.star.filemanager.adapter;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public final class AppInfo {
    public String label;
    public PackageInfo packageInfo;
    public Drawable icon;

    public AppInfo(String label, PackageInfo packageInfo) {
        this.label = label;
        this.packageInfo = packageInfo;
    }
}
