/*
 * Shows audio files gathered by a MusicLoadTask on a background thread, with a spinner that
 * filters them by format. Loaded items end up in cachedItems; onItemSelected builds the visible
 * list from that cache, keeping items whose getPosition equals the chosen spinner index, and sorts
 * it with sortComparator. Refresh cancels the current task and starts a new one, and the back key
 * and onStop cancel it. Each reload toggles the empty-list text and reports the count to
 * FileManagerActivity's static adapter. Cut and copy use action code 1 for cut and 2 for copy.
 */
package com.android.star.filemanager.gui;

import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音频界面
 */
public class MusicActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private final String logTag = "MusicActivity";
	/**
	 * The task that is running now, kept so it can be cancelled; refresh replaces it.
	 */
	private MusicLoadTask loaderTask;
	private Thread loaderThread;
	Handler handler = new MusicHandler(this);
	int count;
	/**
	 * MediaStore column names for id, file path, album and artist; the field is package-private,
	 * so other classes in this package can read it.
	 */
	String[] columns = new String[] { MediaStore.Files.FileColumns._ID,
			MediaStore.Files.FileColumns.DATA, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ARTIST };
	
	/**
	 * foundText appears only for an empty list, and the unfiltered count goes to the music count, guarded
	 * because the static adapter can be null.
	 */
	@Override
	protected final void reloadFileList() {
		if (fileAdapter.getCount() == 0) {
			foundText.setVisibility(View.VISIBLE);
		} else {
			foundText.setVisibility(View.GONE);
		}
		
		if (FileManagerActivity.categoryCounts != null) {
			FileManagerActivity.categoryCounts.setMusicCount(cachedItems
					.size());
		}
	}

	/**
	 * super handles the shared buttons first; cut starts action 1 and copy starts action 2 on the
	 * checked items.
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
	 * Item 5 (copy) maps to code 2 and item 6 (cut) to code 1; items 10 to 14 become compress
	 * modes 1 to 5 (id minus 9). super is still called for every item.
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
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner entries must stay in this order: index 0 is all formats, then mp3 = 1, wav =
		// 2, mid = 3, other = 4. onItemSelected compares these indices with FileInfo.getPosition.
		this.setTitleResource(R.string.music);
		spinnerItems.add(new SpinnerItem(this.getString(R.string.all_format)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.mp3)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.wav)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.mid)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.other)));
		selectionAdapter.setItems(spinnerItems);
		fileSpinner.setAdapter(selectionAdapter);
		// The adapter is attached before the task starts, so results have a list to appear in.
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(this);
		fileSpinner.setOnItemSelectedListener(this);
		loaderTask = new MusicLoadTask(this);
		loaderThread = new Thread(loaderTask);
		loaderThread.start();
	}
	
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// While a paste, selection or save bar is visible, the menu stays empty.
		if (pasteBar.getVisibility() != View.GONE
				|| bottomBar.getVisibility() != View.GONE
				|| saveBar.getVisibility() != View.GONE) {
			return;
		}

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
	 * Records the tapped item for the menus; only a regular file is sent on as message 1 with its
	 * File.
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
	 * Does nothing when the index equals listMode. Index 0 sorts cachedItems in place and shows
	 * that same list. Any other index copies the matching items into a new list, so the cache
	 * keeps everything; choosing wav (2) shows only items whose getPosition is 2. setAdapter is
	 * called again to redraw the list, and the empty text follows the new count.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.listMode != position) {
			this.listMode = position;
			if (this.listMode != 0) {
				List<FileInfo> newItems = new ArrayList<FileInfo>();
				for (FileInfo fileInfo : cachedItems) {
					if (fileInfo.getType() == this.listMode) {
						newItems.add(fileInfo);
					}
				}
				Collections.sort(newItems, sortComparator);
				fileAdapter.setItems(newItems);
				fileListView.setAdapter(fileAdapter);
				if (fileAdapter.getCount() == 0) {
					this.showFoundText();
				} else {
					this.hideFoundText();
				}

			} else {
				Collections.sort(cachedItems, sortComparator);
				fileAdapter.setItems(cachedItems);
				fileListView.setAdapter(fileAdapter);
				if (fileAdapter.getCount() == 0) {
					this.showFoundText();
				} else {
					this.hideFoundText();
				}

			}
		}

	}

	/**
	 * Back with the selection bar showing clears the selection, hides the arrows and the bar,
	 * resets the list margin and consumes the key; otherwise it cancels loading and falls through
	 * to super.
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

	/**
	 * Required by the listener interface; the current filter stays as it is.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// refresh
			case 4:
				if (loaderTask != null) {
					loaderTask.cancel();
				}
				this.clearSelectionIfVisible();
				loaderTask = new MusicLoadTask(this);
				loaderThread = new Thread(loaderTask);
				loaderThread.start();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops background loading when the screen is no longer visible.
	 */
	protected void onStop() {
		super.onStop();
		if (loaderTask != null) {
			loaderTask.cancel();
		}		
	}
	
}
