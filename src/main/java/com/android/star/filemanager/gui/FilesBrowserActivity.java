/*
 * Shows a browsable directory listing and runs paste (copy or cut), archive extraction and
 * compression on background threads, each behind its own progress dialog. refreshList reads a
 * directory into two lists: pendingItems holds every entry, and cachedItems holds only the entries
 * that match listMode. The spinner then re-filters pendingItems in memory without reading the disk
 * again. The context menu and the save bar set actionMode (1 extract, 2 compress) and
 * operationType (1 zip, 2 jar, 3 tar, 4 bzip2, 5 gzip), and the save button starts the matching
 * task. Worker callbacks only post messages to handler, so views are touched on the thread that
 * owns it, while onCreate picks paste, compress, pick, favorites or plain browsing from the
 * launching intent.
 */
package com.android.star.filemanager.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.SpinnerItem;
import com.android.star.filemanager.adapter.task.CopyTask;
import com.android.star.filemanager.adapter.task.ProgressListener;
import com.android.star.filemanager.compress.CompressListener;
import com.android.star.filemanager.compress.CompressTask;
import com.android.star.filemanager.compress.Bzip2CompressThread;
import com.android.star.filemanager.compress.GzipCompressThread;
import com.android.star.filemanager.compress.JarCompressThread;
import com.android.star.filemanager.compress.TarCompressThread;
import com.android.star.filemanager.compress.ZipCompressThread;
import com.android.star.filemanager.archive.ArchiveTask;
import com.android.star.filemanager.archive.Bzip2ExtractTask;
import com.android.star.filemanager.archive.ExtractListener;
import com.android.star.filemanager.archive.GzipExtractTask;
import com.android.star.filemanager.archive.JarExtractTask;
import com.android.star.filemanager.archive.TarExtractTask;
import com.android.star.filemanager.archive.ZipExtractTask;
import com.android.star.filemanager.ui.BackKeyDialog;
import com.android.star.filemanager.ui.BaseActivity;
import com.android.star.filemanager.util.FileUtil;
import com.android.star.filemanager.util.HandlerUtil;
import com.android.star.filemanager.util.MimeTypeRegistry;
import com.android.star.filemanager.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class provides files browser functionality.
 */
