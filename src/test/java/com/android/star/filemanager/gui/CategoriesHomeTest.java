/*
 * Checks the category home that FileManagerActivity shows as its current embedded activity. It
 * covers the counts, sizes, storage bar and free-space texts after the media scan, the database
 * rows and MediaStore entries that scan writes, rescans from the broadcast receiver and the
 * refresh menu, the tiles that open each screen, and what happens once the storage directory is
 * deleted. setUp writes seven files of 1 to 7 MB, and each test builds the app with start(). Most
 * tests then wait with scan() for the scan the home runs. Several checks read private fields by
 * reflection.
 */
package com.android.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import com.android.star.filemanager.AppTestSupport;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.task.MediaScanner;
import com.android.star.filemanager.database.FileDatabase;
import com.android.star.filemanager.receiver.MediaScannerReceiver;
import com.quararex.sdw.woa.recommend.PublicSoftWareListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesHomeTest {

	/**
	 * One mebibyte. It sets the file lengths in setUp and divides the storage total in the bar
	 * check, so every expected size is a whole multiple of it.
	 */
	private static final long MB = 1024 * 1024;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The storage directory that setUp gets from AppTestSupport. The StatFs sizes and the absolute
	 * paths expected in the database are all taken relative to it.
	 */
	private File storage;
	/**
	 * Kept so tests can pause and resume the app, which makes the home reload or restart its scan.
	 */
	private ActivityController<FileManagerActivity> controller;
	private FileManagerActivity activity;
	/**
	 * Reassigned by each start(). It is the activity the host's LocalActivityManager reports as
	 * current after setup, and most assertions inspect it.
	 */
	private CategoriesBrowserActivity home;

	@After
	public void awaitAppThreads() {
		// Lets threads the app started finish, so one test's scan or loader cannot still be
		// writing when the next test sets up its files.
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		storage = AppTestSupport.registerStandIns();
		// With the sizes below, the category totals are: document 2 files and 2 MB (docs/a.txt and
		// b.txt), music 3 MB, photo 4 MB, archive 5 MB, apk 6 MB and video 7 MB. The subfolders
		// docs and music require the scan to descend into directories.
		String[] names = { "docs/a.txt", "b.txt", "music/c.mp3", "d.jpg", "e.zip", "f.apk", "g.mp4" };
		long[] sizes = { 1, 1, 3, 4, 5, 6, 7 };
		for (int i = 0; i < names.length; i++) {
			File file = new File(storage, names[i]);
			file.getParentFile().mkdirs();
			try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
				// setLength gives the file its exact length without writing any data. For example,
				// g.mp4 becomes 7 * 1048576 = 7340032 bytes.
				out.setLength(sizes[i] * MB);
			}
		}
	}

	private void start() {
		// setup() drives the app to the resumed state, and this starts the first scan that scan(()
		// -> { }) waits for.
		controller = Robolectric.buildActivity(FileManagerActivity.class).setup();
		activity = controller.get();
		home = (CategoriesBrowserActivity) activity.getLocalActivityManager().getCurrentActivity();
	}

	private void scan(Runnable trigger) {
		trigger.run();
		// The bar must first be seen VISIBLE so the trigger is shown to start a scan. Without this
		// step, the GONE check below could pass at once on the state from before the trigger.
		assertTrue(AppTestSupport.idleUntil(() -> home.scanProgressBar.getVisibility() == View.VISIBLE, 10000));
		// Also requires the scanner to report it has stopped, because the bar being hidden alone
		// does not prove the scan finished.
		assertTrue(AppTestSupport.idleUntil(
				() -> home.scanProgressBar.getVisibility() == View.GONE && !MediaScanner.getInstance(context).isScanning(), 30000));
	}

	private List<String> texts() {
		return AppTestSupport.screenTexts(home.getWindow().getDecorView());
	}

	/**
	 * Builds the text of a size line. For example, size(R.string.music, 3 * MB) gives the music
	 * label, one space, and formatFileSize of 3145728 bytes.
	 */
	private String size(int label, long bytes) {
		return home.getString(label) + " " + Formatter.formatFileSize(home, bytes);
	}

	private void assertCategoriesShown() {
		List<String> texts = texts();
		// The count lines use R.string.document, but the document size line uses R.string.docustr.
		// Every expected value comes from the file sizes written in setUp.
		String[] counts = { home.getString(R.string.document) + " (2)", home.getString(R.string.music) + " (1)",
				home.getString(R.string.video) + " (1)", home.getString(R.string.archive) + " (1)",
				home.getString(R.string.photo) + " (1)", home.getString(R.string.apk) + " (1)",
				size(R.string.docustr, 2 * MB), size(R.string.music, 3 * MB), size(R.string.photo, 4 * MB),
				size(R.string.archive, 5 * MB), size(R.string.apk, 6 * MB), size(R.string.video, 7 * MB) };
		for (String expected : counts) {
			// The message includes all screen texts so a failure shows what the home displayed
			// instead.
			assertTrue(expected + " in " + texts, texts.contains(expected));
		}
	}

	private static void deleteStorage() throws Exception {
		try (java.util.stream.Stream<Path> paths = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
			// Reverse order puts deeper paths first, so each directory is already empty when it is
			// deleted. The storage root itself is also removed, which is how the tests make the
			// storage missing.
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	@Test
	public void homeShowsCountsSizesStorageBarAndFreeSpaceAfterTheScan() {
		start();
		scan(() -> { });
		assertCategoriesShown();
		// This toast is expected on the first run. savedStatisticsShowAfterARestartWithoutStorage
		// checks that it is absent when statistics are already saved.
		assertTrue(ShadowToast.showedToast(home.getString(R.string.the_first_initializing)));
		StatFs sd = new StatFs(storage.getPath());
		StatFs data = new StatFs(Environment.getDataDirectory().getPath());
		StatFs root = new StatFs(Environment.getRootDirectory().getPath());
		// the bar's total, then the sizes in the order setSizes takes them: document, apk, archive, photo, music, video
		List<Double> bar = new ArrayList<Double>();
		for (String field : new String[] { "totalMb", "documentMb", "apkMb", "archiveMb", "photoMb", "musicMb", "videoMb" }) {
			// Each name is a private double field of the storage bar, read by reflection.
			bar.add(ReflectionHelpers.getField(home.storageBar, field));
		}
		// The total is an integer division done before the cast, so any fraction of a megabyte is
		// dropped. The other six values are the category sizes from setUp, in megabytes.
		assertEquals(List.of((double) (sd.getBlockCountLong() * sd.getBlockSizeLong() / MB), 2.0, 6.0, 5.0, 4.0, 3.0, 7.0), bar);
		assertEquals(Formatter.formatFileSize(home, sd.getAvailableBlocksLong() * sd.getBlockSizeLong()),
				home.sdcardStateText.getText().toString());
		// The phone text is the free space of the data and root partitions added together.
		assertEquals(Formatter.formatFileSize(home, data.getAvailableBlocksLong() * data.getBlockSizeLong()
				+ root.getAvailableBlocksLong() * root.getBlockSizeLong()), home.phoneStateText.getText().toString());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		assertEquals(Formatter.formatFileSize(home, memory.availMem), home.memoryStateText.getText().toString());
	}

	/**
	 * Reads one column from every remaining row and closes the cursor, so callers can pass a fresh
	 * query result inline.
	 */
	private static List<String> column(Cursor cursor, int column) {
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(column));
		}
		cursor.close();
		return values;
	}

	private String path(String name) {
		return new File(storage, name).getAbsolutePath();
	}

	@Test
	public void scanStoresFilesAndStatisticsThenHidesProgressWithTheAppStillOpen() {
		start();
		scan(() -> { });
		assertFalse(activity.isFinishing());
		assertFalse(home.isFinishing());
		// The test takes the app's file-operation lock before opening FileDatabase itself, so no
		// app thread that also takes this lock can run while the rows are read.
		FileOperationLock.lock.lock();
		try {
			FileDatabase database = new FileDatabase(context).open();
			// The order of listDocuments is not checked, so the paths are sorted before comparing.
			assertEquals(List.of(path("b.txt"), path("docs/a.txt")), column(database.listDocuments(), 1).stream().sorted().toList());
			assertEquals(List.of(path("e.zip")), column(database.listArchivers(), 1));
			assertEquals(List.of(path("f.apk")), column(database.listApkArchivers(), 1));
			Cursor statistics = database.getStatistics();
			assertTrue(statistics.moveToFirst());
			// sizes document, apk, archive, photo, music, video; counts the same and applications, favourites
			long[] expected = { 2 * MB, 6 * MB, 5 * MB, 4 * MB, 3 * MB, 7 * MB, 2, 1, 1, 1, 1, 1, 1, 0 };
			for (int i = 0; i < expected.length; i++) {
				// Column 0 is never checked. The fourteen values start at column 1, which is why
				// the index is i + 1.
				assertEquals("column " + (i + 1), expected[i], statistics.getLong(i + 1));
			}
			statistics.close();
			database.close();
		} finally {
			FileOperationLock.lock.unlock();
		}
		Uri[] media = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI };
		String[] files = { "d.jpg", "music/c.mp3", "g.mp4" };
		// Each MediaStore table must hold exactly one row, and its _data path must be the file of
		// that type.
		for (int i = 0; i < 3; i++) {
			assertEquals(List.of(path(files[i])),
					column(context.getContentResolver().query(media[i], new String[] { "_data" }, null, null, null), 0));
		}
	}

	@Test
	public void aRescanAskedForDuringAScanStopsThatScanAndLeavesOneHourlyScan() {
		start();
		MediaScanner scanner = MediaScanner.getInstance(context);
		// Waits until the first scan is running, so the broadcast below arrives during a scan.
		assertTrue(AppTestSupport.idleUntil(scanner::isScanning, 10000));
		new MediaScannerReceiver().onReceive(context, new Intent("filemanager.intent.action.MEDIA.SCAN"));
		AppTestSupport.awaitBackgroundThreads();
		// The scanner's private scanTask runnable, compared by identity with the callbacks queued
		// on the main looper.
		Runnable hourly = ReflectionHelpers.getField(scanner, "scanTask");
		int pending = 0;
		// Walks the main looper's pending messages as a linked list, through the private fields
		// mMessages and next.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			pending += m.getCallback() == hourly ? 1 : 0;
		}
		// Exactly one queued scanTask means the request neither left the earlier posting in place
		// nor added a second one.
		assertEquals(1, pending);
	}

	@Test
	public void aScanStoppedByATileStartsAgainWhenTheHomeComesBack() {
		start();
		assertTrue(AppTestSupport.idleUntil(MediaScanner.getInstance(context)::isScanning, 10000));
		// The tile is clicked while the scan is running. The pause that follows lets background
		// threads settle before the home comes back.
		home.findViewById(R.id.documentLinearLayout).performClick();
		controller.pause();
		AppTestSupport.awaitBackgroundThreads();
		// Resuming is the trigger here, so the progress bar must reappear and the full counts must
		// show again.
		scan(controller::resume);
		assertCategoriesShown();
	}

	@Test
	public void savedStatisticsShowAfterARestartWithoutStorage() throws Exception {
		start();
		scan(() -> { });
		AppTestSupport.registerStandIns();
		// The database from the first scan is kept, while every file under the storage root is
		// removed.
		deleteStorage();
		ShadowToast.reset();
		start();
		// The counts can only come from the saved statistics, because no files remain to scan.
		assertTrue(AppTestSupport.idleUntil(() -> texts().contains(home.getString(R.string.document) + " (2)"), 10000));
		assertCategoriesShown();
		assertEquals(View.GONE, home.scanProgressBar.getVisibility());
		assertFalse(ShadowToast.showedToast(home.getString(R.string.the_first_initializing)));
	}

	@Test
	public void refreshRescansAndWarnsWhenStorageIsMissing() throws Exception {
		start();
		scan(() -> { });
		// An empty h.txt should raise the document count from 2 to 3 once the rescan below runs.
		new File(storage, "h.txt").createNewFile();
		// Menu item 4 must start a scan, because scan() waits for the progress bar to appear and
		// then hide.
		scan(() -> shadowOf(home).clickMenuItem(4));
		assertTrue(texts().contains(home.getString(R.string.document) + " (3)"));

		deleteStorage();
		shadowOf(home).clickMenuItem(4);
		// The condition is never true, so this just idles the looper for the full second. The
		// progress bar must stay hidden the whole time.
		AppTestSupport.idleUntil(() -> false, 1000);
		assertEquals(View.GONE, home.scanProgressBar.getVisibility());
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals(home.getString(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone),
				shadowOf(warning).getMessage().toString());
	}

	@Test
	public void tilesOpenTheirScreensAndWarnWhenStorageIsMissing() throws Exception {
		start();
		int[] tiles = { R.id.documentLinearLayout, R.id.musicLinearLayout, R.id.videoLinearLayout, R.id.photoLinearLayout,
				R.id.archiveLinearLayout, R.id.apkLinearLayout, R.id.appLinearLayout, R.id.favoritesLinearLayout };
		Class<?>[] screens = { DocumentActivity.class, MusicActivity.class, VideoActivity.class, PhotoActivity.class,
				ArchiveActivity.class, InstallPackageActivity.class, ApplicationActivity.class, FavoritesActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			// Every tile opens its screen for a result with the same request code.
			assertEquals(104, started.requestCode);
		}
		home.findViewById(R.id.boutiqueLinearLayout).performClick();
		assertEquals(PublicSoftWareListActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

		deleteStorage();
		home.findViewById(R.id.documentLinearLayout).performClick();
		// A null means the tile started nothing once the storage was gone. The warning dialog is
		// shown instead.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		assertEquals(home.getString(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void countsACategoryScreenFindsShowOnTheHomeOnReturn() {
		start();
		scan(() -> { });
		// Removed after the scan, so the database still lists two documents.
		new File(storage, "b.txt").delete();
		home.findViewById(R.id.documentLinearLayout).performClick();
		controller.pause();
		// Builds the DocumentActivity from the intent the tile started, because Robolectric
		// records that intent without launching the activity.
		DocumentActivity documents = Robolectric
				.buildActivity(DocumentActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		ListView list = documents.findViewById(R.id.listview);
		// The screen's own load finds only a.txt.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
		// While paused, the home still shows the count saved by the scan.
		assertTrue(texts().contains(home.getString(R.string.document) + " (2)"));
		controller.resume();
		AppTestSupport.idleUntil(() -> false, 200);
		// After resuming and idling 200 ms, the home shows the count the document screen found.
		assertTrue(texts().contains(home.getString(R.string.document) + " (1)"));
	}
}
