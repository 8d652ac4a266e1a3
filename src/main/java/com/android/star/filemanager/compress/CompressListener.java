package com.android.star.filemanager.compress;

public interface CompressListener {
  void onFileStart(String fileName);

  void onFinished();

  void onError2(int type);
}
