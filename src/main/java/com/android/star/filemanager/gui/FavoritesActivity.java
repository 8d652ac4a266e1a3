/*
 * Shows the saved favorites, filterable into all, files or directories, and lets one entry be
 * removed from the favorites database. onCreate records whether the launching intent set
 * ExtraFavorites. It then starts a FavoritesScanner on its own thread, and every filter view is
 * built from the inherited cachedItems. Tapping a file hands it to messageHandler, while tapping a
 * directory opens it in FileManagerActivity. When launched with that flag, the back key and back
 * button return by starting FileManagerActivity with ExtraBack.
 */
package com.android.star.filemanager.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.star.filemanager.FileOperationLock;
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
 * This class is used to display the favorite file to user.
 */
public class FavoritesActivity extends BaseActivity implements
		OnScrollListener, OnItemClickListener, OnItemSelectedListener {

	private final String tag = "FavoritesActivity";

	private FavoritesScanner loadTask;

	private Thread worker;

	/**
	 * True when the launching intent carried ExtraFavorites as true; decides how back navigation
	 * works.
	 */
	private boolean fromFavorites;

	private Intent intent;

	int favoritesCount;

	Handler handler = new FavoritesHandler(this);

	/**
	 * Removes the selected file from the favorites database and
	 * refreshes the displayed list.
	 */
	static void cancelCollection(FavoritesActivity activity) {
		if (activity.selectedFile != null && activity.selectedFile.getFile() != null) {
			try {
				// The shared FileOperationLock orders this database work against other file
				// operations, and the finally block releases it even if deletion throws.
				FileOperationLock.lock.lock();
				activity.database.open();
				// Entries with an id of 0 or less get no toast, yet the finally block still
				// refreshes the empty text and the reported count.
				if (activity.selectedFile.getId() > 0L) {
					// A positive row count means deletion worked. The entry then leaves the
					// adapter and cachedItems, and the stored count is taken from a fresh listing;
					// four remaining rows store 4.
					if (activity.database.deleteFavorite(activity.selectedFile.getId()) > 0) {
						activity.fileAdapter.removeItem(activity.selectedFile);
						activity.cachedItems.remove(activity.selectedFile);
						Cursor cursor = activity.database.listFavorites();
						if (cursor != null) {
							activity.database.updateFavoritesCount(cursor.getCount());
							cursor.close();
						}
						Toast.makeText(activity, R.string.cancel_successfully,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.failure_to_cancel,
								Toast.LENGTH_SHORT).show();
					}
				}
				activity.database.close();
			} finally {
				FileOperationLock.lock.unlock();
				if (activity.fileAdapter.getCount() == 0)
					activity.foundText.setVisibility(View.VISIBLE);
				else
					activity.foundText.setVisibility(View.GONE);
				activity.reloadFileList();
			}
		}
	}

	@Override
	protected final void reloadFileList() {
		// Only reports the cachedItems count; callers such as cancelCollection and onItemSelected
		// toggle the empty text themselves.
		if (FileManagerActivity.instance != null)
			FileManagerActivity.instance.updateFavoritesCount(cachedItems.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			if (fromFavorites) {
				Intent intent = new Intent(FavoritesActivity.this,
						FileManagerActivity.class);
				intent.putExtra("ExtraBack", true);
				startActivity(intent);
			} else
				onBackPressed();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Id 9 is the remove entry from onCreateContextMenu; it only opens a confirmation dialog,
		// leaving the outcome to the attached listeners.
		case 9:
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					FavoritesActivity.this);
			dialog.setTitle(R.string.cancel_collection);
			dialog.setMessage(R.string.are_you_sure_to_cancel_collection);
			dialog.setPositiveButton(R.string.ok, new FavoritesConfirmListener(
					FavoritesActivity.this));
			dialog.setNegativeButton(R.string.cancel,
					new FavoritesDismissListener(FavoritesActivity.this));
			dialog.show();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.favorites);
		// In onItemSelected these positions 0, 1 and 2 are compared with getType(); position 0
		// shows everything.
		spinnerItems.add(new SpinnerItem(getString(R.string.all)));
		spinnerItems.add(new SpinnerItem(getString(R.string.file)));
		spinnerItems.add(new SpinnerItem(getString(R.string.directory)));
		fileSpinner = (Spinner) findViewById(R.id.fileSpinner);
		selectionAdapter.setItems(spinnerItems);
		fileAdapter.setCheckboxVisible(false);
		fileListView.setOnItemClickListener(this);
		fileSpinner.setOnItemSelectedListener(this);
		fileSpinner.setAdapter(selectionAdapter);
		fileListView.setAdapter(fileAdapter);
		foundText.setText(R.string.no_favorites_any_documents);
		intent = this.getIntent();
		if (intent != null)
			fromFavorites = intent.getBooleanExtra("ExtraFavorites", false);
		loadTask = new FavoritesScanner(this);
		worker = new Thread(loadTask);
		worker.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (selectedFile != null && selectedFile.getFile() != null) {
			menu.setHeaderTitle(R.string.contextmenu);
			menu.add(0, 9, 0, R.string.cancel_collection);
			menu.add(0, 3, 0, R.string.property);
			menu.add(0, 2, 0, R.string.cancel);
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectedFile = (FileInfo) fileAdapter.getItem(position);
		// Files go to messageHandler as message 1. Directories clear any open selection bars and
		// open in FileManagerActivity for result, with request code 103, the ExtraFavorites flag
		// and the directory as a file URI.
		if (selectedFile != null && selectedFile.getFile() != null) {
			if (selectedFile.getFile().isFile()) {
				HandlerUtil.sendMessageObj(messageHandler, 1, selectedFile.getFile());
			} else {
				clearSelectionBars();
				Intent intent = new Intent(FavoritesActivity.this, FileManagerActivity.class);
				intent.putExtra("ExtraFavorites", true);
				intent.setData(Uri.fromFile(selectedFile.getFile()));
				startActivityForResult(intent, 103);
			}
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if (listMode != position) {
			listMode = position;
			if (listMode != 0) {
				List<FileInfo> tempList = new ArrayList<FileInfo>();
				for (FileInfo f : cachedItems) {
					// Entries without a file stay under every filter, so position 2 shows all
					// type-2 entries plus any file-less ones.
					if (f.getFile() == null) {
						tempList.add(f);
					} else if (f.getType() == listMode) {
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
			// Back always cancels loading first. With ExtraFavorites set, it launches
			// FileManagerActivity with ExtraBack and consumes the key; otherwise default handling
			// applies.
			if (loadTask != null) {
				loadTask.cancel();
			}
			if (fromFavorites) {
				Intent intent = new Intent(FavoritesActivity.this,
						FileManagerActivity.class);
				intent.putExtra("ExtraBack", true);
				startActivity(intent);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (loadTask != null) {
			loadTask.cancel();
		}
	}

}
