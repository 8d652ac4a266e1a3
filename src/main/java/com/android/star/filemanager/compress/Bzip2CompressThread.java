/*
 * Compresses one file into a single bzip2 stream at outputPath, on the thread that calls run; no
 * entry name is stored. Source bytes are read in chunks and written through the stream from
 * openStream. finish then ends the compressed data, and the finally block closes both streams. A
 * cancel from another thread is seen before the next chunk is written; it deletes the partial
 * output and the run still ends with onFinished. Any exception deletes the output and reports
 * error type 1 when outputDir is not writable, otherwise 0.
 */
package com.android.star.filemanager.compress;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Bzip2CompressThread implements CompressTask {
  private static final String TAG = "Bzip2CompressThread";
  private FileInfo fileInfo;
  /**
   * Set by cancel on another thread and polled in the copy loop; volatile makes that write visible
   * to the running thread.
   */
  private volatile boolean cancelled;
  private String outputPath;
  private CompressListener listener;
  private File outputDir;

  public Bzip2CompressThread(FileInfo fileInfo, File outputDir, String output,
      CompressListener listener) {
    this.listener = listener;
    this.fileInfo = fileInfo;
    this.outputPath = output;
    this.cancelled = false;
    this.outputDir = outputDir;
  }

  @Override
  public final void cancel() {
    this.cancelled = true;
  }

  /** The compressing stream that writes the output file. */
  OutputStream openStream(OutputStream out) throws IOException {
    return new BZip2CompressorOutputStream(out);
  }

  /** Ends the compressed data of a stream from openStream, leaving it open. */
  void finish(OutputStream out) throws IOException {
    ((BZip2CompressorOutputStream) out).finish();
  }

  @Override
  public final void run() {
    OutputStream out = null;
    FileInputStream fs = null;
    File file = null;
    try {
      file = new File(outputPath);
      out = openStream(new FileOutputStream(file));
      // 40 * 1024 = 40960 bytes per read; len tells how many of them were filled.
      byte[] buf = new byte[40 * 1024];
      int len = 0;

      if (listener != null) {
        listener.onFileStart(fileInfo.getFile().getName());
      }
      fs = new FileInputStream(fileInfo.getFile());
      while ((len = fs.read(buf)) != -1) {
        if (cancelled) {
          // Stop and drop the unfinished archive; the streams are closed below.
          file.delete();
          return;
        }
        out.write(buf, 0, len);
      }
      fs.close();
      // finish must follow the last write so all buffered data is compressed into the file.
      finish(out);
      out.flush();

      if (listener != null) {
        listener.onFinished();
      }
    } catch (Exception e) {
      Log.e(TAG, "Exception", e);
      if (file != null && file.exists()) {
        file.delete();
      }
      if (outputDir != null && !outputDir.canWrite()) {
        if (listener != null) {
          listener.onCompressError(1);
        }
      } else {
        if (listener != null) {
          listener.onCompressError(0);
        }
      }
    } finally {
      if (out != null) {
        try {
          // Also covers the cancel and failure paths; closing fs again after the normal path has
          // no effect.
          if (fs != null) {
            fs.close();
          }
          out.close();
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
