/*
 * Packs the selected FileInfo items into one JAR archive at outputPath, on the thread that calls
 * run. Each top-level item is added with its own parent folder as base, so entry names begin with
 * the item's name. addDirectory recurses with that same base, and addFile copies contents in 40 KB
 * chunks. The volatile cancelled flag is checked between items but not during a single file copy,
 * and a cancelled run deletes the output. Failures delete the output and report error type 1 for
 * an unwritable outputDir, else 0.
 */
package com.android.star.filemanager.compress;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveOutputStream;

public final class JarCompressThread implements CompressTask {

  private static final String TAG = "JarCompressThread";
  private List fileList;
  private volatile boolean cancelled;
  private String outputPath;
  private CompressListener listener;
  private File outputDir;

  public JarCompressThread(List files, File outputDir, String output,
      CompressListener listener) {
    this.fileList = files;
    this.listener = listener;
    this.outputPath = output;
    this.outputDir = outputDir;
    cancelled = false;
  }

  /**
   * 根据文件的相对路径获取文件在Zip文件中的路径
   */
  private static String relativePath(String parentPath, File file) {
    // Strips the parent prefix: with parent /sdcard and file /sdcard/docs/a.txt, parentPath
    // becomes /sdcard/ and the result is docs/a.txt.
    parentPath = parentPath.endsWith(File.separator) ? parentPath
        : parentPath + File.separator;
    String path = file.getAbsolutePath();
    // The trailing slash marks a directory entry, so an empty /sdcard/docs/empty becomes
    // docs/empty/.
    path = file.isDirectory() ? path + "/" : path;
    int index = path.indexOf(parentPath);
    return path.substring(index + parentPath.length());
  }

  private void addDirectory(String basePath, File dir,
                            JarArchiveOutputStream jos) throws IOException {
    if (!cancelled) {
      if (listener != null) {
        listener.onFileStart(dir.getName());
      }

      File[] files = dir.listFiles();
      // Only empty or unlistable folders get an entry of their own; a non-empty folder appears
      // only through the paths of the files under it.
      if (files == null || files.length == 0) {
        String dirOutputName = relativePath(basePath, dir);
        JarArchiveEntry entry = new JarArchiveEntry(dirOutputName);
        jos.putArchiveEntry(entry);
        jos.closeArchiveEntry();
      } else {
        // basePath stays the top-level item's parent through the recursion, so nested files keep
        // their full path below it, as in docs/sub/b.txt.
        for (int i = 0; i < files.length && !cancelled; i++) {
          if (files[i].isFile()) {
            addFile(basePath, files[i], jos);
          } else {
            addDirectory(basePath, files[i], jos);
          }
        }
      }
    }
  }

  private void addFiles(List files, JarArchiveOutputStream jos)
      throws IOException {
    for (FileInfo fileInfo : (List<FileInfo>) files) {
      if (cancelled) {
        break;
      }
      // The raw list is cast to FileInfo; null items and items without a file are skipped.
      if (fileInfo == null || fileInfo.getFile() == null) {
        continue;
      }
      if (fileInfo.getFile().isFile()) {
        addFile(fileInfo.getFile().getParent(), fileInfo.getFile(), jos);
      } else {
        addDirectory(fileInfo.getFile().getParent(), fileInfo.getFile(), jos);
      }
    }
  }

  private void addFile(String parent, File file,
      JarArchiveOutputStream jos) throws IOException {
    if (!cancelled) {
      byte[] buf = new byte[40 * 1024];

      if (file.isFile()) {
        if (listener != null) {
          listener.onFileStart(file.getName());
        }

        // try-with-resources closes the source file even when a write fails; each entry is closed
        // before the next one is opened.
        try (FileInputStream in = new FileInputStream(file)) {
          String pathInJarFile = relativePath(parent, file);
          JarArchiveEntry entry = new JarArchiveEntry(pathInJarFile);
          entry.setSize(file.length());
          jos.putArchiveEntry(entry);
          int len = 0;

          while ((len = in.read(buf)) != -1) {
            jos.write(buf, 0, len);
          }
          jos.closeArchiveEntry();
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
    JarArchiveOutputStream jos = null;
    try {
      if (fileList != null) {
        file = new File(outputPath);
        jos = new JarArchiveOutputStream(new FileOutputStream(file));
        addFiles(fileList, jos);
        // finish writes the archive's closing central directory; it runs after a cancel too, and
        // the cancelled output is then deleted.
        jos.finish();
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
      if (jos != null) {
        try {
          jos.close();
        } catch (Exception e) {
        }
      }
      if (cancelled && listener != null) {
        listener.onFinished();
      }
    }
  }
}
