/*
 * Main-thread handler that applies progress and completion of paste, extract and compress jobs to
 * FilesBrowserActivity's views. Each job has a text-update message carrying a String (1 paste, 5
 * extract, 8 compress). Each also has a finish message that dismisses that job's dialog,
 * re-enables the adapter and clears the list's bottom margin. Paste finishes with 2. Extract and
 * compress each have a success message (3, 6) that refreshes the listing and a failure message (4,
 * 7) that only shows a toast. The dialogs and text views must already exist on the activity before
 * their messages arrive.
 */
package com.android.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.star.filemanager.R;

import java.io.File;

final class FilesBrowserHandler extends Handler {

    private FilesBrowserActivity activity = null;

    FilesBrowserHandler(FilesBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes are grouped by job, not by number: 1 and 2 paste, 5, 3 and 4 extract, 8, 6 and 7
        // compress.
        switch (msg.what) {
        // Update the text view for the paste action
        case 1:
            // msg.obj must be a String here; any other type makes the cast throw on the main
            // thread.
            String text = (String) msg.obj;

            // Update the text
            this.activity.pasteText.setText(text);
            break;

        // Dismiss the paste dialog
        case 2:
            // Get the dialog and hide it
            this.activity.pasteDialog.dismiss();

            // Enable the adapter
            this.activity.fileAdapter.setCheckboxVisible(true);

            // Reset the list margin and hide the paste bar
            this.activity.listLayoutParams.bottomMargin = 0;
            // The changed layout params are applied to the list view, so zeroing the margin takes
            // effect once the bar is hidden.
            activity.fileListView.setLayoutParams(activity.listLayoutParams);
            this.activity.pasteBar.setVisibility(View.GONE);
            // The listing is refreshed at the current path, passing false only when that path is
            // exactly "/"; "/sdcard" passes true.
            if ("/".equals(this.activity.currentPath)) {
                this.activity.refreshList(new File(this.activity.currentPath), false);
            } else {
                this.activity.refreshList(new File(this.activity.currentPath), true);
            }

            // Pop-up the result information
            if (msg.arg1 > 0) {
                // arg1 above zero counts as success; zero or negative falls to the failure toasts.
                Toast.makeText(this.activity.getBaseContext(), R.string.paste_successfully, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The no-permission toast is chosen only when a selected file exists and canWrite
                // returns false for it; a null selection or file gets the generic failure toast.
                if (this.activity.selectedFile != null && this.activity.selectedFile.getFile() != null) {
                    if (!this.activity.selectedFile.getFile().canWrite()) {
                        Toast.makeText(this.activity.getBaseContext(), R.string.paste_failed_no_permission_to_write, Toast.LENGTH_SHORT)
                        .show();
                    } else {
                        Toast.makeText(this.activity.getBaseContext(), R.string.paste_failed, Toast.LENGTH_SHORT)
                        .show();
                    }
                } else {
                    Toast.makeText(this.activity.getBaseContext(), R.string.paste_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;

        // Update the text view for the extract files action
        case 5:
            // Reuses the text variable declared in case 1; switch cases share one scope.
            text = (String) msg.obj;

            // Update the text
            this.activity.extractText.setText(text);
            break;

        // Dismiss the extract files dialog
        case 3:
            // Get the dialog and hide it
            this.activity.extractDialog.dismiss();

            // Hide the save bar
            this.activity.saveBar.setVisibility(View.GONE);

            // Enable the adapter
            this.activity.fileAdapter.setCheckboxVisible(true);

            // Reset the list margin and update the list
            this.activity.listLayoutParams.bottomMargin = 0;
            // Success refreshes the listing so extracted files appear, using the same root test as
            // the paste case.
            activity.fileListView.setLayoutParams(activity.listLayoutParams);
            if ("/".equals(this.activity.currentPath)) {
                this.activity.refreshList(new File(this.activity.currentPath), false);
            } else {
                this.activity.refreshList(new File(this.activity.currentPath), true);
            }
            break;

        // Dismiss the extract files dialog
        case 4:
            // Get the dialog and hide it
            this.activity.extractDialog.dismiss();

            // Hide the save bar
            this.activity.saveBar.setVisibility(View.GONE);

            // Enable the adapter
            this.activity.fileAdapter.setCheckboxVisible(true);

            // Reset the list margin
            this.activity.listLayoutParams.bottomMargin = 0;
            // Failure leaves the listing unrefreshed and only restores the bars and margin.
            activity.fileListView.setLayoutParams(activity.listLayoutParams);

            // Pop-up the result information
            if (msg.arg1 == 1) {
                // arg1 equal to 1 selects the no-permission message; every other value gets the
                // generic extract error.
                Toast.makeText(this.activity.getBaseContext(), R.string.extract_error_no_permission_to_save, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity.getBaseContext(), R.string.extract_error, Toast.LENGTH_SHORT).show();
            }
            break;

        // Update the text view for the compress files action
        case 8:
            // The compress progress text goes to its own view, separate from the paste and extract
            // texts.
            text = (String) msg.obj;

            // Update the text
            this.activity.compressText.setText(text);
            break;

        // Dismiss the compress files dialog
        case 6:
            // Get the dialog and hide it
            this.activity.compressDialog.dismiss();

            // Hide the save bar
            this.activity.saveBar.setVisibility(View.GONE);

            // Enable the adapter
            this.activity.fileAdapter.setCheckboxVisible(true);

            // Reset the list margin and update the list
            this.activity.listLayoutParams.bottomMargin = 0;
            // After a successful compress the listing is reloaded, so the new archive shows up in
            // the current folder.
            activity.fileListView.setLayoutParams(activity.listLayoutParams);
            if ("/".equals(this.activity.currentPath)) {
                this.activity.refreshList(new File(this.activity.currentPath), false);
            } else {
                this.activity.refreshList(new File(this.activity.currentPath), true);
            }
            break;

        // Dismiss the compress files dialog
        case 7:
            // Get the dialog and hide it
            this.activity.compressDialog.dismiss();

            // Hide the save bar
            this.activity.saveBar.setVisibility(View.GONE);

            // Enable the adapter
            this.activity.fileAdapter.setCheckboxVisible(true);

            // Reset the list margin
            this.activity.listLayoutParams.bottomMargin = 0;
            activity.fileListView.setLayoutParams(activity.listLayoutParams);

            // Pop-up the result information
            if (msg.arg1 == 1) {
                // As with extract, only arg1 == 1 means no permission to save.
                Toast.makeText(this.activity.getBaseContext(), R.string.compress_error_no_permission_to_save, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity.getBaseContext(), R.string.compress_error, Toast.LENGTH_SHORT).show();
            }
            break;

        default:
            break;
        }
    }
}
