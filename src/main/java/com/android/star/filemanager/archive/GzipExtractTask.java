/*
 * Decompresses a single gzip file into the target folder on a worker thread, producing one file
 * named after the source without its last extension. run() copies through a 40 KB buffer, checking
 * the volatile cancelled flag after each read. On cancel or error the partial output is deleted;
 * the listener then gets onComplete on success or cancel, onError(1) if the target is not
 * writable, or onError(0).
 */
package com.android.star.filemanager.archive;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public final class GzipExtractTask implements ArchiveTask {

    private FileInfo source;
    private File target;

    private ExtractListener listener;
    private volatile boolean cancelled;

    /**
     * Absolute target path ending in a separator, ready for the output name to be appended.
     */
    private String outputDir;

    public GzipExtractTask(FileInfo item, File target, ExtractListener listener) {
        this.source = item;
        this.listener = listener;
        this.target = target;
        this.outputDir = this.target.getAbsolutePath();
        if (!this.outputDir.endsWith(File.separator)) {
            this.outputDir = this.outputDir + File.separator;
        }
    }

    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        GzipCompressorInputStream gzis = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            String fileName = source.getFile().getName();
            // For example, backup.tar.gz yields backup.tar; a leading-dot name like .gz has
            // dotIndex 0 and keeps its full name.
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > 0) {
                fileName = fileName.substring(0, dotIndex);
            }

            file = new File(this.outputDir + fileName);

            if (source.getFile() == null) {
                return;
            }

            // Passing true makes Commons Compress read every concatenated gzip member, so
            // multi-member files are fully decompressed rather than stopping after the first.
            gzis = new GzipCompressorInputStream(new FileInputStream(source.getFile().getAbsoluteFile()), true);

            byte b[] = new byte[1024 * 40];

            fos = new FileOutputStream(file);

            while (true) {

                int read = gzis.read(b);

                if (read == -1) {
                    break;
                }

                // The return still runs finally, which closes both streams and, because cancelled
                // is set, calls onComplete.
                if (cancelled) {
                    file.delete();
                    return;
                }

                fos.write(b, 0, read);
            }

            if (listener != null) {
                listener.onComplete();
            }

        } catch (Exception e) {
            Log.e("GZipExtractThread", "GZipExtractThread", e);

            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
            }

            if (this.target != null) {
                // State 1 flags an unwritable target; any other exception falls through to state
                // 0.
                if (!this.target.canWrite()) {
                    if (listener != null) {
                        listener.onError(1);
                    }
                    return;
                }
            }

            if (listener != null) {
                listener.onError(0);
            }

        } finally {

            if (gzis != null) {
                try {
                    gzis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (cancelled) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }
    }

}
