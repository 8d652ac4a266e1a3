/*
 * Lets a running task be asked to stop early.
 */
package com.android.star.filemanager.adapter.task;

public interface Cancelable {

    void cancel();
}
