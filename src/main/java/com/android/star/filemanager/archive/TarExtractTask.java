/*
 * Unpacks every entry of a tar archive into the target folder on a worker thread. run() walks the
 * entries in order, skips any whose path would resolve outside the output folder, makes folders
 * for directory entries, and writes file entries through a 40 KB buffer after creating their
 * parent folders. The volatile cancelled flag is checked before each entry; the listener gets
 * onFile per entry, onComplete on success or after cancel, and onError(1) for an unwritable target
 * or onError(0) for other failures.
 */
package com.android.star.filemanager.archive;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public final class TarExtractTask implements ArchiveTask {

    private FileInfo source;
    private File target;

    private ExtractListener listener;
    private volatile boolean cancelled;

    private String outputDir;

    public TarExtractTask(FileInfo item, File target, ExtractListener listener) {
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

    /**
     * Canonical paths resolve .. and links: with output /data/x/, entry a/../../y resolves to
     * /data/y and is skipped, while the output folder itself is accepted.
     */
    private boolean isInsideOutputDir(String name) throws IOException {
        String base = new File(this.outputDir).getCanonicalPath();
        String path = new File(name).getCanonicalPath();
        if (path.equals(base)) {
            return true;
        }
        // Adding the separator keeps a sibling such as /data/xy from matching base /data/x.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return path.startsWith(base);
    }

    @Override
    public final void run() {

        TarArchiveInputStream tis = null;
        FileOutputStream fos = null;

        try {

            byte b[] = new byte[1024 * 40];

            if (source.getFile() == null) {
                return;
            }
            tis = new TarArchiveInputStream(new FileInputStream(source.getFile()));

            TarArchiveEntry entry = tis.getNextTarEntry();

            while (entry != null) {

                if (cancelled) {
                    return;
                }

                String name = this.outputDir + entry.getName();

                // Rejected entries are skipped, not treated as errors, and the loop moves to the
                // next one.
                if (!isInsideOutputDir(name)) {
                    entry = tis.getNextTarEntry();
                    continue;
                }

                if (!entry.isDirectory()) {
                    File outFile = new File(name);
                    File parent = outFile.getParentFile();

                    if (listener != null) {
                        // Reports the folder that will hold the file, not the file name itself.
                        listener.onFile(parent.getName());
                    }

                    parent.mkdirs();

                    outFile = new File(name);

                    fos = new FileOutputStream(outFile);

                    int read = -1;

                    // tis.read returns -1 at the end of the current entry, so each output file
                    // holds only that entry's data.
                    while ((read = tis.read(b)) != -1) {
                        fos.write(b, 0, read);
                    }

                    // Closed per entry so each file is complete before the next one opens; finally
                    // closes only the last stream.
                    fos.close();

                } else {

                    File outFile = new File(name);

                    if (listener != null) {
                        listener.onFile(outFile.getName());
                    }

                    outFile.mkdirs();

                }

                entry = tis.getNextTarEntry();

            }

            if (listener != null) {
                listener.onComplete();
            }

        } catch (Exception e) {
            if (this.target != null) {
                if (!this.target.canWrite()) {
                    if (listener != null) {
                        listener.onError(1);
                    }
                    return;
                }
            }

            Log.e("TarExtractThread", "TarExtractThread", e);

            if (listener != null) {
                listener.onError(0);
            }

        } finally {

            try {
                if (fos != null) {
                    fos.close();
                }
                if (tis != null) {
                    tis.close();
                }
            } catch (Exception e) {
                /*ignore*/
            }

            // A return from inside the loop still reaches here, so a cancelled extraction ends
            // with onComplete and keeps files already written.
            if (cancelled) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }

    }
    
}
