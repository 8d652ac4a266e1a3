/*
 * Packs the selected FileInfo items into one uncompressed tar archive at outputPath, on the thread
 * that calls run. Top-level items are added with their parent folder as base, directories are
 * walked recursively, and file contents are copied in 40 KB chunks. Cancelling from another thread
 * stops work between items and makes run delete the output. Either way the stream is closed, and a
 * cancelled run still reports onFinished. Errors delete the output and pass type 1 when outputDir
 * is not writable, otherwise 0.
 */
package com.android.star.filemanager.compress;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public final class TarCompressThread implements CompressTask {

  private static final String TAG = "TarCompressThread";
  private List fileList;
  private volatile boolean cancelled;
  private String outputPath;
  private CompressListener listener;
  private File outputDir;

  public TarCompressThread(List files, File outputDir, String output,
      CompressListener listener) {
    this.fileList = files;
    this.listener = listener;
    this.outputPath = output;
    this.cancelled = false;
    this.outputDir = outputDir;
  }

  /**
   * Returns the path below the parent folder: parent /data/x and file /data/x/dir/f.bin give
   * /data/x/ and dir/f.bin; a directory also gains a trailing slash.
   */
  private static String relativePath(String parentPath, File file) {
    parentPath = parentPath.endsWith(File.separator) ? parentPath
        : parentPath + File.separator;
    String path = file.getAbsolutePath();
    path = file.isDirectory() ? path + "/" : path;
    int index = path.indexOf(parentPath);
    return path.substring(index + parentPath.length());
  }

  private void addDirectory(String basePath, File dir,
      TarArchiveOutputStream tos) throws IOException {
    if (!cancelled) {
      if (listener != null) {
        listener.onFileStart(dir.getName());
      }

      File[] files = dir.listFiles();
      // An empty or unreadable folder is stored as its own entry; other folders are implied by
      // their files' entry names.
      if (files == null || files.length == 0) {
        String dirOutputName = relativePath(basePath, dir);
        TarArchiveEntry entry = new TarArchiveEntry(dirOutputName);
        tos.putArchiveEntry(entry);
        tos.closeArchiveEntry();
      } else {
        // Re-checks cancelled on every child and passes the same basePath down, so deep files keep
        // names like dir/sub/f.bin.
        for (int i = 0; i < files.length && !cancelled; i++) {
          if (files[i].isFile()) {
            addFile(basePath, files[i], tos);
          } else {
            addDirectory(basePath, files[i], tos);
          }
        }
      }
    }
  }

  private void addFiles(List files,
      TarArchiveOutputStream tos) throws IOException {
    for (FileInfo fileInfo : (List<FileInfo>) files) {
      if (cancelled) {
        break;
      }
      if (fileInfo == null || fileInfo.getFile() == null) {
        continue;
      }
      // Each item's parent path is the base, so the item's own name heads its entries.
      if (fileInfo.getFile().isFile()) {
        addFile(fileInfo.getFile().getParent(), fileInfo.getFile(), tos);
      } else {
        addDirectory(fileInfo.getFile().getParent(), fileInfo.getFile(), tos);
      }
    }
  }

  private void addFile(String parent, File file,
      TarArchiveOutputStream tos) throws IOException {
    if (!cancelled) {
      byte[] buf = new byte[40 * 1024];
      if (file.isFile()) {
        if (listener != null) {
          listener.onFileStart(file.getName());
        }

        try (FileInputStream in = new FileInputStream(file)) {
          String pathInTarFile = relativePath(parent, file);
          TarArchiveEntry entry = new TarArchiveEntry(pathInTarFile);
          // The tar header written by putArchiveEntry carries this size, so the bytes copied below
          // must add up to it.
          entry.setSize(file.length());
          tos.putArchiveEntry(entry);

          int len = 0;

          while ((len = in.read(buf)) != -1) {
            tos.write(buf, 0, len);
          }
          tos.closeArchiveEntry();
        }
      }
    }
  }

  @Override
  public final void cancel() {
    this.cancelled = true;
  }

  @Override
  public final void run() {
    File file = null;
    TarArchiveOutputStream tarTos = null;
    try {
      if (fileList != null) {
        file = new File(outputPath);
        tarTos = new TarArchiveOutputStream(
            new FileOutputStream(file));
        addFiles(fileList, tarTos);
        // Writes the end-of-archive records; this is done even after a cancel, since the partial
        // file is deleted right after.
        tarTos.finish();
        if (cancelled) {
          file.delete();
        } else if (listener != null) {
          listener.onFinished();
        }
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
      if (tarTos != null) {
        try {
          tarTos.close();
        } catch (Exception e) {
        }
      }
      // Closing happens first, so the listener hears onFinished only once the output stream is
      // released.
      if (cancelled && listener != null) {
        listener.onFinished();
      }
    }
  }
}
