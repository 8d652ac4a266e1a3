package com.android.star.filemanager.adapter.task;

import android.content.Context;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class CopyTask implements Cancelable, Runnable {

    private Context context;
    private FileInfo source;
    private ArrayList<FileInfo> files;

    private int count;

    private int mode;
    private static final int MOVE = 1;

    private ProgressListener listener;
    private volatile boolean cancelled;

    public CopyTask(
            Context context,
            FileInfo source,
            ArrayList<FileInfo> files,
            int mode,
            ProgressListener listener) {
        this.context = context;
        this.source = source;
        this.files = files;
        this.mode = mode;
        this.listener = listener;
    }

   
    private void copyDirectory(File item, String parent) {

        if ((item == null) || cancelled) {
            return;
        }

        if (item.isDirectory()) {

            String la = item.getName();

            File directory = new File(parent + "/" + la);

            if (directory.exists()) {
                if (listener != null) {
                    count += 1;
                    listener.reportMessage(
                        context.getString(R.string.make_folder) + directory.getAbsolutePath());
                }

            } else {
                if (directory.mkdir()) {
                    if (listener != null) {
                        count += 1;
                        listener.reportMessage(
                            context.getString(R.string.make_folder) + directory.getAbsolutePath());
                    }
                }
            }

            File[] list = item.listFiles();

            if (list != null) {

                for (File temp : list) {

                    if (cancelled) {
                        return;
                    }

                    if (temp == null) {
                        continue;
                    }

                    if (temp.isDirectory()) {
                        copyDirectory(temp, directory.getAbsolutePath());
                    } else {
                        copyFile(temp, new File(directory.getAbsolutePath() + "/" + temp.getName()));
                    }
                }
            }

            if (this.mode == MOVE) {
                item.delete();
            }

        } else {

            String la = item.getName();

            File efile = new File(parent + "/" + la);

            copyFile(item, efile);
        }

    }

    private boolean copyFile(File file, File tofile) {
        if (cancelled) {
            return false;
        }

        try {

            if (file.isDirectory()) {
                tofile.mkdir();
                return true;
            }

            if (tofile.getAbsoluteFile().exists()) {
                return true;
            }

            try (FileInputStream fosfrom = new FileInputStream(file);
                    FileOutputStream fosto = new FileOutputStream(tofile)) {

                byte bt[] = new byte[32768];

                int c;

                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }
            }

        } catch (Exception e) {
            count = Integer.MIN_VALUE; // one file that failed makes the paste report as failed
            return false;
        }

        if (this.mode == MOVE) {
            file.delete();
        }

        if (listener != null) {
            count += 1;
            listener.reportMessage(
                context.getString(R.string.make_file) + tofile.getAbsolutePath());
        }

        return true;
    }

    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        if (files != null) {
            if (source.getFile() != null) {
                for (FileInfo item : files) {

                    if (item == null) {
                        continue;
                    }

                    if (item.getFile() == null) {
                        continue;
                    }

                    // a folder is not pasted into itself or into a folder inside it
                    if ((source.getFile().getAbsolutePath() + "/").startsWith(item.getFile().getAbsolutePath() + "/")) {
                        continue;
                    }

                    if (item.getFile().isDirectory()) {

                        String la = item.getFile().getName();

                        File directory = new File(source.getFile().getAbsoluteFile() + "/" + la);

                        if (directory.mkdir()) {
                            if (listener != null) {
                                count += 1;
                                listener.reportMessage(
                                    context.getString(R.string.make_folder) + directory.getAbsolutePath());
                            }

                        }

                        File[] list = item.getFile().listFiles();

                        if (list != null) {

                            for (File temp : list) {
                                if (temp == null) {
                                    continue;
                                }

                                if (temp.isDirectory()) {
                                    copyDirectory(temp, directory.getAbsolutePath());
                                } else {
                                    copyFile(temp,
                                            new File(directory.getAbsolutePath() + "/" + temp.getName()));
                                }
                            }
                        }

                        if (this.mode == MOVE) {
                            item.getFile().delete();
                        }

                    } else {
                        String la = item.getFile().getName();
                        File file = new File(source.getFile().getAbsoluteFile() + "/" + la);
                        copyFile(item.getFile(), file);
                    }

                }
            }

        }
        
        if (listener != null) {
            listener.reportCount(count);
        }
    }

}
