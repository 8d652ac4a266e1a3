/*
 * Lists document files found on the device, lets the user narrow them by format with a spinner,
 * and acts on one or several of them. onCreate fills the spinner and wires the list and spinner
 * listeners back to this activity. It then starts a DocumentScanner on its own worker thread, and
 * the refresh option swaps in a new scanner and thread. The full result sits in the inherited
 * cachedItems, and each filter change rebuilds the adapter's contents from it. The scan is
 * cancelled on refresh, when back leaves the screen, and in onStop.
 */
package com.android.star.filemanager.gui;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;

import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.SpinnerItem;
import com.android.star.filemanager.ui.BaseActivity;
import com.android.star.filemanager.util.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is designed to display all document files and
 * implements to perform the search and display function of file.
 */
public class DocumentActivity extends BaseActivity implements
		OnItemClickListener, OnItemSelectedListener {

	private final String tag = "DocumentActivity";

	/**
	 * A task which one is responsible for searching the document
	 * files in the file system.
	 */
	private DocumentScanner searchTask;

	/**
	 * A thread which is used to running the search task, and it
	 * makes the search task async.
	 */
	private Thread worker;

	int documentCount;

	Handler handler = new DocumentHandler(this);

	@Override
	protected final void reloadFileList() {
		// Reports cachedItems.size(), not the filtered row count, so the number covers every
		// format even while a filter is active; the report is skipped when
		// FileManagerActivity.instance is null.
		if (fileAdapter.getCount() == 0)
			foundText.setVisibility(View.VISIBLE);
		else
			foundText.setVisibility(View.GONE);

		if (FileManagerActivity.instance != null)
			FileManagerActivity.instance.updateDocumentCount(cachedItems.size());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Cut and copy start the multi-file action with codes 1 and 2, the same codes the context
		// menu's cut and copy entries pass for a single file.
		switch (v.getId()) {
		case R.id.cutBarButton:
			startListFileAction(1, true);
			break;
		case R.id.copyBarButton:
			startListFileAction(2, true);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 6 (cut) and 5 (copy) match entries added in onCreateContextMenu, and ids 10 to 14
		// map in order to compress modes 1 to 5; every id still reaches the superclass afterwards.
		switch (item.getItemId()) {
		case 5:
			startSingleFileAction(2, true);
			break;
		case 6:
			startSingleFileAction(1, true);
			break;
		case 10:
			startCompress(1);
			break;
		case 11:
			startCompress(2);
			break;
		case 12:
			startCompress(3);
			break;
		case 13:
			startCompress(4);
			break;
		case 14:
			startCompress(5);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.document);
		// onItemSelected keeps items whose getType() equals the chosen position, so this entry
		// order must match those type codes, with position 0 meaning no filter.
		spinnerItems.add(new SpinnerItem(getString(R.string.all_format)));
		spinnerItems.add(new SpinnerItem(getString(R.string.txt)));
		spinnerItems.add(new SpinnerItem(getString(R.string.doc)));
		spinnerItems.add(new SpinnerItem(getString(R.string.ppt)));
		spinnerItems.add(new SpinnerItem(getString(R.string.xls)));
		spinnerItems.add(new SpinnerItem(getString(R.string.pdf)));
		spinnerItems.add(new SpinnerItem(getString(R.string.htm)));
		spinnerItems.add(new SpinnerItem(getString(R.string.other)));
		selectionAdapter.setItems(spinnerItems);
		fileSpinner.setAdapter(selectionAdapter);
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(this);
		fileSpinner.setOnItemSelectedListener(this);
		searchTask = new DocumentScanner(this);
		worker = new Thread(searchTask);
		worker.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The per-file menu appears only when no paste, multi-select or save bar is showing and a
		// file is selected.
		if (pasteBar.getVisibility() == View.GONE
				&& bottomBar.getVisibility() == View.GONE
				&& saveBar.getVisibility() == View.GONE && selectedFile != null
				&& selectedFile.getFile() != null) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 4, 1, R.string.refresh);
		return super.onCreateOptionsMenu(menu);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectedFile = (FileInfo) fileAdapter.getItem(position);
		if (selectedFile != null && selectedFile.getFile().isFile())
			HandlerUtil.sendMessageObj(messageHandler, 1, selectedFile.getFile());
	}

	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Reselecting the current position does nothing. A non-zero position builds a new list;
		// position 3, for example, keeps only items whose getType() returns 3. Position 0 sorts
		// cachedItems itself and shows it whole.
		if (listMode != position) {
			listMode = position;
			if (listMode != 0) {
				List<FileInfo> tempList = new ArrayList<FileInfo>();
				for (FileInfo f : cachedItems) {
					if (f.getType() == listMode) {
						tempList.add(f);
					}
				}

				Collections.sort(tempList, sortComparator);
				fileAdapter.setItems(tempList);
				fileListView.setAdapter(fileAdapter);
				if (fileAdapter.getCount() == 0) {
					showFoundText();
				} else {
					hideFoundText();
				}
			} else {
				Collections.sort(cachedItems, sortComparator);
				fileAdapter.setItems(cachedItems);
				fileListView.setAdapter(fileAdapter);
				if (fileAdapter.getCount() == 0) {
					showFoundText();
				} else {
					hideFoundText();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the multi-select bar open, back only leaves selection mode: it hides the scroll
			// arrows, clears checks, drops the bottom margin kept for the bar, and consumes the
			// key.
			if (bottomBar.getVisibility() == View.VISIBLE) {
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.GONE);
				fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				fileListView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				return true;
			} else {
				if (searchTask != null) {
					searchTask.cancel();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Id 4 is the refresh entry from onCreateOptionsMenu. The running scan is told to cancel
		// and any visible selection is cleared before a new scanner and thread replace the old
		// ones.
		case 4:
			if (searchTask != null) {
				searchTask.cancel();
			}
			clearSelectionIfVisible();
			searchTask = new DocumentScanner(this);
			worker = new Thread(searchTask);
			worker.start();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (searchTask != null) {
			searchTask.cancel();
		}
	}

}
