/*
 * Hosts two tabs, a categories browser and a files browser, as child activities started through
 * the LocalActivityManager under the ids "category" and "catalog". Each tab switch empties
 * contentLayout and adds the chosen child's decor view. onCreate also starts a version check and a
 * file index task on their own threads, starts FileObserverService and creates the static counters
 * that the update*Count methods fill. Version-check and download callbacks are forwarded as
 * numbered messages to UpdateHandler. onNewIntent lets other screens reopen a tab with extras, and
 * the back key moves from the files tab to the categories tab and then to the home screen.
 */
package com.android.star.filemanager;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.star.filemanager.adapter.CategorySizes;
import com.android.star.filemanager.adapter.CategoryCounts;
import com.android.star.filemanager.adapter.task.FileIndexTask;
import com.android.star.filemanager.adapter.task.MediaScanner;
import com.android.star.filemanager.database.FileDatabase;
import com.android.star.filemanager.observer.FileEventObserver;
import com.android.star.filemanager.service.FileObserverService;
import com.android.star.filemanager.update.ApkDownloader;
import com.android.star.filemanager.update.DownloadListener;
import com.android.star.filemanager.update.VersionCallback;
import com.android.star.filemanager.update.VersionChecker;
import com.android.star.filemanager.update.VersionInfo;
import com.android.star.filemanager.update.VersionListener;
import com.android.star.filemanager.util.HandlerUtil;
import com.android.star.filemanager.util.ToolUtil;
import com.android.star.filemanager.gui.AboutActivity;
import com.android.star.filemanager.gui.CategoriesBrowserActivity;
import com.android.star.filemanager.gui.FilesBrowserActivity;
import com.android.star.filemanager.gui.SettingsActivity;
import com.android.star.filemanager.ui.BackKeyDialog;
import com.android.star.filemanager.ui.TabButton;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 文件管理器主入口Activity
 * 
 * 
 */
public class FileManagerActivity extends ActivityGroup implements View.OnClickListener, VersionListener, VersionCallback, DownloadListener {

	/**
	 * Set from the boolean extras in onNewIntent. The first true flag, checked in the order paste,
	 * compress, favorites, back, decides which tab is loaded.
	 */
	private boolean pasteRequested;
	private boolean compressRequested;
	private boolean backRequested;
	private boolean favoritesRequested;

	private final String logTag = "FileManagerActivity";
	
	/**
	 * Public and static, so it can be reached without a reference to the activity; each onCreate
	 * replaces it with a new instance.
	 */
	public static CategorySizes categorySizes;

	/**
	 * Filled by the update*Count setters at the end of this class and replaced with a new, empty
	 * instance in each onCreate.
	 */
	public static CategoryCounts categoryCounts;

	/**
	 * Points to the activity most recently created, assigned in onCreate.
	 */
	public static FileManagerActivity instance;

	/**
	 * Both dimensions are FILL_PARENT, and the same params are reused for every child view, so
	 * each tab fills the content area.
	 */
	private LinearLayout.LayoutParams contentLayoutParams;

	/**
	 * Holds at most one child decor view at a time, because every tab switch calls removeAllViews
	 * before addView.
	 */
	private LinearLayout contentLayout;

	/**
	 * Reassigned in onKeyDown when back returns from the files tab to the categories tab.
	 */
	private Intent categoriesIntent;

	private FileDatabase database;

	private TabButton categoriesButton;

	private TabButton filesButton;

	/**
	 * Read once in onCreate and checked on back before a media scan is started.
	 */
	private File externalStorageDir;

	/**
	 * Id of the categories child in the LocalActivityManager. The id returned by getCurrentId is
	 * compared against this and catalogTag to tell which tab is active.
	 */
	private final String categoryTag = "category";

	/**
	 * Id of the files child; while it is active the options menu shows only Quit, and back returns
	 * to the categories tab.
	 */
	private final String catalogTag = "catalog";

	private View currentView;
	/**
	 * Package-private because ExitConfirmListener fills it by reflection when the user confirms
	 * exit.
	 */
	Method killMethod;

	/**
	 * Display width in pixels. Each tab button gets half of it, e.g. 480 gives 240 per button.
	 */
	private int screenWidth;
	private VersionChecker updateChecker;
	private FileIndexTask indexTask;
	private Thread indexThread;

