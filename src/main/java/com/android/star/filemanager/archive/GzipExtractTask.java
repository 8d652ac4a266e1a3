package com.android.star.filemanager.archive;

import android.util.Log;

import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GzipExtractTask implements ArchiveTask {

    private FileInfo source;
    private File target;

    private ExtractListener listener;
    private volatile boolean cancelled;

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
        a.a.a.a.b.b.a_2 zis = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            String fdname = source.getFile().getName();
            int indext = fdname.lastIndexOf(".");
            if (indext > 0) {
                fdname = fdname.substring(0, indext);
            }

            file = new File(this.outputDir + fdname);

            if (source.getFile() == null) {
                return;
            }

            zis = new a.a.a.a.b.b.a_2(new FileInputStream(source.getFile().getAbsoluteFile()));

            int l = 1024 * 40;

            byte b[] = new byte[l];

            fos = new FileOutputStream(file);

            while (true) {

                int read = zis.read(b);

                if (read == -1) {
                    break;
                }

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

            if (zis != null) {
                try {
                    zis.close();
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
