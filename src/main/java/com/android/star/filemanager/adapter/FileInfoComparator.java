/*
 * Orders FileInfo entries for sorting, with sortBy choosing the key: 0 for lower-cased file name,
 * 1 for file length and 2 for last-modified time. An order of 0 sorts ascending and any other
 * value descending. A null entry, an entry with no file such as the parent-directory row, or any
 * other sortBy makes the pair compare equal.
 */
package com.android.star.filemanager.adapter;

import com.android.star.filemanager.util.StringUtil;

import java.util.Comparator;
import java.util.Date;

public final class FileInfoComparator implements Comparator {
    private int sortBy = 0;
    private int order = 0;

    public FileInfoComparator(int sortBy, int order) {
        this.sortBy = sortBy;
        this.order = order;
    }

    public final int compare(Object o1, Object o2) {
        int ret = 0;

        FileInfo first = (FileInfo) o1;
        FileInfo second = (FileInfo) o2;
        if (first != null && second != null) {
            if (this.sortBy == 0) {
                if (first.getFile() != null && second.getFile() != null) {
                    String firstName = first.getFile().getName();
                    String secondName = second.getFile().getName();
                    // Lower-casing makes name order case-insensitive, so in ascending order
                    // "A.txt" sorts before "b.txt".
                    if (!StringUtil.isEmpty(firstName)) {
                        firstName = firstName.toLowerCase();
                    }
                    if (!StringUtil.isEmpty(secondName)) {
                        secondName = secondName.toLowerCase();
                    }
                    if (this.order == 0) {
                        ret = firstName.compareTo(secondName);
                    } else {
                        ret = secondName.compareTo(firstName);
                    }
                }
            } else if (1 == this.sortBy) {
                if (first.getFile() != null) {
                    if (second.getFile() != null) {
                        long firstLength = first.getFile().length();
                        long secondLength = second.getFile().length();
                        if (this.order == 0) {
                            // Long.compare avoids the overflow a subtraction of lengths could hit;
                            // for lengths 100 and 250, ascending order gives a negative result and
                            // puts the 100-byte file first.
                            ret = Long.compare(firstLength, secondLength);
                        }
                        else {
                            ret = Long.compare(secondLength, firstLength);
                        }
                    }
                }
            }
            else if (2 == this.sortBy) {
                if (first.getFile() != null) {
                    if (second.getFile() != null) {
                        long firstModified = first.getFile().lastModified();
                        // Comparing the two Date objects gives the same result as comparing their
                        // millisecond values directly.
                        Date firstDate = new Date(firstModified);
                        long secondModified = second.getFile().lastModified();
                        Date secondDate = new Date(secondModified);
                        if (this.order == 0) {
                            ret = firstDate.compareTo(secondDate);
                        } else {
                            ret = secondDate.compareTo(firstDate);
                        }
                    }
                }
            }
        }
        return (ret);
    }
}
