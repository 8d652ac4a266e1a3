package com.android.star.filemanager.adapter;

import java.util.Comparator;

public final class AppNameComparator implements Comparator {
    private int sortBy = 0;
    private int order = 0;

    public AppNameComparator(int arg1, int arg2) {
        super();
        this.sortBy = arg1;
        this.order = arg2;
    }

    public final int compare(Object o1, Object o2) {
        int ret = 0;

        AppInfo f1 = (AppInfo) o1;
        AppInfo f2 = (AppInfo) o2;
        if (f1 != null && f2 != null && this.sortBy == 0) {
            String s1 = f1.label.toLowerCase();
            String s2 = f2.label.toLowerCase();
            if (this.order == 0) {
                ret = s1.compareTo(s2);
            }
            else {
                ret = s2.compareTo(s1);
            }
        }
        return (ret);
    }
}
