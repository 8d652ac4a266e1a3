/*
 * Callbacks through which compress tasks report each item, completion and errors.
 */
package com.android.star.filemanager.compress;

public interface CompressListener {
  void onFileStart(String fileName);

  void onFinished();

  void onCompressError(int type);
}
