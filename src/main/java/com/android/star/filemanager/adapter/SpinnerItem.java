/*
 * Wraps one spinner label; toString returns the same text, so views that rely on toString show it
 * too.
 */
package com.android.star.filemanager.adapter;

public final class SpinnerItem {
    private String text;

    public SpinnerItem(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    public final String toString() {
        return text;
    }
}
