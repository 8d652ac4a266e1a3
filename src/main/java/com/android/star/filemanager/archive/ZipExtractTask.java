package com.android.star.filemanager.archive;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Extracts a zip (or apk) archive as JarExtractTask does, reading entry names as GBK like the archive browser.
 */
public final class ZipExtractTask extends JarExtractTask {

    public ZipExtractTask(FileInfo item, File target, ExtractListener listener) {
        super(item, target, listener);
    }

    @Override
    ZipArchiveInputStream openStream(InputStream in) {
        return new ZipArchiveInputStream(in, "GBK", false);
    }
}
