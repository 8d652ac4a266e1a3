/*
 * Orders AppInfo objects by label, ignoring case through toLowerCase, when sortBy is 0. An order
 * of 0 sorts ascending and any other value reverses it; any other sortBy, or a null element, makes
 * the pair compare equal.
 */
package com.android.star.filemanager.adapter;

import java.util.Comparator;

public final class AppNameComparator implements Comparator {
    private int sortBy = 0;
    private int order = 0;

    public AppNameComparator(int sortBy, int order) {
        this.sortBy = sortBy;
        this.order = order;
    }

    public final int compare(Object o1, Object o2) {
        int ret = 0;

        AppInfo first = (AppInfo) o1;
        AppInfo second = (AppInfo) o2;
        if (first != null && second != null && this.sortBy == 0) {
            String firstName = first.label.toLowerCase();
            String secondName = second.label.toLowerCase();
            if (this.order == 0) {
                ret = firstName.compareTo(secondName);
            }
            else {
                ret = secondName.compareTo(firstName);
            }
        }
        return (ret);
    }
}
