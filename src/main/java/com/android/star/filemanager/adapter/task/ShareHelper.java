package com.android.star.filemanager.adapter.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.util.FileUtil;
import com.android.star.filemanager.util.MimeTypeRegistry;
import com.android.star.filemanager.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareHelper {
    /**
     * Created by the first getInstance call. Later calls return it and ignore their context, so
     * every chooser and toast uses the first context.
     */
    private static ShareHelper instance;
    private Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        return instance;
    }

    public final void shareFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (file != null && file.isDirectory()) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            FileUtil.collectFileUris(file, uris);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("*/*");
        } else {
            String mime = MimeTypeRegistry.getInstance()
                    .getMimeType(MimeTypeRegistry.getExtensionFromUrl(file.getAbsolutePath()));
            if (!StringUtil.isEmpty(mime)) {
                intent.setType(mime);
                intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
    }

    public final void shareFiles(List files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Object f : files) {
            if (f != null) {
                FileInfo fi = (FileInfo) f;
                if (fi.getFile() != null) {
                    if (fi.getFile().isDirectory()) {
                        FileUtil.collectFileUris(fi.getFile(), uris);
                    } else {
                        uris.add(Uri.fromFile(fi.getFile()));
                    }
                }
            }
        }
        // No URIs means a toast and no chooser. This happens, for example, when every selected
        // entry is null or has no File.
        if (uris.isEmpty()) {
            Toast.makeText(context, R.string.please_select_at_least_one, Toast.LENGTH_SHORT).show();
        } else if (uris.size() == 1) {
            Uri uri = uris.get(0);
            shareFile(new File(uri.getPath()));
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
        }
    }
}
