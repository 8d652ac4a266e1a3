/*
 * Lists the files gathered by an InstallPackageScanner that runs on its own thread, inside the
 * shared browsing screen that BaseActivity provides. onCreate starts the first scan, the refresh
 * menu item cancels it and starts a new one, and the back key and onStop cancel the running scan.
 * Each reload shows or hides the empty-list text and pushes the item count to the static adapter
 * on FileManagerActivity. Cut and copy, from the selection bar or the context menu, go to
 * BaseActivity's start helpers with action code 1 for cut and 2 for copy.
 */
package com.android.star.filemanager.gui;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.SpinnerItem;
import com.android.star.filemanager.ui.BaseActivity;
import com.android.star.filemanager.util.HandlerUtil;

/**
 * 安装包界面
 */
public class InstallPackageActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private final String logTag = "InstallPackageActivity";
    /**
     * The scanner that is running now; it is kept so that refresh, back and onStop can cancel it,
     * and refresh replaces it.
     */
    private InstallPackageScanner loaderTask;
    private Thread loaderThread;
    /**
     * Created once for each activity instance and bound to this activity.
     */
    Handler handler = new InstallPackageHandler(this);
    int count;

    /**
     * Shows foundText only when the adapter has no items, then reports the same count to
     * FileManagerActivity's static adapter; that call is guarded because the static field can be
     * null.
     */
    @Override
    protected final void reloadFileList() {
        if (fileAdapter.getCount() == 0) {
            foundText.setVisibility(View.VISIBLE);
        } else {
            foundText.setVisibility(View.GONE);
        }
        if (FileManagerActivity.categoryCounts != null) {
            FileManagerActivity.categoryCounts.setApkCount(fileAdapter.getCount());
        }
    }

    /**
     * super runs first so the bar buttons shared with other screens are handled, then cut and copy
     * start a multi-file action: code 1 means cut and 2 means copy, the same codes the single-file
     * path uses.
     */
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cutBarButton:
                this.startListFileAction(1, true);
                break;
            case R.id.copyBarButton:
                this.startListFileAction(2, true);
                break;
        }
    }

    /**
     * Menu ids and action codes differ: item 5 (copy) maps to code 2 and item 6 (cut) to code 1.
     * Items 10 to 14 map to compress modes 1 to 5, the id minus 9, so 12 gives mode 3. super runs
     * for every item, including the ones handled here.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // copy
            case 5:
                this.startSingleFileAction(2, true);
                break;
            // cut
            case 6:
                this.startSingleFileAction(1, true);
                break;
            case 10:
                this.startCompress(1);
                break;
            case 11:
                this.startCompress(2);
                break;
            case 12:
                this.startCompress(3);
                break;
            case 13:
                this.startCompress(4);
                break;
            case 14:
                this.startCompress(5);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The spinner has only the single "all" entry and no selection listener, so this screen never
     * filters. The scan starts last, after the spinner and the click listener are set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitleResource(R.string.apk);
        spinnerItems.add(new SpinnerItem(this.getString(R.string.all)));
        selectionAdapter.setItems(spinnerItems);
        fileSpinner.setAdapter(selectionAdapter);
        fileListView.setOnItemClickListener(this);
        loaderTask = new InstallPackageScanner(this);
        loaderThread = new Thread(loaderTask);
        loaderThread.start();
    }

    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // While the paste, selection or save bar is showing, no file actions are offered.
        if (pasteBar.getVisibility() != View.GONE
                || bottomBar.getVisibility() != View.GONE
                || saveBar.getVisibility() != View.GONE) {
            return;
        }

        // Only an item that has a file gets the menu; the ids added here must match the cases in
        // onContextItemSelected and in the base class.
        if (selectedFile != null && selectedFile.getFile() != null) {
            menu.setHeaderTitle(R.string.contextmenu);
            menu.add(0, 4, 0, R.string.delete);
            menu.add(0, 6, 0, R.string.cut);
            menu.add(0, 5, 0, R.string.copy);
            menu.add(0, 7, 0, R.string.send);
            menu.add(0, 1, 0, R.string.collection);
            menu.add(0, 3, 0, R.string.property);
            menu.add(0, 2, 0, R.string.cancel);
            return;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 4, 1, R.string.refresh);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves the tapped item as selectedFile, so the context menu and the single-file actions work
     * on it; only regular files, not directories, are posted as message 1 carrying the File.
     */
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        this.selectedFile = (FileInfo) fileAdapter.getItem(position);
        if (this.selectedFile != null && this.selectedFile.getFile().isFile()) {
            HandlerUtil.sendMessageObj(this.messageHandler,
                    1, selectedFile.getFile());
        }
    }

    /**
     * Back while the selection bar is showing leaves selection mode: it hides the scroll arrows,
     * clears the checks, resets the list's bottom margin to 0, hides the bar and consumes the key.
     * Any other back press asks the scan to stop and lets super handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                this.scrollLeftImage.setVisibility(View.GONE);
                this.scrollRightImage.setVisibility(View.GONE);
                this.fileAdapter.deselectAll();
                listLayoutParams.bottomMargin = 0;
                fileListView.setLayoutParams(listLayoutParams);
                this.bottomBar.setVisibility(View.GONE);
                return true;
            } else if (loaderTask != null) {
                loaderTask.cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // refresh
            case 4:
                // The old scan is told to cancel before it is replaced; its thread is not joined,
                // so it can still be finishing while the new one starts.
                if (loaderTask != null) {
                    loaderTask.cancel();
                }
                this.clearSelectionIfVisible();
                loaderTask = new InstallPackageScanner(this);
                loaderThread = new Thread(loaderTask);
                loaderThread.start();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen stops the background scan.
     */
    protected void onStop() {
        super.onStop();
        if (loaderTask != null) {
            loaderTask.cancel();
        }
    }
}
