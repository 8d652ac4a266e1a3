package com.android.star.filemanager.compress;

import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GzipCompressThread implements CompressTask {
  private static final String TAG = "GzipCompressThread";
  private FileInfo fileInfo;
  private boolean cancelled;
  private String outputPath;
  private CompressListener listener;
  private File outputFile;

  public GzipCompressThread(FileInfo f, File of, String output,
      CompressListener listener) {
    this.listener = listener;
    this.fileInfo = f;
    this.outputPath = output;
    this.cancelled = false;
    this.outputFile = of;
  }

  @Override
  public final void cancel() {
    this.cancelled = true;
  }

  @Override
  public final void run() {
    GzipCompressorOutputStream gzip = null;
    File file = null;
    try {
      file = new File(outputPath);
      gzip = new GzipCompressorOutputStream(new FileOutputStream(file));
      byte[] buf = new byte[40 * 1024];
      int len = 0;

      if (listener != null) {
        listener.onFileStart(fileInfo.getFile().getName());
      }
      FileInputStream fs = new FileInputStream(fileInfo.getFile());
      while ((len = fs.read(buf)) != -1) {
        if (cancelled) {
          // Stop without finishing the archive; the output is closed below.
          return;
        }
        gzip.write(buf, 0, len);
      }
      fs.close();
      gzip.finish();
      gzip.flush();

      if (listener != null) {
        listener.onFinished();
      }
    } catch (Exception e) {
      Log.e(TAG, "Exception", e);
      if (file != null && file.exists()) {
        file.delete();
      }
      if (outputFile != null && !outputFile.canWrite()) {
        if (listener != null) {
          listener.onError2(1);
        }
      } else {
        if (listener != null) {
          listener.onError2(0);
        }
      }
    } finally {
      if (gzip != null) {
        try {
          gzip.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (cancelled && listener != null) {
        listener.onFinished();
      }
    }
  }
}