	/**
	 * Created during field initialization on the thread that builds the activity, so its messages
	 * are handled on that thread's looper and UpdateHandler can touch the UI.
	 */
	private Handler messageHandler = new UpdateHandler(this);
	private Thread updateThread;

	/**
	 * The fields below are package-private so that UpdateHandler and UpdateStartListener can show,
	 * dismiss and replace them.
	 */
	ProgressDialog updateProgressDialog;
	BackKeyDialog downloaderDialog;
	ApkDownloader downloader;
	Thread downloadThread;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.filemanagerlayout);
		// Fresh counters are created before the index thread starts, so the update*Count setters
		// always have an object to write into.
		FileManagerActivity.categoryCounts = new CategoryCounts();
		FileManagerActivity.categorySizes = new CategorySizes();
		FileManagerActivity.instance = this;

		this.database = new FileDatabase(this);

		// The download progress dialog is built once here and only shown later by
		// UpdateStartListener; its width fills the screen.
		this.downloaderDialog = new BackKeyDialog(this);
		this.downloaderDialog.setContentView(R.layout.downloaderprogresslayout);
		this.downloaderDialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		this.categoriesIntent = new Intent(this, CategoriesBrowserActivity.class);
		this.screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		this.categoriesButton = (TabButton) this.findViewById(R.id.categoriesBarButton);
		this.filesButton = (TabButton) this.findViewById(R.id.filesBarButton);
		this.filesButton.applyStateDrawables(this.getString(R.string.catalog_browse), R.drawable.top_tab_right_pressed,
				R.drawable.top_tab_right_normal, this.screenWidth / 2);
		this.categoriesButton.applyStateDrawables(this.getString(R.string.categories_browse), R.drawable.top_tab_left_pressed,
				R.drawable.top_tab_left_normal, this.screenWidth / 2);

		this.categoriesButton.setOnClickListener(this);
		this.filesButton.setOnClickListener(this);
		this.contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.contentLayout = (LinearLayout) FileManagerActivity.this.findViewById(R.id.baseLinearlayout);
		// Starts with the categories tab: its child activity is started under categoryTag and its
		// decor view becomes the only content.
		contentLayout.removeAllViews();
		Intent intent = new Intent(this, CategoriesBrowserActivity.class);
		currentView = this.getLocalActivityManager().startActivity(categoryTag, intent).getDecorView();
		contentLayout.addView(currentView, contentLayoutParams);

		externalStorageDir = Environment.getExternalStorageDirectory();

		// Marks the categories button as checked to match the content that was just added.
		this.categoriesButton.setChecked(true);

		updateProgressDialog = new ProgressDialog(this);
		updateProgressDialog.setMessage(this.getString(R.string.checking_for_update));
		// The startup check registers through setCallback, while the menu check uses setListener.
		// onResult posts message 4, which shows no progress dialog and no toast and only opens a
		// dialog when a newer version exists.
		updateChecker = new VersionChecker();
		updateChecker.setCallback(this);
		updateThread = new Thread(this.updateChecker);
		this.updateThread.start();

		// The index task gets this activity and runs on its own thread so that it does not block
		// onCreate.
		this.indexTask = new FileIndexTask(this);
		this.indexThread = new Thread(this.indexTask);
		this.indexThread.start();
		this.startService(new Intent(this, FileObserverService.class));
		
		// The notification is shown unless the "showicon" preference is false; when the preference
		// is unset, the default is true.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showicon", true))
			ToolUtil.showNotification(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On the files tab only Quit is added. Otherwise the menu shows check update (id 2),
		// settings (3), about (1) and quit (6), in that display order.
		String activityId = this.getLocalActivityManager().getCurrentId();
		if (!catalogTag.equals(activityId)) {
			menu.add(Menu.NONE, 2, 1, R.string.check_update);
			menu.add(Menu.NONE, 3, 2, R.string.settings);
			menu.add(Menu.NONE, 1, 3, R.string.about);
		}
		menu.add(Menu.NONE, 6, 4, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {

		Intent intent = null;
		switch (item.getItemId()) {
		case 1:
			intent = new Intent(this, AboutActivity.class);
			this.startActivityForResult(intent, 104);
			break;
		case 3:
			intent = new Intent(this, SettingsActivity.class);
			this.startActivityForResult(intent, 104);
			break;
		// Each request gets a new checker and a new Thread, since a started Thread cannot be
		// started again. setListener sends results to onSuccess or onFailure, and their messages
		// dismiss the progress dialog shown here.
		case 2:
			this.updateProgressDialog.show();
			this.updateChecker = new VersionChecker();
			this.updateChecker.setListener(this);
			this.updateThread = new Thread(this.updateChecker);
			this.updateThread.start();
			break;
		case 6:

			// Quit asks for confirmation first. ExitConfirmListener shuts the app down, and
			// ExitCancelListener leaves it running.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.exit);
			builder.setMessage(R.string.whether_to_exit);
			builder.setPositiveButton(android.R.string.ok, new ExitConfirmListener(this));
			builder.setNegativeButton(android.R.string.cancel, new ExitCancelListener(this));
			builder.show();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("onNewIntent", "onNewIntent");
		this.pasteRequested = intent.getBooleanExtra("ExtraPaste", false);
		this.compressRequested = intent.getBooleanExtra("ExtraCompress", false);
		this.favoritesRequested = intent.getBooleanExtra("ExtraFavorites", false);
		this.backRequested = intent.getBooleanExtra("ExtraBack", false);
		// Paste and compress forward ExtraType (default 0) and ExtraList to a new files browser.
		// CLEAR_TOP makes the LocalActivityManager recreate a running "catalog" child instead of
		// reusing it with stale extras.
		if (this.pasteRequested) {

			this.contentLayout.removeAllViews();
			Intent filesIntent = new Intent(this, FilesBrowserActivity.class);
			filesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			filesIntent.putExtra("ExtraPaste", this.pasteRequested);
			filesIntent.putExtra("ExtraType", intent.getIntExtra("ExtraType", 0));
			filesIntent.putExtra("ExtraList", intent.getParcelableArrayListExtra("ExtraList"));
			currentView = this.getLocalActivityManager().startActivity(catalogTag, filesIntent).getDecorView();
			this.contentLayout.addView(currentView, contentLayoutParams);
			this.filesButton.setChecked(true);
		} else if (this.compressRequested) {
			this.contentLayout.removeAllViews();
			Intent filesIntent = new Intent(this, FilesBrowserActivity.class);
			filesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			filesIntent.putExtra("ExtraCompress", this.compressRequested);
			filesIntent.putExtra("ExtraType", intent.getIntExtra("ExtraType", 0));
			filesIntent.putExtra("ExtraList", intent.getParcelableArrayListExtra("ExtraList"));
			currentView = this.getLocalActivityManager().startActivity(catalogTag, filesIntent).getDecorView();
			this.contentLayout.addView(currentView, contentLayoutParams);
			this.filesButton.setChecked(true);
		} else if (this.favoritesRequested) {
			this.contentLayout.removeAllViews();
			Intent filesIntent = new Intent(this, FilesBrowserActivity.class);
			filesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			filesIntent.putExtra("ExtraFavorites", true);
			filesIntent.setData(intent.getData());
			currentView = this.getLocalActivityManager().startActivity(catalogTag, filesIntent).getDecorView();
			this.contentLayout.addView(currentView, contentLayoutParams);
			this.filesButton.setChecked(true);
		} else if (this.backRequested) {
			this.contentLayout.removeAllViews();
			Intent categoriesIntent = new Intent(this, CategoriesBrowserActivity.class);
			currentView = this.getLocalActivityManager().startActivity(categoryTag, categoriesIntent).getDecorView();
			this.contentLayout.addView(currentView, contentLayoutParams);
			this.categoriesButton.setChecked(true);
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the shared file observer, if one exists, before the activity is torn down.
		if (FileEventObserver.sharedInstance != null) {
			FileEventObserver.sharedInstance.stopWatching();
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back first dismisses the download dialog and cancels any running download, even when
			// the child later consumes the key.
			if (this.downloaderDialog != null && this.downloaderDialog.isShowing()) {
				this.downloaderDialog.dismiss();
			}
			if (this.downloader != null) {
				this.downloader.cancel();
			}
			// The current child gets the key first; if it returns true, it handled back itself and
			// nothing else happens here.
			if (this.getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event)) {
				return true;
			} else {
				// An unhandled back on the files tab returns to the categories tab.
				if (this.catalogTag.equals(this.getLocalActivityManager().getCurrentId())) {
					this.categoriesIntent = new Intent(this, CategoriesBrowserActivity.class);
					this.contentLayout.removeAllViews();
					this.currentView = this.getLocalActivityManager().startActivity(this.categoryTag, this.categoriesIntent).getDecorView();
					this.contentLayout.addView(this.currentView, this.contentLayoutParams);
					this.categoriesButton.setChecked(true);
					return true;
				} else {
					// On the categories tab a new media scan is started, but only when no scan is
					// running and external storage exists and is writable.
					if (!MediaScanner.getInstance(this.getBaseContext()).isScanning() && this.externalStorageDir != null
							&& this.externalStorageDir.exists() && this.externalStorageDir.canWrite()) {
						MediaScanner.getInstance(this.getBaseContext()).release();
						MediaScanner.getInstance(this.getBaseContext()).start();
					}
					// Going to the home screen instead of finishing keeps this activity and its
					// children alive in the background.
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					this.startActivity(i);
					return true;
				}
			}
		} else if (KeyEvent.KEYCODE_SEARCH == keyCode) {

			// The search key is consumed, so no search UI is opened.
			return true;
		} else if (KeyEvent.KEYCODE_MENU == keyCode) {
			// Menu opens the options menu of whichever child tab is active, then passes the key to
			// the default handling.
			if (this.catalogTag.equals(this.getLocalActivityManager().getCurrentId())) {
				this.getLocalActivityManager().getCurrentActivity().openOptionsMenu();
			} else if (this.categoryTag.equals(this.getLocalActivityManager().getCurrentId())) {
				this.getLocalActivityManager().getCurrentActivity().openOptionsMenu();
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.filesBarButton) {
			Intent filesIntent = new Intent(this, FilesBrowserActivity.class);
			this.switchTab(catalogTag, filesIntent);

		} else if (v.getId() == R.id.categoriesBarButton) {
			Intent categoriesIntent = new Intent(this, CategoriesBrowserActivity.class);
			this.switchTab(categoryTag, categoriesIntent);

		}
	}

	/**
	 * Replaces the content with the child started under the given tag. The tab buttons' checked
	 * state is not changed here.
	 */
	private void switchTab(String tag, Intent intent) {
		contentLayout.removeAllViews();
		currentView = this.getLocalActivityManager().startActivity(tag, intent).getDecorView();
		contentLayout.addView(currentView, contentLayoutParams);
	}

	@Override
	public void onFailure() {
		HandlerUtil.sendMessageArg1(this.messageHandler, 1, 1);
	}

	@Override
	public void onSuccess(VersionInfo updateInfo) {
		HandlerUtil.sendMessageObj(this.messageHandler, 2, updateInfo);
	}

	@Override
	public void onDownloaded(File apkFile) {
		HandlerUtil.sendMessageObj(this.messageHandler, 3, apkFile);
	}

	@Override
	public void onResult(VersionInfo updateInfo) {
		HandlerUtil.sendMessageObj(this.messageHandler, 4, updateInfo);
	}

	/**
	 * The count setters below each write one category's count into the static categoryCounts and
	 * do nothing else.
	 */
	public void updateDocumentCount(int count) {
		FileManagerActivity.categoryCounts.setDocumentCount(count);
	}

	public void updateInstallPackageCount(int count) {
		FileManagerActivity.categoryCounts.setApkCount(count);
	}

	public void updateArchiveCount(int count) {
		FileManagerActivity.categoryCounts.setArchiveCount(count);
	}

	public void updatePhotoCount(int count) {
		FileManagerActivity.categoryCounts.setPhotoCount(count);
	}

	public void updateMusicCount(int count) {
		FileManagerActivity.categoryCounts.setMusicCount(count);
	}

	public void updateVideoCount(int count) {
		FileManagerActivity.categoryCounts.setVideoCount(count);
	}

	public void updateApplicationCount(int count) {
		FileManagerActivity.categoryCounts.setApplicationCount(count);
	}

	public void updateFavoritesCount(int count) {
		FileManagerActivity.categoryCounts.setFavoritesCount(count);
	}
}
