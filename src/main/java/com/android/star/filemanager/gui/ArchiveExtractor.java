/*
 * Pulls a single entry out of the archive open in ArchiveBrowseActivity into the activity's
 * tempDir, then asks the system to open it. run picks a reader by the suffix of archiveName: .jar,
 * .tar, or .zip and .apk, which share extractZip. Each path scans entries until one's name equals
 * currentPath plus the entry's label. It streams that entry to a temp file named by the label
 * and closes both streams. Only then does it send handler message 4 and start an ACTION_VIEW
 * intent typed by the extension's MIME type, or message 5 if building or starting the intent
 * throws. A read failure sends messages 4 and 3 and opens nothing; after cancel() it stops and
 * opens nothing. Any other suffix does nothing.
 */
package com.android.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.star.filemanager.adapter.ArchiveEntry;
import com.android.star.filemanager.util.HandlerUtil;
import com.android.star.filemanager.util.MimeTypeRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

final class ArchiveExtractor implements Runnable {

    private ArchiveBrowseActivity activity = null;
    private ArchiveEntry entry;
    private volatile boolean cancelled;

    public ArchiveExtractor(ArchiveBrowseActivity activity, ArchiveEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    /**
     * Resolves name under tempDir and returns null when the canonical result lies outside it; a
     * label of "../x" canonicalizes into tempDir's parent and is rejected.
     */
    private File tempFileFor(String name) throws IOException {
        // Canonicalizing "tempDir/." gives tempDir's own canonical path, so symbolic links and
        // relative parts resolve the same way as the candidate file below.
        String base = new File(activity.tempDir, ".").getCanonicalPath();
        // The trailing separator makes the prefix test match whole directory names, so a sibling
        // such as tempDir2/x does not pass as being inside tempDir.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        File file = new File(activity.tempDir, name);
        if (!file.getCanonicalPath().startsWith(base)) {
            return null;
        }
        return file;
    }

    /**
     * Tar variant of the scan, copy and launch sequence.
     */
    private void extractTar() {
        byte[] buffer = new byte[40 * 1024];
        FileOutputStream out = null;
        // The two parts are joined with no separator added, so currentPath "docs/" and label
        // "a.txt" match the entry named "docs/a.txt".
        String filePath = activity.currentPath + entry.getLabel();
        TarArchiveInputStream inputStream = null;
        File tempFile = null;
        try {
            inputStream = new TarArchiveInputStream(new FileInputStream(activity.archiveFile.getAbsoluteFile()));
            TarArchiveEntry tarEntry = null;
            // The loop stops at the first matching entry, so when an archive holds duplicate names
            // only the first is extracted.
            while (!cancelled && (tarEntry = inputStream.getNextTarEntry()) != null) {
                if (filePath.equals(tarEntry.getName())) {
                    tempFile = tempFileFor(entry.getLabel());
                    // A rejected name leaves tempFile null, so nothing is written and no viewer is
                    // launched.
                    if (tempFile == null) {
                        break;
                    }
                    // A copy left by an earlier extraction is removed before a new stream is
                    // opened on the same name.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    Log.e("tempFile", "tempFile=" + tempFile);
                    out = new FileOutputStream(tempFile);
                    int readByte = 0;
                    // Bytes are copied in 40 KB chunks until read reports -1.
                    while (!cancelled && (readByte = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, readByte);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // A partly written copy is not opened; the dialog closes and the error is shown.
            tempFile = null;
            HandlerUtil.sendEmptyMessage(activity.handler, 4);
            HandlerUtil.sendEmptyMessage(activity.handler, 3);
        } finally {
            // Output is closed before the input and before the viewer launch, so the file's
            // contents are fully written when another app opens it.
            try {
                if (out != null) {
                    out.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e1) {
            }
        }

        // Open the extracted file with a matching viewer
        if (!cancelled && tempFile != null && tempFile.exists()) {
            try {
                // Message 4 goes to the activity's handler just before the intent is built, so it
                // is sent even if the launch below fails.
                HandlerUtil.sendEmptyMessage(activity.handler, 4);
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK lets the viewer start as its own task.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MimeTypeRegistry instance = MimeTypeRegistry.getInstance();
                // The type comes from the entry path's extension, so "docs/a.txt" is looked up as
                // "txt" in the registry.
                String extension = MimeTypeRegistry.getExtensionFromUrl(filePath);
                String type = instance.getMimeType(extension);
                myIntent.setDataAndType(Uri.fromFile(tempFile), type);
                activity.startActivityForResult(myIntent, 1);

            } catch (Exception e) {
                // Message 5 is sent only when building or starting the intent throws, for example
                // when no installed app handles the data and type.
                HandlerUtil.sendEmptyMessage(activity.handler, 5);
            }
        }
    }

    /**
     * Same scan, copy and launch sequence as extractTar, using the zip reader and also logging a
     * read failure; .apk archives also come here.
     */
    private void extractZip() {
        byte[] buffer = new byte[40 * 1024];
        FileOutputStream out = null;
        String filePath = activity.currentPath + entry.getLabel();
        ZipArchiveInputStream zipStream = null;
        File tempFile = null;
        try {
            zipStream = new ZipArchiveInputStream(new FileInputStream(activity.archiveFile.getAbsoluteFile()), "GBK", false);
            ZipArchiveEntry zipEntry = null;
            while (!cancelled && (zipEntry = zipStream.getNextZipEntry()) != null) {
                if (filePath.equals(zipEntry.getName())) {
                    tempFile = tempFileFor(entry.getLabel());
                    if (tempFile == null) {
                        break;
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    Log.e("tempFile", "tempFile=" + tempFile);
                    out = new FileOutputStream(tempFile);
                    int readByte = 0;
                    while (!cancelled && (readByte = zipStream.read(buffer)) != -1) {
                        out.write(buffer, 0, readByte);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Exception", "Exception", e);
            tempFile = null;
            HandlerUtil.sendEmptyMessage(activity.handler, 4);
            HandlerUtil.sendEmptyMessage(activity.handler, 3);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (zipStream != null) {
                    zipStream.close();
                }
            } catch (Exception e1) {
            }
        }

        // Open the extracted file with a matching viewer
        if (!cancelled && tempFile != null && tempFile.exists()) {
            try {
                HandlerUtil.sendEmptyMessage(activity.handler, 4);
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MimeTypeRegistry instance = MimeTypeRegistry.getInstance();
                String extension = MimeTypeRegistry.getExtensionFromUrl(filePath);
                String type = instance.getMimeType(extension);
                myIntent.setDataAndType(Uri.fromFile(tempFile), type);
                activity.startActivityForResult(myIntent, 1);
            } catch (Exception e) {
                HandlerUtil.sendEmptyMessage(activity.handler, 5);
            }
        }
    }

    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * Dispatches on archiveName's suffix, which is case-sensitive, so "A.ZIP" matches no branch
     * and nothing is extracted.
     */
    @Override
    public final void run() {
        if (activity.archiveName.endsWith(".jar")) {
            byte[] buffer = new byte[40 * 1024];
            FileOutputStream out = null;
            // The .jar branch uses its own reader but keeps the same entry match, temp-file check
            // and launch steps as the two extractor methods.
            String filePath = activity.currentPath + entry.getLabel();
            JarArchiveInputStream inputStream = null;
            File tempFile = null;
            try {
                inputStream = new JarArchiveInputStream(new FileInputStream(activity.archiveFile.getAbsoluteFile()));
                JarArchiveEntry jarEntry = null;
                while (!cancelled && (jarEntry = inputStream.getNextJarEntry()) != null) {
                    if (filePath.equals(jarEntry.getName())) {
                        tempFile = tempFileFor(entry.getLabel());
                        if (tempFile == null) {
                            break;
                        }
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        Log.e("tempFile", "tempFile=" + tempFile);
                        out = new FileOutputStream(tempFile);
                        int readByte = 0;
                        while (!cancelled && (readByte = inputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, readByte);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                tempFile = null;
                HandlerUtil.sendEmptyMessage(activity.handler, 4);
                HandlerUtil.sendEmptyMessage(activity.handler, 3);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e1) {
                }
            }

            // Open the extracted file with a matching viewer
            if (!cancelled && tempFile != null && tempFile.exists()) {
                try {
                    HandlerUtil.sendEmptyMessage(activity.handler, 4);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MimeTypeRegistry instance = MimeTypeRegistry.getInstance();
                    String extension = MimeTypeRegistry.getExtensionFromUrl(filePath);
                    String type = instance.getMimeType(extension);
                    myIntent.setDataAndType(Uri.fromFile(tempFile), type);
                    activity.startActivityForResult(myIntent, 1);
                } catch (Exception e) {
                    HandlerUtil.sendEmptyMessage(activity.handler, 5);
                }
            }
        } else if (activity.archiveName.endsWith(".tar")) {
            extractTar();
        } else if (activity.archiveName.endsWith(".zip")) {
            extractZip();
        } else if (activity.archiveName.endsWith(".apk")) {
            extractZip();
        }
    }
}
