/*
 * Screen that lists the files found by a VideoScanner, filters them with a format spinner and
 * offers cut, copy and compress actions through BaseActivity. onCreate fills the spinner and
 * starts a scanner on a new thread. The refresh menu item replaces that scanner with a fresh one,
 * and Back or onStop cancels it. The spinner position is stored in listMode and is also the
 * FileInfo type to filter on. cachedItems holds the unfiltered list that every filter change
 * starts from.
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
import android.widget.Spinner;

import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.SpinnerItem;
import com.android.star.filemanager.ui.BaseActivity;
import com.android.star.filemanager.util.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{

    int count;
    private final String tag = "VideoActivity";
    Handler handler;
    private Thread loaderThread;
    /**
     * Package-visible projection of the row id and the _data column, which in MediaStore holds the
     * file path.
     */
    String columns[] = {
            "_id", "_data"
    };
    private VideoScanner task;

    public VideoActivity()
    {
        // Created in the constructor, before onCreate, so it exists before any scanner thread is
        // started.
        handler = new VideoHandler(this);
    }

    /**
     * Reports cachedItems.size(), the unfiltered total, so an active type filter does not lower
     * the count shown on the main screen.
     */
    @Override
    protected final void reloadFileList()
    {
        if (fileAdapter.getCount() == 0)
        {
            foundText.setVisibility(View.VISIBLE);
        } else
        {
            foundText.setVisibility(View.GONE);
        }
        if (FileManagerActivity.instance != null)
            FileManagerActivity.instance.updateVideoCount(cachedItems.size());
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            // Action code 1 is cut and 2 is copy, the same codes that onContextItemSelected uses
            // for the matching menu items.
            case R.id.cutBarButton:
                startListFileAction(1, true);
                return;

            case R.id.copyBarButton:
                startListFileAction(2, true);
                return;

            default:
                return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Ids 5 and 6 are the copy and cut items added in onCreateContextMenu, and ids 10 to 14
        // map to compress formats 1 to 5. Every case still calls super, so BaseActivity also
        // handles the selection.
        switch (item.getItemId())
        {
            default:
                return super.onContextItemSelected(item);

            case 5:
                startSingleFileAction(2, true);
                return super.onContextItemSelected(item);

            case 6:
                startSingleFileAction(1, true);
                return super.onContextItemSelected(item);

            case 10:
                startCompress(1);
                return super.onContextItemSelected(item);

            case 11:
                startCompress(2);
                return super.onContextItemSelected(item);

            case 12:
                startCompress(3);
                return super.onContextItemSelected(item);

            case 13:
                startCompress(4);
                return super.onContextItemSelected(item);

            case 14:
                startCompress(5);
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.video);
        // Order matters because the spinner position becomes listMode: position 0 shows everything
        // and position n keeps items whose type is n. For example, position 3, the avi entry,
        // keeps type 3.
        spinnerItems.add(new SpinnerItem(getString(R.string.all_format)));
        spinnerItems.add(new SpinnerItem(getString(R.string.mpeg)));
        spinnerItems.add(new SpinnerItem(getString(R.string.video3gp)));
        spinnerItems.add(new SpinnerItem(getString(R.string.avi)));
        spinnerItems.add(new SpinnerItem(getString(R.string.mov)));
        spinnerItems.add(new SpinnerItem(getString(R.string.rmvb)));
        spinnerItems.add(new SpinnerItem(getString(R.string.other)));
        fileSpinner = (Spinner) findViewById(R.id.fileSpinner);
        selectionAdapter.setItems(spinnerItems);
        fileSpinner.setAdapter(selectionAdapter);
        fileListView.setOnItemClickListener(this);
        fileSpinner.setOnItemSelectedListener(this);
        task = new VideoScanner(this);
        // Scanning starts here once; this class restarts it only from the refresh item, not after
        // onStop.
        loaderThread = new Thread(task);
        loaderThread.start();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The menu is built only when none of the three bars is showing and a row with a file has
        // been selected.
        if (pasteBar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE && saveBar.getVisibility() == View.GONE && selectedFile != null && selectedFile.getFile() != null)
        {
            menu.setHeaderTitle(R.string.contextmenu);
            menu.add(0, 4, 0, R.string.delete);
            menu.add(0, 6, 0, R.string.cut);
            menu.add(0, 5, 0, R.string.copy);
            menu.add(0, 7, 0, R.string.send);
            menu.add(0, 1, 0, R.string.collection);
            menu.add(0, 3, 0, R.string.property);
            menu.add(0, 2, 0, R.string.cancel);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, 4, 1, R.string.refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        selectedFile = (FileInfo) fileAdapter.getItem(position);
        // Only regular files are posted, as message 1 carrying the File, to messageHandler;
        // directories do nothing.
        if (selectedFile != null && selectedFile.getFile().isFile())
            HandlerUtil.sendMessageObj(messageHandler, 1, selectedFile.getFile());
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // Reselecting the current position is ignored, so the list is not refiltered.
        if (listMode == position)
            return;
        listMode = position;
        if (listMode != 0)
        {
            // Filtering builds a new list from cachedItems, so the full cached list is never
            // replaced by a filtered one.
            List<FileInfo> list = new ArrayList<FileInfo>();
            for (FileInfo fileInfo : cachedItems)
            {
                if (fileInfo.getType() == listMode)
                    list.add(fileInfo);
            }

            Collections.sort(list, sortComparator);
            fileAdapter.setItems(list);
            fileListView.setAdapter(fileAdapter);
            if (fileAdapter.getCount() == 0)
                showFoundText();
            else
                hideFoundText();
        } else
        {
            // Mode 0 sorts cachedItems itself and gives that same list to the adapter.
            Collections.sort(cachedItems, sortComparator);
            fileAdapter.setItems(cachedItems);
            fileListView.setAdapter(fileAdapter);
            if (fileAdapter.getCount() == 0)
                showFoundText();
            else
                hideFoundText();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back first closes the multi-select bottom bar, clearing the selection and the list's
            // bottom margin, and consumes the key; only a later Back cancels the scan and reaches
            // super.
            if (bottomBar.getVisibility() == View.VISIBLE)
            {
                scrollLeftImage.setVisibility(View.GONE);
                scrollRightImage.setVisibility(View.GONE);
                fileAdapter.deselectAll();
                listLayoutParams.bottomMargin = 0;
                fileListView.setLayoutParams(listLayoutParams);
                bottomBar.setVisibility(View.GONE);
                return true;
            }
            if (task != null)
                task.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                return super.onOptionsItemSelected(item);

            case 4:
                // The old thread is not joined; the new scanner starts right after the cancel
                // call.
                if (task != null)
                    task.cancel();
                clearSelectionIfVisible();
                task = new VideoScanner(this);
                loaderThread = new Thread(task);
                loaderThread.start();
                break;
        }
        // Refresh breaks out of the switch so super still handles the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only cancels the scan; the list keeps whatever was loaded so far.
        if (task != null)
            task.cancel();
    }
}
