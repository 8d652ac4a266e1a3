/*
 * Handles the confirm button of the dialog that names a new archive. It dismisses the dialog,
 * trims the typed name, and rejects it if StringUtil reports it empty. Otherwise it passes the
 * name to startCompress, with a suffix chosen by the activity's operationType.
 */
package com.android.star.filemanager.gui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.android.star.filemanager.R;
import com.android.star.filemanager.util.StringUtil;

final class NewFileNameListener implements DialogInterface.OnClickListener {

    private final EditText nameField;
    private FilesBrowserActivity activity;

    NewFileNameListener(FilesBrowserActivity activity, EditText nameField) {
        this.activity = activity;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Close the dialog
        dialog.dismiss();

        // Get the name
        String fileName = nameField.getText().toString().trim();
        // A rejected name clears the selection and shows a short toast, and no operation starts.
        if (StringUtil.isEmpty(fileName)) {
            // Clear the selection
            activity.clearSelection();

            Toast
                    .makeText(this.activity.getBaseContext(),
                            R.string.file_name_is_empty, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Each operationType fixes one suffix: 1 .zip, 2 .jar, 3 .tar, 4 .bz, 5 .gz. Any other
        // value does nothing after the dialog closes, and the selection is left as it was.
        if (this.activity.operationType == 4) {
            String realName = fileName;
            // The suffix is appended only when missing, and the test is case-sensitive, so
            // "backup" becomes "backup.bz" but "backup.BZ" becomes "backup.BZ.bz".
            if (!fileName.endsWith(".bz")) { //$NON-NLS-1$
                realName += ".bz"; //$NON-NLS-1$
            }
            // startCompress receives the final name, suffix included, never the raw field text.
            activity.startCompress(realName);
        } else if (this.activity.operationType == 2) {
            String realName = fileName;
            if (!fileName.endsWith(".jar")) { //$NON-NLS-1$
                realName += ".jar"; //$NON-NLS-1$
            }
            activity.startCompress(realName);
        }else if (this.activity.operationType == 5) {
            String realName = fileName;
            if (!fileName.endsWith(".gz")) { //$NON-NLS-1$
                realName += ".gz"; //$NON-NLS-1$
            }
            activity.startCompress(realName);
        }else if (this.activity.operationType == 3) {
            String realName = fileName;
            if (!fileName.endsWith(".tar")) { //$NON-NLS-1$
                realName += ".tar"; //$NON-NLS-1$
            }
            activity.startCompress(realName);
        }else if (this.activity.operationType == 1) {
            String realName = fileName;
            if (!fileName.endsWith(".zip")) { //$NON-NLS-1$
                realName += ".zip"; //$NON-NLS-1$
            }
            activity.startCompress(realName);
        }
    }
}
