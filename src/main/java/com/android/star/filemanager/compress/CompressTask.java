/*
 * A Runnable compress job that can also be stopped through cancel.
 */
package com.android.star.filemanager.compress;

import com.android.star.filemanager.adapter.task.Cancelable;

public interface CompressTask extends Cancelable, Runnable {
}
