/*
 * Unpacks every entry of a jar (zip-format) archive into the target folder on a worker thread.
 * run() reads entries in order from the stream given by openStream, drops any entry whose path
 * would resolve outside the output folder, creates folders for directory entries, and writes file
 * entries through a 40 KB buffer after making their parent folders. Cancellation is checked once
 * per entry; the listener hears each entry through onFile, then onComplete on success or cancel,
 * or onError with 1 for an unwritable target and 0 otherwise.
 */
package com.android.star.filemanager.archive;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class JarExtractTask implements ArchiveTask {

    private FileInfo source;
    private File target;

    private ExtractListener listener;
    private volatile boolean cancelled;

    private String outputDir;

    public JarExtractTask(FileInfo item, File target, ExtractListener listener) {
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
     * Resolves both paths canonically so .. segments and links are followed: with output /sd/out/,
     * entry ../x becomes /sd/x, which does not start with /sd/out/ and is rejected; the folder
     * itself counts as inside.
     */
    private boolean isInsideOutputDir(String name) throws IOException {
        String base = new File(this.outputDir).getCanonicalPath();
        String path = new File(name).getCanonicalPath();
        if (path.equals(base)) {
            return true;
        }
        // The trailing separator stops /sd/outer from passing as inside /sd/out.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return path.startsWith(base);
    }

    /** The archive stream that this task reads its entries from. */
    ZipArchiveInputStream openStream(InputStream in) {
        return new JarArchiveInputStream(in);
    }

    @Override
    public final void run() {

        ZipArchiveInputStream zis = null;
        FileOutputStream fos = null;

        try {

            byte b[] = new byte[1024 * 40];
            
            if (source.getFile() == null) {
                return;
            }

            zis = openStream(new FileInputStream(source.getFile().getAbsoluteFile()));

            ZipArchiveEntry entry = zis.getNextZipEntry();

            while (entry != null) {

                // Checked only between entries, so a file already being written is finished before
                // the task stops; files already extracted are kept.
                if (cancelled) {
                    return;
                }

                String name = this.outputDir + entry.getName();

                if (!isInsideOutputDir(name)) {
                    entry = zis.getNextZipEntry();
                    continue;
                }

                if (!entry.isDirectory()) {

                    File outFile = new File(name);
                    File parent = outFile.getParentFile();

                    if (listener != null) {
                        // File entries report their parent folder's name, while directory entries
                        // below report their own name.
                        listener.onFile(parent.getName());
                    }

                    parent.mkdirs();

                    outFile = new File(name);

                    fos = new FileOutputStream(outFile);
                    
                    int read = -1;
                    
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes.
                    while ((read = zis.read(b)) != -1) {
                        
                        fos.write(b, 0, read);
                        
                    }

                    fos.close();

                } else {

                    File outFile = new File(name);

                    if (listener != null) {
                        listener.onFile(outFile.getName());
                    }

                    outFile.mkdirs();

                }

                entry = zis.getNextZipEntry();

            }

            if (listener != null) {
                listener.onComplete();
            }

        } catch (Exception e) {

            // An unwritable target is tested first and returned as state 1 without logging; other
            // failures are logged and sent as state 0.
            if (this.target != null) {
                if (!this.target.canWrite()) {
                    if (listener != null) {
                        listener.onError(1);
                    }
                    return;
                }
            }

            Log.e("JarExtractThread", "JarExtractThread", e);

            if (listener != null) {
                listener.onError(0);
            }

        } finally {

            try {
                if (fos != null) {
                    fos.close();
                }
                if (zis != null) {
                    zis.close();
                }
            } catch (Exception e1) {}
            
            if (cancelled) {
                if (listener != null) {
                    listener.onComplete();
                }
            }

        }

    }

}
