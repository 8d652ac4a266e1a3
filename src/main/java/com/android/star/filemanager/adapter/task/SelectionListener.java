/*
 * Callback that switches a selection mode on or off with a single boolean.
 */
package com.android.star.filemanager.adapter.task;

public interface SelectionListener {

    void setSelecting(boolean selecting);
}
