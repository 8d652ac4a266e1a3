/*
 * Describes one archive row: a label, an icon resource id defaulting to -1 and a selection flag.
 * Equality compares labels only, which is what ArchiveAdapter.containsArchive uses to detect
 * duplicates.
 */
package com.android.star.filemanager.adapter;

public final class ArchiveEntry {
    private String label;
    private int iconResId = -1;
    private boolean selected;

    public ArchiveEntry(String label, int iconResId) {
        this.label = label;
        this.iconResId = iconResId;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final String getLabel() {
        return label;
    }

    public final int getIconResId() {
        return iconResId;
    }

    @Override
    public final boolean equals(Object o) {
        ArchiveEntry e = (ArchiveEntry) o;
        return label.equals(e.label);
    }
}
