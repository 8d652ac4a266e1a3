/*
 * Copies or moves a list of files and folders into one destination folder on a worker thread,
 * reporting each created folder and file through a ProgressListener. run() walks the top-level
 * items, skips any folder that would land inside itself, and hands subfolders to copyDirectory and
 * files to copyFile; copyDirectory recurses the same way. All three share the count field and the
 * cancelled flag, which another thread sets through cancel(). When mode equals MOVE, each source
 * is deleted after its copy, and run() ends by reporting the final count.
 */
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
    private FileInfo destination;
    private ArrayList<FileInfo> files;

    /**
     * Number of folders and files reported; it only grows while a listener is set, and any failed
     * copy drops it to Integer.MIN_VALUE, so it stays negative after later successes (MIN_VALUE
     * plus 10 successes is still below zero).
     */
    private int count;

    /**
     * Any value other than MOVE (1) copies and leaves the sources in place.
     */
    private int mode;
    private static final int MOVE = 1;

    private ProgressListener listener;
    /**
     * Volatile so a cancel() from another thread is seen by the copying thread between items and
     * before each file.
     */
    private volatile boolean cancelled;

    public CopyTask(
            Context context,
            FileInfo destination,
            ArrayList<FileInfo> files,
            int mode,
            ProgressListener listener) {
        this.context = context;
        this.destination = destination;
        this.files = files;
        this.mode = mode;
        this.listener = listener;
    }

   
    private void copyDirectory(File item, String parent) {

        if ((item == null) || cancelled) {
            return;
        }

        if (item.isDirectory()) {

            String name = item.getName();

            // Folder of the same name under parent; an existing one is reused and still reported
            // as made.
            File directory = new File(parent + "/" + name);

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

            // listFiles returns null for an unreadable folder, in which case no children are
            // copied.
            File[] children = item.listFiles();

            if (children != null) {

                for (File child : children) {

                    if (cancelled) {
                        return;
                    }

                    if (child == null) {
                        continue;
                    }

                    if (child.isDirectory()) {
                        copyDirectory(child, directory.getAbsolutePath());
                    } else {
                        copyFile(child, new File(directory.getAbsolutePath() + "/" + child.getName()));
                    }
                }
            }

            // File.delete removes a folder only once it is empty, so a moved folder stays if any
            // child was left behind.
            if (this.mode == MOVE) {
                item.delete();
            }

        } else {

            String name = item.getName();

            File target = new File(parent + "/" + name);

            copyFile(item, target);
        }

    }

    private boolean copyFile(File file, File target) {
        if (cancelled) {
            return false;
        }

        try {

            if (file.isDirectory()) {
                target.mkdir();
                return true;
            }

            // An existing target is left untouched and counted as success, but it is neither
            // reported nor deleted from the source in move mode.
            if (target.getAbsoluteFile().exists()) {
                return true;
            }

            try (FileInputStream in = new FileInputStream(file);
                    FileOutputStream out = new FileOutputStream(target)) {

                byte buffer[] = new byte[32768];

                int read;

                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }

        } catch (Exception e) {
            count = Integer.MIN_VALUE; // one file that failed makes the paste report as failed
            return false;
        }

        // The source is deleted only after its bytes are fully written and both streams are
        // closed.
        if (this.mode == MOVE) {
            file.delete();
        }

        if (listener != null) {
            count += 1;
            listener.reportMessage(
                context.getString(R.string.make_file) + target.getAbsolutePath());
        }

        return true;
    }

    @Override
    public final void cancel() {
        // copyFile checks this only before it starts, so a file that is mid-copy is finished
        // before the task stops.
        cancelled = true;
    }

    @Override
    public final void run() {
        if (files != null) {
            if (destination.getFile() != null) {
                for (FileInfo item : files) {

                    if (item == null) {
                        continue;
                    }

                    if (item.getFile() == null) {
                        continue;
                    }

                    // a folder is not pasted into itself or into a folder inside it
                    if ((destination.getFile().getAbsolutePath() + "/").startsWith(item.getFile().getAbsolutePath() + "/")) {
                        // Appending a slash to both paths keeps siblings apart: destination /a/b
                        // gives /a/b/, which starts with /a/ so item /a is skipped, while /ab/
                        // does not start with /a/.
                        continue;
                    }

                    if (item.getFile().isDirectory()) {

                        String name = item.getFile().getName();

                        // The top-level folder is created directly; if it already exists mkdir
                        // fails and the folder is reused without being counted.
                        File directory = new File(destination.getFile().getAbsoluteFile() + "/" + name);

                        if (directory.mkdir()) {
                            if (listener != null) {
                                count += 1;
                                listener.reportMessage(
                                    context.getString(R.string.make_folder) + directory.getAbsolutePath());
                            }

                        }

                        File[] children = item.getFile().listFiles();

                        if (children != null) {

                            // Unlike copyDirectory, this loop does not check cancelled itself;
                            // each helper returns at once after cancel().
                            for (File child : children) {
                                if (child == null) {
                                    continue;
                                }

                                if (child.isDirectory()) {
                                    copyDirectory(child, directory.getAbsolutePath());
                                } else {
                                    copyFile(child,
                                            new File(directory.getAbsolutePath() + "/" + child.getName()));
                                }
                            }
                        }

                        if (this.mode == MOVE) {
                            item.getFile().delete();
                        }

                    } else {
                        String name = item.getFile().getName();
                        File file = new File(destination.getFile().getAbsoluteFile() + "/" + name);
                        copyFile(item.getFile(), file);
                    }

                }
            }

        }
        
        // The count is reported even after cancel(), and is 0 when files or the destination file
        // is null.
        if (listener != null) {
            listener.reportCount(count);
        }
    }

}
