/*
 * Shows image files gathered by a PhotoScanner on a background thread, with a spinner that filters
 * them by format. Results sit in cachedItems, and onItemSelected shows either all of them or only
 * those whose getPosition equals the chosen spinner index, sorted with sortComparator. The refresh
 * menu item replaces the scanner, and the back key and onStop cancel it. After each reload the
 * empty-list text is toggled and the count goes to FileManagerActivity's static adapter. Cut and
 * copy pass action code 1 for cut and 2 for copy to BaseActivity's helpers.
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
 * 图片界面
 */
public class PhotoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	int count;
	/**
	 * The scanner that is running now, kept so it can be cancelled; refresh replaces it.
	 */
	private PhotoScanner loaderTask;
	private Thread loaderThread;
	/**
	 * MediaStore column names for id and file path; the field is package-private, so classes in
	 * this package can read it.
	 */
	String[] columns = new String[] { MediaStore.Files.FileColumns._ID,
			MediaStore.Files.FileColumns.DATA };
	Handler handler = new PhotoHandler(this);
	
	/**
	 * Empty text only for zero items; the unfiltered count is passed to the photo count only when the static
	 * adapter exists.
	 */
	@Override
	protected final void reloadFileList() {
		if (fileAdapter.getCount() == 0) {
			foundText.setVisibility(View.VISIBLE);
		} else {
			foundText.setVisibility(View.GONE);
		}
		if (FileManagerActivity.categoryCounts != null) {
			FileManagerActivity.categoryCounts.setPhotoCount(cachedItems
					.size());
		}
	}

	/**
	 * After super handles the shared buttons, cut runs action 1 and copy runs action 2 on the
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
	 * Copy (item 5) uses code 2 and cut (item 6) uses code 1; items 10 to 14 become compress modes
	 * 1 to 5, so 14 gives 5. super runs for every item.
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
		this.setTitleResource(R.string.photo);
		// The order sets the filter index: all formats = 0, png = 1, jpeg = 2, gif = 3, bmp = 4,
		// other = 5. It must agree with the positions the FileInfo items carry.
		spinnerItems.add(new SpinnerItem(this.getString(R.string.all_format)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.png)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.jpeg)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.gif)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.bmp)));
		spinnerItems.add(new SpinnerItem(this.getString(R.string.other)));
		selectionAdapter.setItems(spinnerItems);
		fileSpinner.setAdapter(selectionAdapter);
		fileListView.setOnItemClickListener(this);
		fileSpinner.setOnItemSelectedListener(this);
		// The scan starts after the spinner and the listeners are wired.
		loaderTask = new PhotoScanner(this);
		loaderThread = new Thread(loaderTask);
		loaderThread.start();
	}
	
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// No file actions are offered while paste, selection or save mode is showing a bar.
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
	 * Stores the tapped item; only a regular file is posted as message 1 carrying its File.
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
	 * A new index replaces listMode. Index 0 sorts the full cache in place and shows it. Any other
	 * index builds a separate filtered list, so choosing gif (3) keeps only items whose
	 * getPosition is 3, and the cache stays whole. setAdapter is reapplied to refresh the view.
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

		} else if (position == 0) {
			// Choosing "all" again leaves listMode at 0 and the list untouched.
			this.listMode = 0;
		}
	}

	/**
	 * Back first leaves selection mode (arrows hidden, checks cleared, margin reset to 0, bar
	 * hidden, key consumed); if no selection bar is showing, it cancels the scan and lets super
	 * act.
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
				loaderTask = new PhotoScanner(this);
				loaderThread = new Thread(loaderTask);
				loaderThread.start();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The scan is cancelled whenever the activity stops.
	 */
	protected void onStop() {
		super.onStop();
		if (loaderTask != null) {
			loaderTask.cancel();
		}
	}
}