public class FilesBrowserActivity extends BaseActivity implements
		OnItemClickListener, OnItemSelectedListener, CompressListener,
		ProgressListener, ExtractListener {

	/**
	 * Directory whose own entry gets the sdcard icon instead of the folder icon in refreshList. It
	 * is matched against each entry's absolute path, so only an exact match counts.
	 */
	private final String rootPath = "/sdcard";

	private View newFolderView;
	private Button newFolderOkButton;
	private Button newFolderCancelButton;
	private EditText newFolderEditText;
	/**
	 * Archive chosen for extraction, copied from selectedFile when Extract is picked. Later taps
	 * that change selectedFile therefore do not change the target. clearSelection resets it to
	 * null.
	 */
	private FileInfo selectedInfo;
	
	/**
	 * True when launched with ACTION_GET_CONTENT or ACTION_PICK. A file tap then returns a result
	 * instead of opening the file, and the context menu, checkboxes and the new-folder option are
	 * suppressed.
	 */
	private boolean pickMode;
	private boolean pasteMode;
	private boolean compressMode;
	private boolean favoritesMode;
	
	/**
	 * 1 for cut and 2 for copy, as the cut and copy buttons and menu items set it. It is handed to
	 * CopyTask when pasting.
	 */
	private int pasteType;
	/**
	 * 0 means idle, 1 means the save button extracts selectedInfo, and 2 means it compresses
	 * compressItems.
	 */
	private int actionMode;
	/**
	 * Directory the favorites screen opened. Pressing Back while it is shown returns to
	 * FavoritesActivity instead of going up.
	 */
	private String favoritesPath;
	
	/*extract zip, gz, jar, tar, bz etc archive file related fields&class*/
	private View extractView;
	TextView extractText;
	BackKeyDialog extractDialog;
	private Button extractCloseButton;
	private Thread extractThread;
	/**
	 * Registered as the back listener of extractDialog and run on extractThread. The close button
	 * and the Back key call cancel() on it.
	 */
	private ArchiveTask extractTask;
	
	/*compress related field and class*/
	TextView compressText;
	private View compressView;
	BackKeyDialog compressDialog;
	private Button compressCloseButton;
	Thread compressThread;
	CompressTask compressTask;
	
	private Dialog newFolderDialog;
	/*paste related field and class*/
	private CopyTask pasteTask;
	private Thread pasteThread;
	BackKeyDialog pasteDialog;
	TextView pasteText;
	private View pasteView;
	private Button pasteCloseButton;
	
	/**
	 * Absolute path of the directory on screen. It starts at "/". At "/" the listing gets no back
	 * entry, because there is no parent to return to.
	 */
	String currentPath = "/";
	/**
	 * Archive format for the next compression, from 1 zip to 5 gzip, set by the context menu or
	 * the ExtraType intent extra.
	 */
	int operationType = 0;

	/**
	 * Create a new FilesBrowserActivity object.
	 */
	public FilesBrowserActivity() {
	}
	
	
	/**
	 * Worker-thread callbacks below post numbered messages here, so any UI updates run on the
	 * thread that owns this handler and not on the task threads.
	 */
	private Handler handler = new FilesBrowserHandler(this);
	
	@Override
	protected final void reloadFileList() {
		;
	}
	
	/**
	 * Starts compressing the selected items into the given file name inside the current directory.
	 */
	void startCompress(String fileName) {
		// With nothing selected the call does nothing, and no dialog or thread is created.
		if (!compressItems.isEmpty()) {
			// For example, currentPath "/sdcard/docs" and fileName "a.zip" give
			// "/sdcard/docs/a.zip".
			String targetPath = currentPath + "/" + fileName;
			// bzip2 (4) and gzip (5) compress a single stream, so only the first selected item is
			// passed. jar, tar and zip take the whole list.
			if (operationType == 4) {
				FileInfo info = (FileInfo) compressItems.get(0);
				compressTask = new Bzip2CompressThread(
						info, new File(currentPath), targetPath, this);
			} else if (operationType == 2) {
				compressTask = new JarCompressThread(
						compressItems, new File(currentPath), targetPath, this);
			} else if (operationType == 5) {
				FileInfo info = (FileInfo) compressItems.get(0);
				compressTask = new GzipCompressThread(
						info, new File(currentPath), targetPath, this);
			} else if (operationType == 3) {
				compressTask = new TarCompressThread(
						compressItems, new File(currentPath), targetPath, this);
			} else if (operationType == 1) {
				compressTask = new ZipCompressThread(
						compressItems, new File(currentPath), targetPath, this);
			}

			// The task doubles as the dialog's back listener. The dialog is shown before the
			// thread starts, so progress messages have a visible dialog to land in.
			compressDialog.setOnBackListener(compressTask);
			compressDialog.show();
			compressThread = new Thread(compressTask);
			compressThread.start();
		}
	}
	
	/**
	 * Synchronized so two refreshes cannot interleave their writes to the shared lists. Both lists
	 * are cleared first, so a null file leaves them empty while the adapter keeps its previous
	 * items.
	 */
	synchronized void refreshList(File file, boolean canGoBack) {
		cachedItems.clear();
		pendingItems.clear();
		if (file == null) {
			return;
		}
		
		// Resets the current selection to the listed path itself, so a context menu opened before
		// any tap refers to this directory.
		selectedFile = new FileInfo(file, R.drawable.icon_folder);
		FileInfo fileItem = null;
		
		if (file.isDirectory()) {
			if (canGoBack) {
				// The back entry is a FileInfo with a null file. onItemClick treats a null file as
				// "go to parent". It is added to both lists whatever listMode is.
				fileItem = new FileInfo(null, R.drawable.icon_back_selector);
				cachedItems.add(fileItem);
				pendingItems.add(fileItem);
			}
			
			// listFiles returns null for an unreadable directory. The listing then holds only the
			// back entry, if any.
			File[] files = file.listFiles();
			if(files != null) {
				for (File element : files) {
					if (element != null) {
						if (element.isDirectory()) {
							if (rootPath.equals(element.getAbsolutePath())) {
								fileItem = new FileInfo(element,
										R.drawable.icon_sdcard);
							} else {
								fileItem = new FileInfo(element,
										R.drawable.icon_folder);
							}
							// Type 2 marks directories and type 1 marks files, matching the
							// spinner positions Directory (2) and File (1). listMode 0 (All) keeps
							// everything; for example, listMode 2 keeps only this branch's entries
							// in cachedItems.
							fileItem.setType(2);
							pendingItems.add(fileItem);
							if (listMode == 0) {
								cachedItems.add(fileItem);
							} else {
								if (listMode == fileItem.getType()) {
									cachedItems.add(fileItem);
								}
							}
						} else {
							// Symbolic links are replaced by their canonical target when the
							// canonical path differs from the absolute one, so the entry shows and
							// opens the real file. If resolving fails, the entry is kept as
							// listed.
							try {
								File tmpFile = element.getCanonicalFile();
								String path = element.getCanonicalPath();
								if (!path.equals(element.getAbsolutePath())) {
									element = tmpFile;
								}
							} catch (Exception e) {
								// keep the file as listed
							}
							
							fileItem = new FileInfo(element, 
									FileUtil.getFileIcon(element));
							fileItem.setType(1);
							pendingItems.add(fileItem);
							if (listMode == 0) {
								cachedItems.add(fileItem);
							} else {
								if (listMode == fileItem.getType()) {
									cachedItems.add(fileItem);
								}
							}
						}
						
					}
				}
			}
			
		} else {
			// A plain file is listed on its own, with the same back entry and type filtering as a
			// directory's children.
			if (canGoBack) {
				fileItem = new FileInfo(null, R.drawable.icon_back_selector);
				cachedItems.add(fileItem);
				pendingItems.add(fileItem);
			}
			
			fileItem = new FileInfo(file, FileUtil.getFileIcon(file));
			fileItem.setType(1);
			pendingItems.add(fileItem);
			if (listMode == 0) {
				cachedItems.add(fileItem);
			} else {
				if (listMode == fileItem.getType()) {
					cachedItems.add(fileItem);
				}
			}
		}
		
		// Both lists are sorted so that spinner filtering in onItemSelected works from an already
		// ordered pendingItems. The adapter is reattached to redraw the list.
		Collections.sort(cachedItems, sortComparator);
		Collections.sort(pendingItems, sortComparator);
		fileAdapter.setItems(cachedItems);
		fileListView.setAdapter(fileAdapter);
	}
	
	/**
	 * Ends an extract or compress selection. Checkboxes come back, the list margin reserved for
	 * the save bar is removed, and the bar is hidden.
	 */
	final void clearSelection() {
		compressItems.clear();
		actionMode = 0;
		selectedInfo = null;
		fileAdapter.setCheckboxVisible(true);
		listLayoutParams.bottomMargin = 0;
		fileListView.setLayoutParams(listLayoutParams);
		saveBar.setVisibility(View.GONE);
	}
	
	/**
	 * Snapshots the checked items at the moment the format is picked. Checkboxes changed
	 * afterwards do not alter what gets compressed.
	 */
	private void startOperation(int type) {
		closeContextMenu();
		operationType = type;
		actionMode = 2;
		compressItems = fileAdapter.getCheckedItems();
		showSaveBar();
	}
	
	/**
	 * These listener callbacks run on task threads, so each one only posts a message with its own
	 * code (1 to 8) and an optional argument, and the handler turns it into dialog updates.
	 */
	@Override
	public final void onError(int errorCode) {
		HandlerUtil.sendMessageArg1(handler, 4, errorCode);
	}

	@Override
	public final void onFile(String path) {
		HandlerUtil.sendMessageObj(handler, 5, path);
	}

	@Override
	public final void onComplete() {
		HandlerUtil.sendEmptyMessage(handler, 3);
	}


	@Override
	public final void reportCount(int count) {
		HandlerUtil.sendMessageArg1(handler, 2, count);
	}

	@Override
	public final void reportMessage(String msg) {
		HandlerUtil.sendMessageObj(handler, 1, msg);		
	}


	@Override
	public final void onFinished() {
		HandlerUtil.sendEmptyMessage(handler, 6);
	}


	@Override
	public final void onCompressError(int errorCode) {
		HandlerUtil.sendMessageArg1(handler, 7, errorCode);
	}


	@Override
	public final void onFileStart(String fileName) {
		HandlerUtil.sendMessageObj(handler, 8, fileName);
	}
	
	/**
	 * Does nothing at "/" because getParentFile returns null there. For example, "/sdcard/docs"
	 * goes to "/sdcard" with a back entry, while "/sdcard" goes to "/" without one.
	 */
	private void goToParentDirectory() {
		if (!StringUtil.isEmpty(currentPath)) {
			File parentFile = new File(currentPath).getParentFile();
			if (null != parentFile) {
				currentPath = parentFile.getAbsolutePath();
				selectedFile = new FileInfo(
						new File(currentPath), R.drawable.icon_folder);
				if ("/".equals(currentPath)) {
					refreshList(parentFile, false);
				} else {
					refreshList(parentFile, true);
				}
			}
		}
	}
	
	/**
	 * Re-reads currentPath, adding a back entry unless it is the root.
	 */
	private void reloadCurrentDirectory() {
		if ("/".equals(currentPath)) {
			refreshList(new File(currentPath), false);
		} else {
			refreshList(new File(currentPath), true);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids match those added in onCreateContextMenu: 5 copy, 6 cut, 8 extract and 10 to 14 the
		// five compression formats. Every id, handled here or not, is also passed to the
		// superclass.
		switch (item.getItemId()) {
		case 5:
			pasteType = 2;
			startSingleFileAction(2, false);
			break;
		case 6:
			pasteType = 1;
			startSingleFileAction(1, false);
			break;
		case 8:
			// Extract hides the checkboxes because it acts on the single selected archive. A
			// 50-pixel bottom margin keeps the list clear of the save bar.
			actionMode = 1;
			selectedInfo = selectedFile;
			fileAdapter.deselectAll();
			fileAdapter.setCheckboxVisible(false);
			saveBar.setVisibility(View.VISIBLE);
			listLayoutParams.bottomMargin = 50;
			fileListView.setLayoutParams(listLayoutParams);
			break;
		case 10:
			startOperation(1);
			break;
		case 11:
			startOperation(2);
			break;
		case 12:
			startOperation(3);
			break;
		case 13:
			startOperation(4);
			break;
		case 14:
			startOperation(5);
			break;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		// The superclass handles its own buttons first, and then this switch dispatches on the
		// view id.
		super.onClick(view);
		
		switch (view.getId()) {
		case R.id.cutBarButton:
			pasteType = 1;
			startListFileAction(1, false);
			break;
		case R.id.copyBarButton:
			pasteType = 2;
			startListFileAction(2, false);
			break;
		case R.id.cancelPasteButton:
			if(clipboardItems != null) {
				clipboardItems.clear();
			}
			fileAdapter.deselectAll();
			fileAdapter.setCheckboxVisible(true);
			listLayoutParams.bottomMargin = 0;
			fileListView.setLayoutParams(listLayoutParams);
			pasteBar.setVisibility(View.GONE);
			break;
		case R.id.pasteButton:
			// Pasting into currentPath starts a CopyTask on a new thread, with the task as the
			// dialog's back listener, mirroring startCompress.
			if (clipboardItems.isEmpty()) {
				Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
			} else {
				pasteTask = new CopyTask(this, new FileInfo(new File(currentPath), R.drawable.icon_folder), 
						clipboardItems, pasteType, this);
				pasteThread = new Thread(pasteTask);
				pasteDialog.setOnBackListener(pasteTask);
				pasteDialog.show();
				pasteThread.start();
			}
			break;
		case R.id.cancelSaveButton:
			clearSelection();
			break;
		case R.id.saveButton:
			if (actionMode == 1) {
				// Both the chosen archive and the current selection must have a file, otherwise
				// the save button does nothing.
				if (selectedInfo == null || selectedInfo.getFile() == null
						|| selectedFile == null || selectedFile.getFile() == null) {
					; //do nothing
				} else {
					// The lowercase name picks the format, and .apk is read as zip. ".tar" is
					// tested before ".gz", so "x.tar.gz" ends with ".gz" and goes to the gzip
					// task.
					String fileName = selectedInfo.getFile().getName().toLowerCase();
					if (fileName.endsWith(".apk") || fileName.endsWith(".zip")) { //$NON-NLS-1$ //$NON-NLS-2$
						extractTask = new ZipExtractTask(
								selectedInfo, new File(currentPath), this);
					} else if (fileName.endsWith(".jar")) { //$NON-NLS-1$
						extractTask = new JarExtractTask(
								selectedInfo, new File(currentPath), this);
					} else if (fileName.endsWith(".tar")) { //$NON-NLS-1$
						extractTask = new TarExtractTask(
								selectedInfo, new File(currentPath), this);
					} else if (fileName.endsWith(".gz")) { //$NON-NLS-1$
						extractTask = new GzipExtractTask(
								selectedInfo, new File(currentPath), this);
					} else if (fileName.endsWith(".bz") || fileName.endsWith(".bz2")) { //$NON-NLS-1$ //$NON-NLS-2$
						extractTask = new Bzip2ExtractTask(
								selectedInfo, new File(currentPath), this);
					}

					extractDialog.setOnBackListener(extractTask);
					extractDialog.show();
					extractThread = new Thread(extractTask);
					extractThread.start();
				}
				
			} else if (actionMode == 2) {
				// Proposes the first selected item's name as the archive name and shows it in a
				// dialog. The OK button hands the edited field to NewFileNameListener.
				if (!compressItems.isEmpty()) {
					String fileName = ((FileInfo) compressItems.get(0)).getFile().getName();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.file_name);
					
					final EditText fileNameView = new EditText(this);
					// The single-stream formats lock the field to the full original name. The
					// others strip the last extension: "report.txt" becomes "report", while
					// ".profile" has its dot at index 0 and stays whole.
					if ((operationType == 4)
							|| (operationType == 5)) {
						fileNameView.setText(fileName);
						fileNameView.setEnabled(false);
					} else {
						fileNameView.setText(fileName.lastIndexOf(".") > 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
						fileNameView.setEnabled(true);
					}
					builder.setView(fileNameView);
					
					builder.setPositiveButton(R.string.ok, new NewFileNameListener(this, fileNameView));
					
					builder.setNegativeButton(R.string.cancel, new FilesBrowserCancelListener(this));
					builder.show();
				}
			}
			break;
		// Clears the clipboard before cancelling, so the same items are not offered for pasting
		// again.
		case R.id.closePasteButton:
			clipboardItems.clear();
			if (pasteTask != null) {
				pasteTask.cancel();
			}
			pasteDialog.dismiss();
			break;
		// Closing the compress dialog also drops the selection and cancels the running task, if
		// one was started.
		case R.id.closeCompressButton:
			clearSelection();
			compressDialog.dismiss();
			if (compressTask != null) {
				compressTask.cancel();
			}
			break;
		case R.id.closeExtractButton:
			clearSelection();
			extractDialog.dismiss();
			if (extractTask != null) {
				extractTask.cancel();
			}
			break;
		case R.id.newfolderCancelButton:
			newFolderDialog.dismiss();
			break;
		case R.id.newfolderOKButton:
			// The dialog closes before the name is checked, so an empty or existing name only
			// produces a toast and the user must reopen it.
			newFolderDialog.dismiss();
			String newFolderName = newFolderEditText.getText().toString();
			if (StringUtil.isEmpty(newFolderName)) {
				Toast.makeText(this, R.string.folder_name_is_empty, Toast.LENGTH_SHORT).show();
				break;
			} else {
				newFolderEditText.setText("");
				
				String filePath = currentPath + "/" + newFolderName; //$NON-NLS-1$
				File destFile = new File(filePath);
				if (destFile.exists()) {
					Toast.makeText(this, R.string.folder_already_exists, Toast.LENGTH_SHORT).show();
					break;
				} else {
					// On a successful mkdir the listing is reloaded so the new folder appears. On
					// failure, a non-writable selectedFile gets the system-directory message and
					// any other case gets the generic failure toast.
					boolean created = destFile.mkdir();
					if (created) {
						Toast.makeText(this, R.string.create_a_folder_successfully, Toast.LENGTH_SHORT).show();
						reloadCurrentDirectory();
						break;
					} else {
						if (selectedFile == null || selectedFile.getFile() == null) {
							; // do nothing
						} else {
							if (!selectedFile.getFile().canWrite()) {
								Toast.makeText(this, 
										R.string.can_not_create_a_new_folder_in_the_system_directory, Toast.LENGTH_SHORT).show();
								break;
							} else {
								; // do nothing
							}
						}
						
						Toast.makeText(this, R.string.create_a_folder_fails, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the new-folder dialog and three BackKeyDialog progress dialogs. Each one's close
		// button is routed to onClick.
		layoutFullScreen();
		
		pickMode = false;
		listMode = 0;
		
		loadingText.setVisibility(View.GONE);
		
		newFolderDialog = new Dialog(this);
		newFolderDialog.setTitle(R.string.create_new_folder);
		newFolderView = getLayoutInflater().inflate(R.layout.newfolderlayout, null);
		newFolderEditText = (EditText) newFolderView.findViewById(R.id.newFolderEditText);
		newFolderOkButton = (Button) newFolderView.findViewById(R.id.newfolderOKButton);
		newFolderOkButton.setOnClickListener(this);
		newFolderCancelButton = (Button) newFolderView.findViewById(R.id.newfolderCancelButton);
		newFolderCancelButton.setOnClickListener(this);
		newFolderDialog.setContentView(newFolderView);
		newFolderDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		extractDialog = new BackKeyDialog(this);
		extractView = getLayoutInflater().inflate(R.layout.extractprogresslayout, null);
		extractText = (TextView) extractView.findViewById(R.id.extractText);
		extractCloseButton = (Button) extractView.findViewById(R.id.closeExtractButton);
		extractCloseButton.setOnClickListener(this);
		extractDialog.setContentView(extractView);
		extractDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		compressDialog = new BackKeyDialog(this);
		compressView = getLayoutInflater().inflate(R.layout.compressprogresslayout, null);
		compressText = (TextView) compressView.findViewById(R.id.compressText);
		compressCloseButton = (Button) compressView
				.findViewById(R.id.closeCompressButton);
		compressCloseButton.setOnClickListener(this);
		compressDialog.setContentView(compressView);
		compressDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		pasteDialog = new BackKeyDialog(this);
		pasteView = getLayoutInflater().inflate(R.layout.pasteprogresslayout,
				null);
		pasteText = (TextView) pasteView.findViewById(R.id.pasteText);
		pasteCloseButton = (Button) pasteView.findViewById(R.id.closePasteButton);
		pasteCloseButton.setOnClickListener(this);
		pasteDialog.setContentView(pasteView);
		pasteDialog.getWindow().setLayout(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		fileListView.setOnItemClickListener(this);
		fileSpinner.setOnItemSelectedListener(this);
		
		// add items to list
		spinnerItems.add(new SpinnerItem(getString(R.string.all)));
		spinnerItems.add(new SpinnerItem(getString(R.string.file)));
		spinnerItems.add(new SpinnerItem(getString(R.string.directory)));
		selectionAdapter.setItems(spinnerItems);
		fileSpinner.setAdapter(selectionAdapter);
		
		Intent intent = getIntent();
		// Modes are tested in order: paste, compress, pick, favorites, then plain browsing. The
		// first that applies wins, so a paste intent that also carries ExtraFavorites ignores the
		// latter.
		pasteMode = intent.getBooleanExtra("ExtraPaste", false);
		compressMode = intent.getBooleanExtra("ExtraCompress", false);
		favoritesMode = intent.getBooleanExtra("ExtraFavorites", false);
		if (pasteMode) {
			pasteType = intent.getIntExtra("ExtraType", 0);
			clipboardItems = intent.getParcelableArrayListExtra("ExtraList");
			// The paste bar appears only for type 1 (cut) or 2 (copy). Any other ExtraType lists
			// "/" with the clipboard loaded but no bar.
			if (pasteType == 2) {
				showPasteBar();	
			} else if (pasteType == 1) {
				showPasteBar();	
			}
			refreshList(new File(currentPath), false);
		} else if (compressMode) {
			// Compress mode arrives with items and format already chosen, so the save bar is shown
			// at once and startCompress runs after naming.
			actionMode = 2;
			compressItems = intent.getParcelableArrayListExtra("ExtraList");
			operationType = intent.getIntExtra("ExtraType", 0);
			showSaveBar();
			refreshList(new File(currentPath), false);
		} else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())
				|| Intent.ACTION_PICK.equals(intent.getAction())) {
			pickMode = true;
			fileAdapter.setCheckboxVisible(false);
			refreshList(new File(currentPath), false);
		} else if (favoritesMode) {
			// The path of the data URI becomes both the shown directory and the favorites anchor
			// checked by the Back key. Without a URI, browsing starts at "/".
			Uri uri = intent.getData();
			if (uri != null) {
				currentPath = uri.getPath();
				favoritesPath = currentPath;
				if ("/".equals(currentPath)) {
					refreshList(new File(uri.getPath()), false);
				} else {
					refreshList(new File(uri.getPath()), true);
				}
			} else {
				refreshList(new File(currentPath), false);
			}
		} else {
			Uri uri = intent.getData();
			if (uri != null) {
				currentPath = uri.getPath();
				if ("/".equals(currentPath)) {
					refreshList(new File(uri.getPath()), false);
				} else {
					refreshList(new File(uri.getPath()), true);
				}
			} else {
				refreshList(new File(currentPath), false);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu is offered only when no action bar is showing and the activity is not picking,
		// so a menu choice cannot overlap an ongoing selection.
		if (pasteBar.getVisibility() == View.GONE
				&& bottomBar.getVisibility() == View.GONE
				&& saveBar.getVisibility() == View.GONE && pickMode == false) {
			if (selectedFile != null && selectedFile.getFile() != null) {
				menu.setHeaderTitle(R.string.contextmenu);

				menu.add(0, 4, 0, R.string.delete);
				menu.add(0, 6, 0, R.string.cut);
				menu.add(0, 5, 0, R.string.copy);
				
				// Same extension list as the save button's extraction switch, so Extract appears
				// only for names that one of the extract tasks accepts.
				boolean isArchive = false;
				String fileName = selectedFile.getFile().getName().toLowerCase();
				if (StringUtil.isEmpty(fileName)) {
					isArchive = false;
				} else if (StringUtil.isEmpty(fileName)) {
					isArchive = false;
				} else if (fileName.endsWith(".apk") || fileName.endsWith(".jar") 
						|| fileName.endsWith(".zip") || fileName.endsWith(".gz")
						|| fileName.endsWith(".bz") || fileName.endsWith(".tar")
						|| fileName.endsWith(".bz2")) { //$NON-NLS-1$ //$NON-NLS-2$
					isArchive = true;
				} else {
					isArchive = false;
				}
				
				if (isArchive) {
					menu.add(0, 8, 0, R.string.extract);
				}
				menu.add(0, 7, 0, R.string.send);
				
				menu.add(0, 1, 0, R.string.collection);
				menu.add(0, 3, 0, R.string.property);
				menu.add(0, 2, 0, R.string.cancel);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 4 refreshes and id 5 creates a folder, matching onOptionsItemSelected. Pick mode
		// offers only refresh.
		menu.add(0, 4, 0, R.string.refresh);
		if (!pickMode) {
			menu.add(0, 5, 0, R.string.new_folder);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tapped entry becomes selectedFile, the state that the context menu and extraction
		// read.
		selectedFile = (FileInfo) fileAdapter.getItem(position);
		if (selectedFile != null) {
			if (selectedFile.getFile() == null) {
				goToParentDirectory();
			} else {
				File file = selectedFile.getFile();
				if (file.isFile()) {
					if (!pickMode) {
						// Outside pick mode a file is passed to messageHandler as message 1. A
						// picked file's MIME type comes from its extension; if building the result
						// throws, the activity stays open.
						HandlerUtil.sendMessageObj(messageHandler, 1, selectedFile.getFile());
					} else {
						try {
							Uri uri = Uri.fromFile(selectedFile.getFile());
							Intent intent = new Intent();
							intent.setDataAndType(uri, MimeTypeRegistry.getInstance().getMimeType(MimeTypeRegistry.getExtensionFromUrl(selectedFile.getFile().getAbsolutePath())));
							setResult(RESULT_OK, intent);
							finish();
						} catch (Exception e) {
							; // do nothing
						}
					}
				} else {
					// A directory tap enters it with a back entry and updates currentPath.
					scrolling = false;
					currentPath = selectedFile.getFile().getAbsolutePath();
					refreshList(selectedFile.getFile(), true);
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Runs only when the spinner position changes, and filters pendingItems in memory. Entries
		// with a null file (the back entry) are kept in every mode; position 0 shows pendingItems
		// whole.
		if (listMode != position) {
			listMode = position;
			if (listMode != 0) {
				List<FileInfo> items = new ArrayList<FileInfo>();
				FileInfo fileInfo = null;
				for (int index = 0, size = pendingItems.size(); index < size; index++) {
					fileInfo = (FileInfo) pendingItems.get(index);
					
					if (fileInfo.getFile() == null) {
						items.add(fileInfo);
					} else {
						if (fileInfo.getType() == listMode) {
							items.add(fileInfo);
						}
					}
				}
				
				Collections.sort(items, sortComparator);
				fileAdapter.setItems(items);
				fileListView.setAdapter(fileAdapter);
			} else {
				Collections.sort(pendingItems, sortComparator);
				fileAdapter.setItems(pendingItems);
				fileListView.setAdapter(fileAdapter);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides the scroll hints and dismisses and cancels any extraction or
		// compression in progress, then resolves navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			scrollLeftImage.setVisibility(View.GONE);
			scrollRightImage.setVisibility(View.GONE);
			if (extractDialog != null && extractDialog.isShowing()) {
				extractDialog.dismiss();
			}
			if (compressDialog != null && compressDialog.isShowing()) {
				compressDialog.dismiss();
			}
			if (extractTask != null) {
				extractTask.cancel();
			}
			if (compressTask != null) {
				compressTask.cancel();
			}
			
			// In favorites mode, Back at the anchor or at "/" returns to FavoritesActivity with
			// CLEAR_TOP and leaves favorites mode; anywhere else it goes up one level.
			if (favoritesMode) {
				if (currentPath.equals(favoritesPath)) {
					Intent favoritesLaunch = new Intent(this, FavoritesActivity.class);
					favoritesLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					favoritesLaunch.putExtra("ExtraFavorites", true);
					favoritesMode = false;
					favoritesPath = "";
					startActivity(favoritesLaunch);
					return true;
				}
				if ("/".equals(currentPath)) {
					Intent favoritesLaunch = new Intent(this, FavoritesActivity.class);
					favoritesLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					favoritesLaunch.putExtra("ExtraFavorites", true);
					favoritesMode = false;
					startActivity(favoritesLaunch);
					return true;	
				} else {
					goToParentDirectory();
					return true;
				}

			} else if (pickMode) {
				setResult(RESULT_CANCELED);
				finish();
				return super.onKeyDown(keyCode, event);
			} else if (pasteBar.getVisibility() == View.VISIBLE) {
				fileAdapter.deselectAll();
				fileAdapter.setCheckboxVisible(true);
				listLayoutParams.bottomMargin = 0;
				fileListView.setLayoutParams(listLayoutParams);
				pasteBar.setVisibility(View.GONE);
				clipboardItems.clear();
				return true;
			} else if (saveBar.getVisibility() == View.VISIBLE) {
				actionMode = 0;
				compressItems.clear();
				fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				fileListView.setLayoutParams(listLayoutParams);
				saveBar.setVisibility(View.GONE);
				return true;
			} else if (bottomBar.getVisibility() == View.VISIBLE) {
				fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				fileListView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				return true;
			} else {
				// With nothing to close, Back goes up. At "/" it returns false so the platform
				// handles the key.
				if (!"/".equals(currentPath)) {
					goToParentDirectory();
					return true;
				} else {
					return false;
				}

			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both options also fall through to the superclass, which receives every item.
		switch (item.getItemId()) {
		case 4:
			reloadCurrentDirectory();
			break;
		case 5:
			newFolderDialog.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
