package com.android.star.filemanager.adapter;

import com.android.star.filemanager.util.StringUtil;

import java.util.Comparator;
import java.util.Date;

public final class FileInfoComparator implements Comparator {
    private int sortBy = 0;
    private int order = 0;

    public FileInfoComparator(int arg1, int arg2) {
        super();
        this.sortBy = arg1;
        this.order = arg2;
    }

    public final int compare(Object fi1, Object fi2) {
        int ret = 0;

        FileInfo f1 = (FileInfo) fi1;
        FileInfo f2 = (FileInfo) fi2;
        if (f1 != null && f2 != null) {
            if (this.sortBy == 0) {
                if (f1.getFile() != null && f2.getFile() != null) {
                    String s1 = f1.getFile().getName();
                    String s2 = f2.getFile().getName();
                    if (!StringUtil.isEmpty(s1)) {
                        s1 = s1.toLowerCase();
                    }
                    if (!StringUtil.isEmpty(s2)) {
                        s2 = s2.toLowerCase();
                    }
                    if (this.order == 0) {
                        ret = s1.compareTo(s2);
                    } else {
                        ret = s2.compareTo(s1);
                    }
                }
            } else if (1 == this.sortBy) {
                if (f1.getFile() != null) {
                    if (f2.getFile() != null) {
                        long l1 = f1.getFile().length();
                        long l2 = f2.getFile().length();
                        if (this.order == 0) {
                            ret = Long.compare(l1, l2);
                        }
                        else {
                            ret = Long.compare(l2, l1);
                        }
                    }
                }
            }
            else if (2 == this.sortBy) {
                if (f1.getFile() != null) {
                    if (f2.getFile() != null) {
                        long d1 = f1.getFile().lastModified();
                        Date date1 = new Date(d1);
                        long d2 = f2.getFile().lastModified();
                        Date date2 = new Date(d2);
                        if (this.order == 0) {
                            ret = date1.compareTo(date2);
                        } else {
                            ret = date2.compareTo(date1);
                        }
                    }
                }
            }
        }
        return (ret);
    }
}
