/*
 * Drives FileManagerActivity through Robolectric to check its start-up, tab switching, options
 * menus, requests sent by other screens and the file-observer service it starts. Each test begins
 * with registerStandIns, which clears the app's singletons and mounts emulated external storage,
 * and ends by waiting for the app's own background threads so that none of them posts into the
 * next test. Most tests call start to build the activity to its resumed state. The other helpers
 * then read the hosted tab activity, the tab buttons, the notification, the database index or the
 * options menu.
 */
package com.android.star.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.task.MediaScanner;
import com.android.star.filemanager.database.FileDatabase;
import com.android.star.filemanager.gui.AboutActivity;
import com.android.star.filemanager.gui.CategoriesBrowserActivity;
import com.android.star.filemanager.gui.FilesBrowserActivity;
import com.android.star.filemanager.gui.SettingsActivity;
import com.android.star.filemanager.observer.FileEventObserver;
import com.android.star.filemanager.service.FileObserverService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileManagerMainTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The emulated external storage root returned by registerStandIns, where tests create the
	 * files the app should find.
	 */
	private File storage;
	/**
	 * Kept so tests can deliver new intents to the same activity and destroy it later.
	 */
	private ActivityController<FileManagerActivity> controller;
	private FileManagerActivity activity;

	@After
	public void awaitAppThreads() {
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		storage = AppTestSupport.registerStandIns();
	}

	/**
	 * setup runs create, start and resume, so the tabs, the notification and the start-up work
	 * exist once this returns.
	 */
	private void start() {
		controller = Robolectric.buildActivity(FileManagerActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Tabs are activities hosted through the LocalActivityManager, so the current one is the
	 * screen the user sees.
	 */
	private Activity tab() {
		return activity.getLocalActivityManager().getCurrentActivity();
	}

	private boolean checked(int button) {
		return ((CompoundButton) activity.findViewById(button)).isChecked();
	}

	/**
	 * The notification is looked up by the id the app posts it under; null means it was never
	 * posted or has been cancelled.
	 */
	private boolean notificationShown() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(12354681) != null;
	}

	/**
	 * The scan has to be seen starting (the bar becoming visible) before its end counts, or a bar
	 * that is still gone before the scan begins would pass at once.
	 */
	private void waitForScan() {
		View progress = tab().findViewById(R.id.scanProgressBar);
		assertTrue(AppTestSupport.idleUntil(() -> progress.getVisibility() == View.VISIBLE, 10000));
		assertTrue(AppTestSupport.idleUntil(
				() -> progress.getVisibility() == View.GONE && !MediaScanner.getInstance(context).isScanning(), 30000));
	}

	/** The paths the app database indexes as documents, install packages and archives. */
	private List<String> indexed() {
		List<String> paths = new ArrayList<String>();
		// Holds the app's file lock so the read does not overlap the app's own writes to the
		// database.
		FileOperationLock.lock.lock();
		try {
			FileDatabase database = new FileDatabase(context).open();
			for (Cursor cursor : new Cursor[] { database.listDocuments(), database.listApkArchivers(), database.listArchivers() }) {
				while (cursor.moveToNext()) {
					// Column 1 of each listing is taken as the file path.
					paths.add(cursor.getString(1));
				}
				cursor.close();
			}
			database.close();
		} finally {
			FileOperationLock.lock.unlock();
		}
		return paths;
	}

	/**
	 * At start the app posts its notification, indexes storage on a background thread and checks
	 * for an update; a 404 from the server must be handled without a toast or dialog.
	 */
	@Test
	public void startShowsCategoriesPostsNotificationIndexesStorageAndChecksUpdateSilently() throws Exception {
		// The first three names should land in the documents, install-package and archive
		// listings; the mp3 falls in none of the three queried, so three entries are expected.
		String[] names = { "notes.txt", "setup.apk", "old/backup.zip", "song.mp3" };
		for (String name : names) {
			new File(storage, name).getParentFile().mkdirs();
			new File(storage, name).createNewFile();
		}
		// Synchronized because the handler runs on the server's thread while the test reads the
		// list.
		List<String> hosts = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			hosts.add(exchange.getRequestURI().getHost());
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		String proxyPort = System.getProperty("http.proxyPort");
		// The app's HTTP requests go through the proxy, so this server sees the host the app asked
		// for.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			start();
			assertTrue(checked(R.id.categoriesBarButton));
			assertTrue(tab() instanceof CategoriesBrowserActivity);
			assertTrue(notificationShown());
			// The main looper stands still, so the media scan has not started: the index is the FileIndexTask's.
			long end = System.currentTimeMillis() + 10000;
			// Polls with plain sleeps instead of the looper, so only the background index and the
			// update request can progress.
			while (!(indexed().size() == 3 && hosts.contains("update.example")) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			List<String> paths = indexed();
			for (int i = 0; i < 3; i++) {
				assertTrue(paths + "", paths.contains(new File(storage, names[i]).getAbsolutePath()));
			}
			assertTrue(hosts.contains("update.example"));
			// Runs the looper so a toast or dialog posted for the failed check would appear before
			// the next asserts.
			AppTestSupport.idleUntil(() -> false, 500);
			assertFalse(ShadowToast.showedToast(context.getString(R.string.check_for_updates_fails)));
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
			server.stop(0);
		}
	}

	/**
	 * On the files tab the menu holds only Quit and Back returns to categories; Back on categories
	 * goes home and starts a rescan that counts the new file.
	 */
	@Test
	public void tabButtonsAndBackKeySwitchTabsFilesTabMenuOnlyQuitsAndBackOnHomeRescansThenGoesHome() throws Exception {
		start();
		waitForScan();
		activity.findViewById(R.id.filesBarButton).performClick();
		assertTrue(tab() instanceof FilesBrowserActivity);
		assertTrue(checked(R.id.filesBarButton));
		activity.findViewById(R.id.categoriesBarButton).performClick();
		assertTrue(tab() instanceof CategoriesBrowserActivity);
		activity.findViewById(R.id.filesBarButton).performClick();
		// The menu is built by the activity for the current tab, so it holds only Quit while the
		// files tab shows.
		assertEquals(List.of(activity.getString(R.string.quit)), menuTitles());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on the files tab is handled by switching tabs, so no home intent is started yet.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(tab() instanceof CategoriesBrowserActivity);
		assertTrue(checked(R.id.categoriesBarButton));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Created after the first scan, so only the rescan triggered by Back can count it.
		new File(storage, "new.txt").createNewFile();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		String documents = activity.getString(R.string.document) + " (1)";
		// The new document appears once the rescan has finished and the categories screen has
		// refreshed.
		assertTrue(AppTestSupport.idleUntil(
				() -> AppTestSupport.screenTexts(tab().getWindow().getDecorView()).contains(documents), 20000));
	}

	/**
	 * Intent extras from other screens pick the tab and mode: paste and compress open the files
	 * tab with their bars, back returns to categories, favorites opens the files tab at the given
	 * folder.
	 */
	@Test
	public void requestsFromOtherScreensSwitchToTheRightTabAndMode() {
		start();
		ArrayList<FileInfo> items = new ArrayList<FileInfo>();
		items.add(new FileInfo(new File(storage, "a.txt"), R.drawable.icon));
		// The list and type are handed on to the files tab's own intent, which the asserts below
		// read.
		controller.newIntent(new Intent().putExtra("ExtraPaste", true).putExtra("ExtraType", 1)
				.putParcelableArrayListExtra("ExtraList", items));
		assertTrue(tab() instanceof FilesBrowserActivity);
		assertTrue(checked(R.id.filesBarButton));
		assertEquals(View.VISIBLE, tab().findViewById(R.id.pasteBar).getVisibility());
		assertEquals(1, tab().getIntent().getParcelableArrayListExtra("ExtraList").size());

		controller.newIntent(new Intent().putExtra("ExtraBack", true));
		assertTrue(tab() instanceof CategoriesBrowserActivity);
		assertTrue(checked(R.id.categoriesBarButton));

		controller.newIntent(new Intent().putExtra("ExtraCompress", true).putExtra("ExtraType", 2)
				.putParcelableArrayListExtra("ExtraList", items));
		assertTrue(tab() instanceof FilesBrowserActivity);
		assertEquals(View.VISIBLE, tab().findViewById(R.id.saveBar).getVisibility());
		assertEquals(2, tab().getIntent().getIntExtra("ExtraType", 0));

		// Returns to categories first, so the favorites request is seen switching tabs again.
		controller.newIntent(new Intent().putExtra("ExtraBack", true));
		controller.newIntent(new Intent().putExtra("ExtraFavorites", true).setData(Uri.fromFile(storage)));
		assertTrue(tab() instanceof FilesBrowserActivity);
		assertTrue(checked(R.id.filesBarButton));
		assertTrue(tab().getIntent().getBooleanExtra("ExtraFavorites", false));
		assertEquals(Uri.fromFile(storage), tab().getIntent().getData());
	}

	/**
	 * Builds a fresh menu through onCreateOptionsMenu each call, so the titles follow the current
	 * tab.
	 */
	private List<String> menuTitles() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/**
	 * Clicking the menu item must start the given screen for a result with request code 104.
	 */
	private void assertOpens(int item, Class<?> screen) {
		shadowOf(activity).clickMenuItem(item);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(104, started.requestCode);
	}

	/**
	 * On the categories tab the menu offers check update, settings, about and quit; item ids 3 and
	 * 1 open screens, 2 shows the progress dialog and 6 asks before quitting.
	 */
	@Test
	public void optionsMenuOpensScreensChecksUpdateAndQuitsAfterAsking() {
		start();
		assertEquals(List.of(activity.getString(R.string.check_update), activity.getString(R.string.settings),
				activity.getString(R.string.about), activity.getString(R.string.quit)), menuTitles());
		assertOpens(3, SettingsActivity.class);
		assertOpens(1, AboutActivity.class);
		shadowOf(activity).clickMenuItem(2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		shadowOf(activity).clickMenuItem(6);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.whether_to_exit), shadowOf(ask).getMessage().toString());
		// Declining keeps the activity running and its notification posted.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(notificationShown());
		shadowOf(activity).clickMenuItem(6);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notificationShown());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void observerServiceWatchesStorageUntilTheActivityIsDestroyed() {
		start();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(FileObserverService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the started service without running it, so the test creates it from
		// the recorded intent.
		Robolectric.buildService(FileObserverService.class, service).create();
		// The shadow of the shared observer holds the watched directories and the running watcher.
		Object watcher = Shadow.extract(FileEventObserver.sharedInstance);
		Map<String, ?> watched = ReflectionHelpers.getField(watcher, "watchedDirectories");
		assertTrue(watched.containsKey(storage.getAbsolutePath()));
		assertNotNull(ReflectionHelpers.getField(watcher, "watcherRunnable"));
		// Destroying the activity must stop the watcher, which clears the field.
		controller.destroy();
		assertNull(ReflectionHelpers.getField(watcher, "watcherRunnable"));
	}
}
