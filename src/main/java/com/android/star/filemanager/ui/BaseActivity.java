/*
 * Base screen for the file browser: it builds the shared list, the selection, paste and save bars,
 * and the delete and property dialogs, and routes clicks, long presses and context-menu picks to
 * file actions. Work that is slow or comes from another thread, such as thumbnail loading,
 * deletion and directory sizing, is not done in place; it is posted as numbered messages to
 * messageHandler or run on a separate Thread. The fields are shared by all of these paths, so
 * onCreate must run first. It inflates the layout, binds every view, creates the adapter, database
 * and layout params, and loads the sort settings that savePreferences writes back in onStop.
 */
package com.android.star.filemanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileAdapter;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.FileInfoComparator;
import com.android.star.filemanager.adapter.SpinnerAdapter;
import com.android.star.filemanager.adapter.task.FileDeleter;
import com.android.star.filemanager.adapter.task.FileOperationListener;
import com.android.star.filemanager.adapter.task.SelectionListener;
import com.android.star.filemanager.adapter.task.ShareHelper;
import com.android.star.filemanager.database.FileDatabase;
import com.android.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity
	extends Activity
	implements
		OnClickListener,
		OnTouchListener,
		OnScrollListener,
		OnItemLongClickListener,
		FileOperationListener,
		SelectionListener {

	/**
	 * Target size of a thumbnail in pixels. It sets the decode sample size and the drawable bounds
	 * in loadImageThumbnail.
	 */
	static int thumbWidth = 48;
	static int thumbHeight = 48;
	public int listMode;
	private Button backButton;
	private BarButton cancelButton;
	/**
	 * Items waiting to be pasted in this screen. startSingleFileAction fills it with one item and
	 * startListFileAction replaces it with the checked items.
	 */
	protected ArrayList clipboardItems;
	public List<FileInfo> cachedItems;
	private BarButton compressButton;
	/**
	 * Checked items captured when the compress bar button is pressed; context item 15 clears it.
	 */
	public ArrayList compressItems;
	private BarButton copyButton;
	BackKeyDialog deleteDialog;
	TextView deleteText;
	private BarButton deleteButton;
	private BarButton cutButton;
	public LinearLayout pasteBar;
	private BarButton sendButton;
	public TextView foundText;
	public FileDatabase database;
	public ListView fileListView;
	protected ImageView scrollLeftImage;
	protected ImageView scrollRightImage;
	protected Spinner fileSpinner;
	protected TextView loadingText;
	public FileAdapter fileAdapter;
	protected SpinnerAdapter selectionAdapter;
	protected List pendingItems;
	protected List spinnerItems;
	/**
	 * The initial 1 is replaced in onCreate by the saved "SortType" preference, which defaults to
	 * 0. In updateSortImages, 0 shows the name icon, 1 the size icon and 2 the time icon.
	 */
	protected int sortType = 1;
	/**
	 * 0 shows the ascending icon and 1 the descending icon; the sortImage click toggles between
	 * the two.
	 */
	protected int sortOrder = 0;
	TextView sizeText;
	private TextView locationText;
	private TextView timeText;
	private TextView readableText;
	private TextView writeableText;
	private TextView hiddenText;
	private TextView titleText;
	private RelativeLayout backLayout;
	private BarButton favoritesButton;
	private LinearLayout listLayout;
	private LinearLayout topBarLayout;
	private boolean showThumbnails;
	private SharedPreferences prefs;
	private Button cancelPasteButton;
	private Button pasteButton;
	private Button cancelSaveButton;
	private Button saveButton;
	File sdcardDir;
	public FileInfo selectedFile;
	private int screenHeight;
	private int screenWidth;
	private int firstVisibleItem;
	private int visibleItemCount;

	private ImageView sortOrderImage;
	private ImageView sortTypeImage;

	/**
	 * Formats a byte count using the activity as the Context, so the result follows the platform
	 * Formatter's units and locale.
	 */
	static String formatFileSize(
			BaseActivity activity,
			long size) {
		return Formatter.formatFileSize(
				activity,
				size);
	}

	// Queues icon loading for the visible items that have no icon yet
	static void loadVisibleIcons(
			BaseActivity activity,
			int start,
			int count) {
		// Clamps the range to the adapter size. For example, start 10 and count 8 with 15 items
		// scans positions 10 to 14.
		int end = count + start;
		int limit = end > activity.fileAdapter.getCount() ? activity.fileAdapter.getCount() : end;
		for(; start < limit; start++) {
			FileInfo item = (FileInfo) activity.fileAdapter.getItem(start);
			// Only items that have a file and still lack a loaded icon are queued, so a position
			// that already has a thumbnail is not posted again.
			if(item != null && item.getFile() != null && item.getIcon() == null) {
				if(item.getIconResId() != R.drawable.icon_bmp
						&& item.getIconResId() != R.drawable.icon_gif
						&& item.getIconResId() != R.drawable.icon_jpg
						&& item.getIconResId() != R.drawable.icon_png) {
					// APK archives post message 4 with the position in arg1 and the item as obj.
					if(item.getIconResId() == R.drawable.icon_apk) {
						HandlerUtil.sendMessageArg1AndObj(
								activity.messageHandler,
								4,
								start,
								item);
					} else if((item.getIconResId() == R.drawable.icon_3gp
							|| item.getIconResId() == R.drawable.icon_mp4
							|| item.getIconResId() == R.drawable.icon_mpeg) && item.getId() > 0L) {
						HandlerUtil.sendMessageArg1AndObj(
								activity.messageHandler,
								12,
								start,
								item);
					}
				} else {
					// Image types post message 3; any other icon type posts nothing.
					HandlerUtil.sendMessageArg1AndObj(
							activity.messageHandler,
							3,
							start,
							item);
				}
			}
		}
	}

	static void loadImageThumbnail(
			BaseActivity activity,
			int position,
			FileInfo fileInfo) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 16;
		// Two passes: the first decodes only the bounds to get the image size, and the second
		// decodes at a reduced scale.
		try {
			options.inJustDecodeBounds = true;
			options.outWidth = 0;
			options.outHeight = 0;
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(
					fileInfo.getFile().getAbsolutePath(),
					options);
			if(options.outWidth > 0 && options.outHeight > 0) {
				// Ceiling division of each side by the thumb size, taking the larger result and at
				// least 1. For a 1000x600 image: ceil(1000/48)=21 and ceil(600/48)=13, so 21.
				int sampleSize = Math.max(
						Math.max(
								(options.outWidth + thumbWidth - 1) / thumbWidth,
								(options.outHeight + thumbHeight - 1) / thumbHeight),
						1);
				// round up to the next power of two
				if(sampleSize > 1 && (sampleSize - 1 & sampleSize) != 0) {
					for(; (sampleSize - 1 & sampleSize) != 0; sampleSize &= sampleSize - 1) {
					}
					sampleSize <<= 1;
				}
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(
						fileInfo.getFile().getAbsolutePath(),
						options);
				if(bitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					drawable.setGravity(Gravity.CENTER);
					// Bounds are fixed at 48x48 whatever the decoded size, and the gravity centers
					// the bitmap inside them.
					drawable.setBounds(
							0,
							0,
							thumbWidth,
							thumbHeight);
					fileInfo.setIcon(drawable);
					// Writes the updated item back at its position so the adapter shows the new
					// icon.
					activity.fileAdapter.setItem(
							position,
							fileInfo);
				}
			}
		} catch(Exception e) {
		}
	}

	static void loadVideoThumbnail(
			BaseActivity activity,
			int position,
			FileInfo fileInfo) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.outWidth = 0;
			options.outHeight = 0;
			options.inSampleSize = 1;
			// Asks MediaStore for the MICRO_KIND thumbnail of the video whose row id is the item's
			// id. A null result or an exception leaves the item unchanged.
			Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
					activity.getContentResolver(),
					fileInfo.getId(),
					MediaStore.Video.Thumbnails.MICRO_KIND,
					options);
			if(thumbnail != null) {
				fileInfo.setIcon(new BitmapDrawable(thumbnail));
				activity.fileAdapter.setItem(
						position,
						fileInfo);
			}
		} catch(Exception e) {
		}
	}

	protected abstract void reloadFileList();

		protected final void sortFiles(
				int field,
				int direction) {
		// updateSortImages reads the sortType and sortOrder fields, not these parameters. Callers
		// must set the fields first, as the sortImage click does, or the icons will not match the
		// order.
		updateSortImages();

		// The comparator is kept in sortComparator. The adapter's list is sorted in place, then
		// handed back and the adapter is reattached so the ListView redraws.
		sortComparator = new FileInfoComparator(
				field,
				direction);
		Collections.sort(
				fileAdapter.getItems(),
				sortComparator);

		fileAdapter.setItems(fileAdapter.getItems());
		fileListView.setAdapter(fileAdapter);
	}

	public final void loadApkInfo(
			int position,
			FileInfo fileInfo) {
		PackageManager manager = getPackageManager();
		// The archive info supplies the icon and label resource ids. The drawable and string for
		// those ids are then read through a Resources object built on the APK file itself.
		PackageInfo packageInfo = manager.getPackageArchiveInfo(
				fileInfo.getFile().getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		try {
			String apkFileName = fileInfo.getFile().getAbsolutePath();
			// AssetManager's no-argument constructor and addAssetPath are called through
			// reflection to point an asset manager at the APK path.
			Class assetManagerClass = Class.forName("android.content.res.AssetManager");
			Constructor assetManagerConstructor = assetManagerClass.getConstructor((Class[]) null);
			Object assetManager = assetManagerConstructor.newInstance((Object[]) null);

			Method addAssetPathMethod = assetManagerClass.getDeclaredMethod(
					"addAssetPath",
					new Class[] { String.class });

			addAssetPathMethod.invoke(
					assetManager,
					new Object[] { apkFileName });

			Class resourcesClass = Resources.class;
			// The Resources is built with this activity's display metrics and configuration, so
			// density and locale qualifiers resolve as they do for the app.
			Constructor resourcesConstructor = resourcesClass.getConstructor(new Class[] {
					assetManager.getClass(),
					getResources().getDisplayMetrics().getClass(),
					getResources().getConfiguration().getClass() });

			Resources res = (Resources) resourcesConstructor.newInstance(
					assetManager,
					getResources().getDisplayMetrics(),
					getResources().getConfiguration());

			// Any failure ends in the empty catch and leaves the item unchanged, including an
			// archive that yields no package info.
			if(fileInfo != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				fileInfo.setIcon(res.getDrawable(appInfo.icon));
				fileInfo.setTypeInfo(res.getString(appInfo.labelRes)); 
				fileAdapter.setItem(
						position,
						fileInfo);
			}
		} catch(Exception e) {
		}
	}

	/**
	 * With needPaste, it launches FileManagerActivity for result code 105 with the paste flag, the
	 * type and a one-item list. Without it, the item becomes the local clipboard and the paste bar
	 * appears.
	 */
	protected final void startSingleFileAction(
			int extraType,
			boolean needPaste) {
		closeContextMenu();
		// Long-pressing a row sets selectedFile; with no selection or no file, nothing happens.
		if(selectedFile == null || selectedFile.getFile() == null)
			return;
		if(needPaste) {
			ArrayList list = new ArrayList();
			list.add(selectedFile);
			clearSelectionBars();
			Intent intent = new Intent(
					this,
					FileManagerActivity.class);
			intent.putExtra(
					"ExtraPaste",
					true);
			intent.putExtra(
					"ExtraType",
					extraType);
			intent.putParcelableArrayListExtra(
					"ExtraList",
					list);
			startActivityForResult(
					intent,
					105);
		} else {
			clipboardItems.clear();
			clipboardItems.add(selectedFile);
			showPasteBar();
		}
	}

	/**
	 * FileOperationListener callbacks only post messages, so whoever calls them never touches
	 * views directly. A finished item posts 9, a status text posts 7 and completion posts 8.
	 */
	@Override
	public final void onItem(FileInfo fileInfo) {
		HandlerUtil.sendMessageObj(
				messageHandler,
				9,
				fileInfo);
	}

	@Override
	public final void setSelecting(boolean selecting) {
		// Selecting mode reserves 60px under the list for the bottom bar. It attaches onTouch so
		// the bar pages and its arrows update, and it starts with the right arrow showing.
		if(selecting) {
			listLayoutParams.bottomMargin = 60;
			fileListView.setLayoutParams(listLayoutParams);
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setOnTouchListener(this);
			scrollRightImage.setVisibility(View.VISIBLE);
			scrollLeftImage.setVisibility(View.GONE);
		} else {
			listLayoutParams.bottomMargin = 0;
			fileListView.setLayoutParams(listLayoutParams);
			bottomBar.setVisibility(View.GONE);
			bottomBar.setOnTouchListener(null);
			scrollRightImage.setVisibility(View.GONE);
			scrollLeftImage.setVisibility(View.GONE);
		}
	}

	protected final void startListFileAction(
			int extraType,
			boolean needPaste) {
		// Same flow as startSingleFileAction, but for all checked items. An empty selection only
		// shows a toast. The launched activity gets NEW_TASK and CLEAR_TOP.
		if(needPaste) {
			ArrayList list = fileAdapter.getCheckedItems();
			if(list.isEmpty()) {
				Toast.makeText(
						this,
						R.string.list_is_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				clearSelectionBars();
				Intent intent = new Intent(
						this,
						FileManagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(
						"ExtraPaste",
						true);
				intent.putExtra(
						"ExtraType",
						extraType);
				intent.putParcelableArrayListExtra(
						"ExtraList",
						list);
				startActivityForResult(
						intent,
						105);
			}
		} else {
			clipboardItems = fileAdapter.getCheckedItems();
			showPasteBar();
		}
	}

	@Override
	public final void onDone() {
		HandlerUtil.sendEmptyMessage(
				messageHandler,
				8);
	}

	protected final void setTitleResource(
			int titleResId) {
		titleText.setText(titleResId);
	}

	/**
	 * Hides the back area and pins a 66px top bar at the top. The found text and the list are then
	 * pushed down by the same 66px so they start under it.
	 */
	public final void layoutFullScreen() {
		backLayout.setVisibility(View.GONE);
		android.widget.RelativeLayout.LayoutParams topBarParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				66);
		topBarParams.topMargin = 0;
		topBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topBarLayout.setLayoutParams(topBarParams);
		android.widget.RelativeLayout.LayoutParams foundTextParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		foundTextParams.topMargin = 66;
		foundText.setLayoutParams(foundTextParams);
		android.widget.RelativeLayout.LayoutParams listParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		listParams.topMargin = 66;
		listLayout.setLayoutParams(listParams);
	}

	@Override
	public final void onMessage(String message) {
		HandlerUtil.sendMessageObj(
				messageHandler,
				7,
				message);
	}

	/**
	 * Like startListFileAction, but it sends the compress flag instead of the paste flag; the
	 * result code is also 105.
	 */
	protected final void startCompress(
			int extraType) {
		closeContextMenu();
		ArrayList list = fileAdapter.getCheckedItems();
		if(list.isEmpty()) {
			Toast.makeText(
					this,
					R.string.list_is_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			clearSelectionBars();
			Intent intent = new Intent(
					this,
					FileManagerActivity.class);
			intent.putExtra(
					"ExtraCompress",
					true);
			intent.putExtra(
					"ExtraType",
					extraType);
			intent.putParcelableArrayListExtra(
					"ExtraList",
					list);
			startActivityForResult(
					intent,
					105);
		}
	}

	/**
	 * Changes the view only from VISIBLE to GONE; a view that is INVISIBLE is left as it is.
	 */
	public final void hideFoundText() {
		if(foundText.getVisibility() == View.VISIBLE)
			foundText.setVisibility(View.GONE);
	}

	/**
	 * Changes the view only from GONE to VISIBLE; a view that is INVISIBLE is left as it is.
	 */
	public final void showFoundText() {
		if(foundText.getVisibility() == View.GONE)
			foundText.setVisibility(View.VISIBLE);
	}

	/**
	 * Created by the field initializer while the activity is constructed, so it exists before
	 * onCreate and before any listener callback can post to it.
	 */
	public Handler messageHandler = new ActivityMessageHandler(this);
	/**
	 * onScroll posts an icon-load request only while this is false; onScrollStateChanged sets it
	 * to true.
	 */
	protected boolean scrolling;

	protected final void showSdcardError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.sdcard);
		builder.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		builder.setPositiveButton(
				android.R.string.ok,
				new NoOpClickListener(this));
		builder.show();
	}

	/**
	 * Keys must match those read in onCreate: "SortId" holds sortOrder and "SortType" holds
	 * sortType.
	 */
	protected final void savePreferences() {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(
				"SortId",
				sortOrder);
		editor.putInt(
				"SortType",
				sortType);
		editor.commit();
	}

	/**
	 * Cancels any running delete before replacing deleteTask. It then shows the progress dialog
	 * with the task as its back listener and runs the task on a new thread, so the UI thread is
	 * not blocked.
	 */
	protected final void deleteSingleFile() {
		if(selectedFile == null || selectedFile.getFile() == null)
			return;
		if(deleteTask != null)
			deleteTask.cancel();
		deleteText.setText(R.string.processing);
		ArrayList list = new ArrayList();
		list.add(selectedFile);
		deleteTask = new FileDeleter(
				list,
				this);
		deleteDialog.setOnBackListener(deleteTask);
		deleteDialog.show();
		deleteThread = new Thread(deleteTask);
		deleteThread.start();
	}

	/**
	 * Deletes the checked items the same way; an empty selection only shows a toast.
	 */
	protected final void deleteSelectedFiles() {
		ArrayList list = fileAdapter.getCheckedItems();
		if(list.isEmpty()) {
			Toast.makeText(
					this,
					R.string.list_is_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			deleteTask = new FileDeleter(
					list,
					this);
			deleteThread = new Thread(deleteTask);
			deleteDialog.setOnBackListener(deleteTask);
			deleteDialog.show();
			deleteThread.start();
		}
	}

	/**
	 * Clears the checks and the 60px margin, and hides both the bottom bar and the paste bar,
	 * whichever is showing.
	 */
	public final void clearSelectionBars() {
		fileAdapter.deselectAll();
		listLayoutParams.bottomMargin = 0;
		fileListView.setLayoutParams(listLayoutParams);
		bottomBar.setVisibility(View.GONE);
		pasteBar.setVisibility(View.GONE);
		scrollLeftImage.setVisibility(View.GONE);
		scrollRightImage.setVisibility(View.GONE);
	}

	/**
	 * Runs only while the selection bar is showing, and leaves the paste bar alone.
	 */
	public final void clearSelectionIfVisible() {
		if(bottomBar.getVisibility() == View.VISIBLE) {
			fileAdapter.deselectAll();
			listLayoutParams.bottomMargin = 0;
			fileListView.setLayoutParams(listLayoutParams);
			bottomBar.setVisibility(View.GONE);
			scrollLeftImage.setVisibility(View.GONE);
			scrollRightImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the checkboxes and swaps the selection bar for the paste bar, keeping the 60px margin
	 * so the list does not run under the bar.
	 */
	public final void showPasteBar() {
		fileAdapter.setCheckboxVisible(false);
		pasteBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.GONE);
		listLayoutParams.bottomMargin = 60;
		fileListView.setLayoutParams(listLayoutParams);
		scrollLeftImage.setVisibility(View.GONE);
		scrollRightImage.setVisibility(View.GONE);
	}

	/**
	 * Same as showPasteBar, but shows saveBar instead.
	 */
	public final void showSaveBar() {
		fileAdapter.setCheckboxVisible(false);
		saveBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.GONE);
		listLayoutParams.bottomMargin = 60;
		fileListView.setLayoutParams(listLayoutParams);
		scrollLeftImage.setVisibility(View.GONE);
		scrollRightImage.setVisibility(View.GONE);
	}

		public void onClick(
			View view) {
		// Ids with no case here fall to default and do nothing; the paste and save buttons
		// registered in onCreate are among them. onClick is not final, so a subclass can handle
		// them.
		switch (view.getId()) {
			case R.id.backButton:
				onBackPressed();
				break;

			case R.id.sortTypeImage:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The single-choice dialog opens with the current sortType checked; the picked
				// choice is passed to SortChoiceListener.
				builder.setSingleChoiceItems(
						getResources().getStringArray(R.array.sortfile),
						sortType,
						new SortChoiceListener(this));
				builder.setTitle(R.string.choose_sort_type);
				builder.show();
				break;

			case R.id.sortImage:
				// Toggles between 0 and 1 and re-sorts by the current field; the new order is
				// saved only by savePreferences.
				if(sortOrder == 0)
					sortOrder = 1;
				else
					sortOrder = 0;
				sortFiles(
						sortType,
						sortOrder);
				break;

			case R.id.delectBarButton:
				showDeleteConfirm(false);
				break;

			case R.id.sendBarButton:
				List list = fileAdapter.getCheckedItems();
				if(list.isEmpty())
					Toast.makeText(
							this,
							R.string.the_selected_folder_does_not_file,
							Toast.LENGTH_SHORT).show();
				else
					ShareHelper.getInstance(this).shareFiles(list);

				break;

			case R.id.selectAllBarButton:
				fileAdapter.selectAll();
				break;

			case R.id.favoritesBarButton:
				addToFavorites();
				clearSelectionBars();
				break;

			case R.id.compressBarButton:
				// Captures the checked items before opening the archive menu that
				// ArchiveMenuListener supplies, so context item 15 can clear them.
				compressItems = fileAdapter.getCheckedItems();
				compressButton.showContextMenu();
				break;

			case R.id.cancelBarButton:
				// Exits selection mode as clearSelectionIfVisible does, without the visibility
				// check, and also detaches the bar's touch listener.
				listLayoutParams.bottomMargin = 0;
				fileListView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				fileAdapter.deselectAll();
				bottomBar.setOnTouchListener(null);
				scrollLeftImage.setVisibility(View.GONE);
				scrollRightImage.setVisibility(View.GONE);
				break;

			case R.id.closeDeleteButton:
				// Cancels the delete task before dismissing its dialog.
				if(deleteTask != null)
					deleteTask.cancel();
				deleteDialog.dismiss();
				break;

			case R.id.closeProperty:
				if(propertyDialog != null) {
					if(propertyTask != null)
						propertyTask.cancel();
					propertyDialog.dismiss();
				}
				break;

			default:
				break;
		}
	}

	public void onConfigurationChanged(
			Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			getResources().getConfiguration();
		}
	}

	public boolean onContextItemSelected(
			MenuItem menuItem) {
		// Ids 1, 3, 4, 7 and 15 come from the context menu registered on the list and on the
		// compress button; each acts on selectedFile or compressItems.
		switch (menuItem.getItemId()) {
			case 7:
				if(selectedFile != null && selectedFile.getFile() != null)
					ShareHelper.getInstance(this).shareFile(selectedFile.getFile());
				break;

			case 1:
				if(selectedFile != null) {
					try {
						// The shared file-operation lock guards the database open and close. It is
						// taken before the try's work and released in finally even if a query
						// throws.
						FileOperationLock.lock.lock();
						database.open();
						FileInfo fileInfo = selectedFile;
						if(fileInfo != null) {
							// A path that already has a row only shows a toast. A new insert with
							// a positive row id recounts all favorites and pushes the count to the
							// database and to FileManagerActivity.instance when one exists.
							Cursor cursor = database.findFavorites(fileInfo.getFile().getAbsolutePath());
							if(cursor != null) {
								if(cursor.getCount() != 0) {
									Toast.makeText(
											this,
											R.string.it_already_exists_in_your_favorites,
											Toast.LENGTH_SHORT).show();
								} else {
									if(database.insertFavorite(fileInfo.getFile().getAbsolutePath()) > 0L) {
										Toast.makeText(
												this,
												R.string.collection_success,
												Toast.LENGTH_SHORT).show();
										Cursor favoritesCursor = database.listFavorites();
										if(favoritesCursor != null) {
											int favoritesCount = favoritesCursor.getCount();
											database.updateFavoritesCount(favoritesCount);
											if(FileManagerActivity.instance != null) {
												FileManagerActivity.instance.updateFavoritesCount(favoritesCount);
											}
											favoritesCursor.close();
										}
									}
								}
								cursor.close();
							}
						}
						database.close();
					} finally {
						FileOperationLock.lock.unlock();
					}
				}
				break;

			case 3:
				// A new dialog and view are built on each pick, so the property TextView fields
				// always refer to the dialog now showing.
				propertyDialog = new Dialog(this);
				propertyDialog.setTitle(R.string.property);
				propertyView = getLayoutInflater().inflate(
						R.layout.propertylayout,
						null);
				propertyDialog.setContentView(propertyView);
				sizeText = (TextView) propertyView.findViewById(R.id.sizeText);
				locationText = (TextView) propertyView.findViewById(R.id.locationText);
				timeText = (TextView) propertyView.findViewById(R.id.timeText);
				readableText = (TextView) propertyView.findViewById(R.id.readableText);
				writeableText = (TextView) propertyView.findViewById(R.id.writeableText);
				hiddenText = (TextView) propertyView.findViewById(R.id.hiddenText);
				closePropertyButton = (Button) propertyView.findViewById(R.id.closeProperty);
				closePropertyButton.setOnClickListener(this);
				propertyDialog.getWindow().setLayout(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if(selectedFile != null && selectedFile.getFile() != null) {
					locationText.setText(selectedFile.getFile().getAbsolutePath());
					// Modification time is shown as year-month-day hours:minutes:seconds in the
					// default time zone.
					timeText.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(selectedFile.getFile().lastModified())));
					readableText
							.setText(selectedFile.getFile().canRead() ? R.string.yes : R.string.no);
					writeableText
							.setText(selectedFile.getFile().canWrite() ? R.string.yes : R.string.no);
					hiddenText
							.setText(selectedFile.getFile().isHidden() ? R.string.yes : R.string.no);
				}
				propertyDialog.show();
				// Size is computed off the UI thread by DirSizeTask. The close button and the back
				// key cancel it through propertyTask.
				propertyTask = new DirSizeTask(this);
				propertyThread = new Thread(propertyTask);
				propertyThread.start();
				break;

			case 4:
				showDeleteConfirm(true);
				break;

			case 15:
				// Empties the items captured by the compress bar button.
				compressItems.clear();
				break;

			default:
				break;
		}
		return super.onContextItemSelected(menuItem);
	}

		protected void onCreate(
			Bundle bundle) {
		super.onCreate(bundle);
		// setContentView must come before any findViewById, and listLayoutParams must exist before
		// any bar method changes the list margin.
		setContentView(R.layout.filelayout);

		sdcardDir = Environment.getExternalStorageDirectory();
		listLayout = (LinearLayout) findViewById(R.id.listLinearLayout);
		backLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		topBarLayout = (LinearLayout) findViewById(R.id.topBarLinearLayout);
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		loadingText = (TextView) findViewById(R.id.loadingTextView);
		scrollLeftImage = (ImageView) findViewById(R.id.scrollLeftImage);
		scrollRightImage = (ImageView) findViewById(R.id.scrollRightImage);
		titleText = (TextView) findViewById(R.id.activityTitle);
		bottomBar = (HorizontalScrollView) findViewById(R.id.bottomBar);
		foundText = (TextView) findViewById(R.id.foundText);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		clipboardItems = new ArrayList();
		compressItems = new ArrayList();
		deleteDialog = new BackKeyDialog(this);
		deleteProgressView = getLayoutInflater().inflate(
				R.layout.deleteprogresslayout,
				null);
		deleteText = (TextView) deleteProgressView.findViewById(R.id.deleteText);
		closeDeleteButton = (Button) deleteProgressView.findViewById(R.id.closeDeleteButton);
		closeDeleteButton.setOnClickListener(this);
		deleteDialog.setContentView(deleteProgressView);
		deleteDialog.getWindow().setLayout(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listLayoutParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		fileListView = (ListView) findViewById(R.id.listview);
		fileListView.setOnItemLongClickListener(this);
		fileListView.setOnScrollListener(this);
		registerForContextMenu(fileListView);
		// Defaults for a first run: sort type 0 (name icon), order 0 (ascending) and thumbnails
		// on. These are read before updateSortImages so the icons match.
		sortType = prefs.getInt(
				"SortType",
				0);
		sortOrder = prefs.getInt(
				"SortId",
				0);
		showThumbnails = prefs.getBoolean(
				"showthumb",
				true);
		sortOrderImage = (ImageView) findViewById(R.id.sortImage);
		sortOrderImage.setOnClickListener(this);
		sortTypeImage = (ImageView) findViewById(R.id.sortTypeImage);
		sortTypeImage.setOnClickListener(this);
		updateSortImages();
		fileListView.setFastScrollEnabled(true);
		// The adapter is created and wired to this activity's selection callbacks, but it is not
		// attached to the ListView here; sortFiles attaches it.
		fileAdapter = new FileAdapter(this);
		fileAdapter.setSelectionListener(this);
		pasteBar = (LinearLayout) findViewById(R.id.pasteBar);
		cancelPasteButton = (Button) findViewById(R.id.cancelPasteButton);
		cancelPasteButton.setOnClickListener(this);
		pasteButton = (Button) findViewById(R.id.pasteButton);
		pasteButton.setOnClickListener(this);
		saveBar = (LinearLayout) findViewById(R.id.saveBar);
		cancelSaveButton = (Button) findViewById(R.id.cancelSaveButton);
		cancelSaveButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		pendingItems = new ArrayList();
		cachedItems = new ArrayList();
		spinnerItems = new ArrayList();
		fileSpinner = (Spinner) findViewById(R.id.fileSpinner);
		selectionAdapter = new SpinnerAdapter(this);
		sortComparator = new FileInfoComparator(
				sortType,
				sortOrder);
		database = new FileDatabase(this);
		cancelButton = (BarButton) findViewById(R.id.cancelBarButton);
		cancelButton.applyStateDrawables(
				getString(R.string.cancel),
				R.drawable.cancel_icon_pressed,
				R.drawable.cancel_icon);
		deleteButton = (BarButton) findViewById(R.id.delectBarButton);
		deleteButton.applyStateDrawables(
				getString(R.string.delete),
				R.drawable.delete_icon_pressed,
				R.drawable.delete_icon);
		copyButton = (BarButton) findViewById(R.id.copyBarButton);
		copyButton.applyStateDrawables(
				getString(R.string.copy),
				R.drawable.copy_icon_pressed,
				R.drawable.copy_icon);
		cutButton = (BarButton) findViewById(R.id.cutBarButton);
		cutButton.applyStateDrawables(
				getString(R.string.cut),
				R.drawable.cut_icon_pressed,
				R.drawable.cut_icon);
		sendButton = (BarButton) findViewById(R.id.sendBarButton);
		sendButton.applyStateDrawables(
				getString(R.string.send),
				R.drawable.send_icon_pressed,
				R.drawable.send_icon);
		selectAllButton = (BarButton) findViewById(R.id.selectAllBarButton);
		selectAllButton.applyStateDrawables(
				getString(R.string.select_all),
				R.drawable.selectall_icon_pressed,
				R.drawable.selectall_icon);
		favoritesButton = (BarButton) findViewById(R.id.favoritesBarButton);
		favoritesButton.applyStateDrawables(
				getString(R.string.favorites),
				R.drawable.favorites_pressed,
				R.drawable.favorites_normal);
		compressButton = (BarButton) findViewById(R.id.compressBarButton);
		compressButton.applyStateDrawables(
				getString(R.string.compress),
				R.drawable.compress_icon_pressed,
				R.drawable.compress_icon);
		compressButton.setOnCreateContextMenuListener(new ArchiveMenuListener(this));
		// Only 3- and 5-column widths resize the bar buttons to 64px with 4px or 8px side margins;
		// other results keep the inflated layout.
		if(getColumnCount() == 3) {
			android.widget.RadioGroup.LayoutParams buttonParams = new android.widget.RadioGroup.LayoutParams(
					64,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			buttonParams.setMargins(
					4,
					0,
					4,
					0);
			cancelButton.setLayoutParams(buttonParams);
			deleteButton.setLayoutParams(buttonParams);
			copyButton.setLayoutParams(buttonParams);
			cutButton.setLayoutParams(buttonParams);
			sendButton.setLayoutParams(buttonParams);
			selectAllButton.setLayoutParams(buttonParams);
			compressButton.setLayoutParams(buttonParams);
			favoritesButton.setLayoutParams(buttonParams);
		} else if(getColumnCount() == 5) {
			android.widget.RadioGroup.LayoutParams buttonParams = new android.widget.RadioGroup.LayoutParams(
					64,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			buttonParams.setMargins(
					8,
					0,
					8,
					0);
			cancelButton.setLayoutParams(buttonParams);
			deleteButton.setLayoutParams(buttonParams);
			copyButton.setLayoutParams(buttonParams);
			cutButton.setLayoutParams(buttonParams);
			sendButton.setLayoutParams(buttonParams);
			selectAllButton.setLayoutParams(buttonParams);
			compressButton.setLayoutParams(buttonParams);
			favoritesButton.setLayoutParams(buttonParams);
		}
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		compressButton.setOnClickListener(this);
		favoritesButton.setOnClickListener(this);
	}

	public boolean onItemLongClick(
			AdapterView parent,
			View view,
			int position,
			long id) {
		// Only records the pressed item. Returning false lets the long press continue to the
		// context menu registered on the list.
		selectedFile = (FileInfo) fileAdapter.getItem(position);
		return false;
	}

	public boolean onKeyDown(
			int keyCode,
			KeyEvent event) {
		// Back also dismisses the delete dialog and cancels both worker tasks. It still reaches
		// super, so the default back handling follows.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(deleteDialog.isShowing())
				deleteDialog.dismiss();
			if(propertyTask != null)
				propertyTask.cancel();
			if(deleteTask != null)
				deleteTask.cancel();
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key is consumed here and never reaches super.
			return true;
		}
		return super.onKeyDown(
				keyCode,
				event);
	}

	public void onScroll(
			AbsListView view,
			int firstItem,
			int itemCount,
			int totalItemCount) {
		firstVisibleItem = firstItem;
		visibleItemCount = itemCount;
		// Posts message 2 with the first index and count, but only at the top of the list and only
		// if any rows are visible. firstItem + itemCount > firstItem holds just when itemCount >
		// 0.
		if(!scrolling && firstItem == 0 && firstItem + itemCount > firstItem && showThumbnails)
			HandlerUtil.sendMessageArgs(
					messageHandler,
					2,
					firstItem,
					itemCount);
	}

	public void onScrollStateChanged(
			AbsListView view,
			int scrollState) {
		scrolling = true;
		// When scrolling comes to rest with visible rows and thumbnails on, it posts message 2 for
		// the range last reported by onScroll.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount > firstVisibleItem && showThumbnails)
			HandlerUtil.sendMessageArgs(
					messageHandler,
					2,
					firstVisibleItem,
					visibleItemCount);
	}

	protected void onStop() {
		super.onStop();
		savePreferences();
	}

	public boolean onTouch(
			View view,
			MotionEvent motionEvent) {
		// Only ACTION_MOVE pages the bar; returning false lets the scroll view still handle every
		// event.
		if(motionEvent.getAction() != MotionEvent.ACTION_MOVE)
			return false;
		// If the page scroll moved the bar, the right arrow shows; otherwise the bar is at its end
		// and the left arrow shows.
		if(bottomBar.pageScroll(View.FOCUS_RIGHT)) {
			scrollRightImage.setVisibility(View.VISIBLE);
			scrollLeftImage.setVisibility(View.GONE);
		} else {
			scrollRightImage.setVisibility(View.GONE);
			scrollLeftImage.setVisibility(View.VISIBLE);
		}
		return false;
	}

	/**
	 * Width decides first. For example, 480 gives 5 and 360 gives 3. At a width of 320 or less,
	 * height decides: 533 gives 2, 480 gives 1 and 320 gives 4.
	 */
	private int getColumnCount() {
		if(screenWidth >= 400) {
			return 5;
		}
		if(400 > screenWidth && screenWidth > 320) {
			return 3;
		}
		if(screenHeight > 480) {
			return 2;
		}
		return screenHeight <= 440 ? 4 : 1;
	}

	private void showDeleteConfirm(
			boolean deleteSingleFile) {
		// The OK button passes the flag to ConfirmClickListener, which chooses single-file or
		// checked-list deletion.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.are_you_sure_to_delete);
		builder.setPositiveButton(
				R.string.ok,
				new ConfirmClickListener(
						this,
						deleteSingleFile));
		builder.setNegativeButton(
				R.string.cancel,
				new DismissClickListener(this));
		builder.show();
	}

	private void updateSortImages() {
		// A value outside 0 to 2, or an order outside 0 to 1, leaves the current image unchanged.
		if(sortType == 0)
			sortTypeImage.setImageResource(R.drawable.nameselector);
		else if(sortType == 2)
			sortTypeImage.setImageResource(R.drawable.timeselector);
		else if(sortType == 1)
			sortTypeImage.setImageResource(R.drawable.sizeselector);
		if(sortOrder == 0)
			sortOrderImage.setImageResource(R.drawable.ascendingselector);
		else if(sortOrder == 1)
			sortOrderImage.setImageResource(R.drawable.descendingselector);
	}

	public LinearLayout saveBar;
	public FileInfoComparator sortComparator;
	public LinearLayout.LayoutParams listLayoutParams;
	private BarButton selectAllButton;
	private Button closePropertyButton;
	private Dialog propertyDialog;
	private Thread propertyThread;
	private DirSizeTask propertyTask;
	private FileDeleter deleteTask;
	private Thread deleteThread;
	protected HorizontalScrollView bottomBar;
	private View deleteProgressView;
	private Button closeDeleteButton;
	private View propertyView;

	private void addToFavorites() {
		try {
			FileOperationLock.lock.lock();
			database.open();
			// Each checked item is checked and inserted on its own, with a toast per item. The
			// recount after the loop runs once whether or not any insert succeeded.
			for(Iterator iterator = fileAdapter.getCheckedItems().iterator(); iterator.hasNext();) {
				FileInfo fileInfo = (FileInfo) iterator.next();
				if(fileInfo != null) {
					Cursor cursor = database.findFavorites(fileInfo.getFile().getAbsolutePath());
					if(cursor != null) {
						if(cursor.getCount() != 0) {
							Toast.makeText(
									this,
									R.string.it_already_exists_in_your_favorites,
									Toast.LENGTH_SHORT).show();
						} else {
							if(database.insertFavorite(fileInfo.getFile().getAbsolutePath()) > 0L)
								Toast.makeText(
										this,
										(new StringBuilder()).append(getString(R.string.collection_success)).append(" ").append(fileInfo.getFile().getName()).toString(),
										Toast.LENGTH_SHORT).show();
						}
						cursor.close();
					}
				}
			}

			Cursor favoritesCursor = database.listFavorites();
			if(favoritesCursor != null) {
				int favoritesCount = favoritesCursor.getCount();
				database.updateFavoritesCount(favoritesCount);
				if(FileManagerActivity.instance != null) {
					FileManagerActivity.instance.updateFavoritesCount(favoritesCount);
				}
				favoritesCursor.close();
			}
			database.close();
		} finally {
			FileOperationLock.lock.unlock();
		}
	}
}
