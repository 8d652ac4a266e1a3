/*
 * Fits gzip into the Bzip2CompressThread flow by overriding two hooks. openStream wraps the output
 * stream, and finish completes the gzip data on that same wrapper.
 */
package com.android.star.filemanager.compress;

import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses one file to gzip as Bzip2CompressThread does to bzip2.
 */
public final class GzipCompressThread extends Bzip2CompressThread {

  public GzipCompressThread(FileInfo fileInfo, File outputDir, String output,
      CompressListener listener) {
    super(fileInfo, outputDir, output, listener);
  }

  @Override
  OutputStream openStream(OutputStream out) throws IOException {
    return new GzipCompressorOutputStream(out);
  }

  /**
   * The cast requires out to be the stream returned by openStream. finish writes the remaining
   * compressed data and trailer without closing the stream beneath it.
   */
  @Override
  void finish(OutputStream out) throws IOException {
    ((GzipCompressorOutputStream) out).finish();
  }
}
