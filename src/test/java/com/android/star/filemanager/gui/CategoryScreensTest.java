/*
 * Checks the screens for music, video, photo, document, archive, package and favourite files. It
 * covers their rows, the format spinner, sorting, opening files, context menus, the selection bar,
 * refresh behaviour and thumbnails, and the counts they report back to the home. Files are written
 * with put and indexed in one of two ways: scan() runs the scanner directly, or startApp() waits
 * for the scan the app starts itself. A screen is built either by tap(), which follows the intent
 * a home tile started, or by open(), which builds the class directly. Both wait until rows are
 * shown and FileOperationLock.lock is free. Requests to the files tab are checked by
 * assertFilesTabGets, which hands the intent back to the running home.
 */
package com.android.star.filemanager.gui;

import static com.android.star.filemanager.AppTestSupport.idleUntil;
import static com.android.star.filemanager.AppTestSupport.screenTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.star.filemanager.AppTestSupport;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.task.MediaScanner;
import com.android.star.filemanager.database.FileDatabase;
import com.android.star.filemanager.ui.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

	/**
	 * The application context, used for strings, the content resolver, preferences and
	 * shadowOf(app) to read started intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The storage directory from AppTestSupport. put() resolves every test path against it.
	 */
	private File sd;
	/**
	 * Set only by startApp(). homeShows, tap, current and assertFilesTabGets all need it, so tests
	 * that only call scan() must not use them.
	 */
	private ActivityController<FileManagerActivity> home;

	@After
	public void awaitAppThreads() {
		// Lets threads the app started finish, so a scan or loader from one test cannot run into
		// the next test's files.
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		sd = AppTestSupport.registerStandIns();
	}

	@Test
	public void screensListTheFoundFilesDropVanishedOnesAndSetTheHomeCounts() throws Exception {
		int[] tiles = { R.id.musicLinearLayout, R.id.videoLinearLayout, R.id.photoLinearLayout,
				R.id.documentLinearLayout, R.id.archiveLinearLayout, R.id.apkLinearLayout };
		int[] labels = { R.string.music, R.string.video, R.string.photo, R.string.document, R.string.archive, R.string.apk };
		String[] kinds = { "mp3", "mp4", "png", "txt", "zip", "apk" };
		// Each of the six types gets a 10-byte a file and a 20-byte b file in its own folder, so
		// every home tile first shows 2.
		for (String kind : kinds) {
			put(kind + "/a." + kind, 10);
			put(kind + "/b." + kind, 20);
		}
		startApp();
		assertTrue(homeShows(tile(R.string.music, 2), tile(R.string.apk, 2)));
		for (String kind : kinds) {
			// The b files are deleted after the scan, so the database still holds two entries per
			// type until a screen loads and finds only one.
			new File(sd, kind + "/b." + kind).delete();
		}
		for (int i = 0; i < tiles.length; i++) {
			BaseActivity screen = tap(tiles[i], 1);
			View row = screen.fileListView.getChildAt(0);
			assertEquals("a." + kinds[i], text(row, R.id.fileText));
			// The row reports the real 10-byte size and then a time line, whose value is not
			// checked.
			assertTrue(text(row, R.id.fileInfo), text(row, R.id.fileInfo).startsWith("Size: 10 B\nTime: "));
			assertTrue(((ImageView) row.findViewById(R.id.fileIcon)).getDrawable() != null);
			assertEquals(View.GONE, screen.foundText.getVisibility());
			// Opening the screen alone must lower the home tile to 1, which shows the screen
			// writes back what it found.
			assertTrue(tile(labels[i], 1), homeShows(tile(labels[i], 1)));
		}
		Uri[] media = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI };
		// The screen's load also removed the deleted file from each MediaStore table.
		for (Uri uri : media) {
			assertEquals(1, count(app.getContentResolver().query(uri, null, null, null, null)));
		}
		FileDatabase db = new FileDatabase(app).open();
		assertEquals(1, count(db.listDocuments()));
		assertEquals(1, count(db.listArchivers()));
		assertEquals(1, count(db.listApkArchivers()));
		Cursor statistics = db.getStatistics();
		statistics.moveToFirst();
		// Columns 7 to 12 hold the six category counts, and each must now be 1.
		for (int column = 7; column <= 12; column++) {
			assertEquals(statistics.getColumnName(column), 1, statistics.getInt(column));
		}
		statistics.close();
		db.close();
	}

	@Test
	public void eachFormatOfTheSpinnerShowsOnlyFilesOfThatFormat() throws Exception {
		Object[][] screens = { { MusicActivity.class, "mp3 wav mid ogg" }, { PhotoActivity.class, "png jpg gif bmp tif" },
				{ VideoActivity.class, "mp4 3gp avi mov rmvb flv" }, { DocumentActivity.class, "txt doc ppt xls pdf htm xml" },
				{ ArchiveActivity.class, "zip tar jar rar gz bz 7z" } };
		for (Object[] screen : screens) {
			String[] formats = ((String) screen[1]).split(" ");
			for (int i = 0; i < formats.length; i++) {
				// Each format gets one 10-byte file named by its position in the list. For
				// example, the photo list gives p png/1.png, jpg/2.jpg and so on up to tif/5.tif.
				put(formats[i] + "/" + (i + 1) + "." + formats[i], 10);
			}
		}
		scan();
		for (Object[] screen : screens) {
			String[] formats = ((String) screen[1]).split(" ");
			BaseActivity list = open((Class<? extends BaseActivity>) screen[0], formats.length);
			Spinner spinner = (Spinner) list.findViewById(R.id.fileSpinner);
			for (int i = 1; i <= formats.length; i++) {
				// Spinner position 0 lists all formats, and position i shows only the i-th format
				// of the list. With the music screen, position 2 must leave just 2.wav.
				spinner.setSelection(i);
				List<String> only = Arrays.asList(i + "." + formats[i - 1]);
				assertTrue(only + " in " + names(list), idleUntil(() -> names(list).equals(only), 3000));
			}
			spinner.setSelection(0);
			// Back at position 0, the adapter must again hold every file. The size check waits
			// until more than one row is laid out, not just the first.
			assertTrue(idleUntil(() -> list.fileAdapter.getCount() == formats.length && names(list).size() > 1, 3000));
		}
	}

	@Test
	public void sortDialogAndOrderButtonReorderTheListAndTheChoiceIsKept() throws Exception {
		// Sizes run b 300, c 200, a 100, and modification times run b oldest, c, then a newest.
		// Both keys therefore give b, c, a in one direction and a, c, b in the other.
		put("m/b.mp3", 300).setLastModified(1000000000000L);
		put("m/a.mp3", 100).setLastModified(1300000000000L);
		put("m/c.mp3", 200).setLastModified(1200000000000L);
		scan();
		MusicActivity music = open(MusicActivity.class, 3);
		// The first order is by name.
		assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3"), names(music));
		// The order button flips the current order.
		music.findViewById(R.id.sortImage).performClick();
		assertTrue(idleUntil(() -> names(music).equals(Arrays.asList("c.mp3", "b.mp3", "a.mp3")), 3000));
		chooseSort(music, 1);
		assertTrue(idleUntil(() -> names(music).equals(Arrays.asList("b.mp3", "c.mp3", "a.mp3")), 3000));
		music.findViewById(R.id.sortImage).performClick();
		assertTrue(idleUntil(() -> names(music).equals(Arrays.asList("a.mp3", "c.mp3", "b.mp3")), 3000));
		chooseSort(music, 2);
		assertTrue(idleUntil(() -> names(music).equals(Arrays.asList("b.mp3", "c.mp3", "a.mp3")), 3000));
		// A newly opened screen shows the same order, so the sort choice outlived the screen that
		// made it.
		assertEquals(Arrays.asList("b.mp3", "c.mp3", "a.mp3"), names(open(MusicActivity.class, 3)));
	}

	@Test
	public void tappingARowOpensItWithItsViewerInstallerOrArchiveBrowser() throws Exception {
		File mp3 = put("a.mp3", 10);
		File txt = put("a.txt", 10);
		File apk = put("a.apk", 10);
		File rar = put("a.rar", 10);
		// These three archive types are expected to open in ArchiveBrowseActivity, while a.rar
		// goes to an outside viewer.
		String[] browsed = { "a.zip", "a.tar", "a.jar" };
		for (String name : browsed) {
			put(name, 10);
		}
		scan();
		assertViews(open(MusicActivity.class, 1), 0, mp3, "audio/mpeg");
		assertViews(open(DocumentActivity.class, 1), 0, txt, "text/plain");
		assertViews(open(InstallPackageActivity.class, 1), 0, apk, "application/vnd.android.package-archive");
		ArchiveActivity archives = open(ArchiveActivity.class, 4);
		for (int row = 0; row < 4; row++) {
			// The row order of the four archives is not fixed, so each row is matched by its file.
			File file = ((FileInfo) archives.fileAdapter.getItem(row)).getFile();
			if (file.equals(rar)) {
				assertViews(archives, row, rar, "application/rar");
			} else {
				click(archives, row);
				Intent browse = shadowOf(app).getNextStartedActivity();
				assertEquals(ArchiveBrowseActivity.class.getName(), browse.getComponent().getClassName());
				assertEquals(Uri.fromFile(file), browse.getData());
			}
		}
	}

	@Test
	public void contextMenuAddsToFavouritesShowsPropertiesSendsDeletesAndCuts() throws Exception {
		File a = put("m/a.mp3", 100);
		File b = put("m/b.mp3", 200);
		put("m/c.wav", 300);
		startApp();
		BaseActivity music = tap(R.id.musicLinearLayout, 3);
		contextMenu(music, 0);
		// The menu for a music row lists seven entries in this order.
		assertEquals(Arrays.asList("Delete", "Cut", "Copy", "Send", "Add to favorites", "Properties", "Cancel"), menuTitles());
		pick(R.string.collection);
		assertEquals(app.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
		contextMenu(music, 0);
		// A second add of the same file is refused with its own toast.
		pick(R.string.collection);
		assertEquals(app.getString(R.string.it_already_exists_in_your_favorites), ShadowToast.getTextOfLatestToast());

		contextMenu(music, 0);
		pick(R.string.property);
		Dialog property = ShadowDialog.getLatestDialog();
		// The dialog fills in asynchronously, so the test waits for the size text "100 B" to
		// appear.
		assertTrue(idleUntil(() -> screenTexts(property.getWindow().getDecorView()).contains("100 B"), 3000));
		List<String> texts = screenTexts(property.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(a.getAbsolutePath()) && texts.contains("Yes"));
		// Some text must look like a timestamp in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
		property.findViewById(R.id.closeProperty).performClick();
		assertFalse(property.isShowing());

		contextMenu(music, 0);
		pick(R.string.send);
		// The started intent carries the actual send intent in EXTRA_INTENT, with the file's Uri
		// as its stream.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

		((Spinner) music.findViewById(R.id.fileSpinner)).setSelection(1);
		// Spinner position 1 leaves only the mp3 files, so c.wav drops out of the list.
		assertTrue(idleUntil(() -> names(music).equals(Arrays.asList("a.mp3", "b.mp3")), 3000));
		contextMenu(music, 1);
		pick(R.string.delete);
		// The delete is carried out only after the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> names(music).equals(Arrays.asList("a.mp3")), 5000));
		assertFalse(b.exists());
		// Music falls to 2 (a.mp3 and c.wav), and favourites stays 1 because only a.mp3 was added.
		assertTrue(homeShows(tile(R.string.music, 2), tile(R.string.favorites, 1)));

		contextMenu(music, 0);
		pick(R.string.cut);
		// Cut sends the files tab type 1 under ExtraPaste, and the files tab must show its paste
		// bar.
		assertFilesTabGets(1, "ExtraPaste", Arrays.asList(a));
		assertEquals(View.VISIBLE, ((BaseActivity) current()).pasteBar.getVisibility());
	}

	@Test
	public void selectionBarSendsDeletesCopiesAndCompressesTheTickedRows() throws Exception {
		File a = put("p/a.png", 100);
		File b = put("p/b.png", 200);
		put("p/c.png", 300);
		startApp();
		BaseActivity photos = tap(R.id.photoLinearLayout, 3);
		View bar = photos.findViewById(R.id.bottomBar);
		// Ticking a row shows the bottom bar, and unticking the last ticked row hides it again.
		tick(photos, 2);
		assertEquals(View.VISIBLE, bar.getVisibility());
		tick(photos, 2);
		assertEquals(View.GONE, bar.getVisibility());
		tick(photos, 0);
		tick(photos, 1);
		photos.findViewById(R.id.sendBarButton).performClick();
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The two ticked files are sent as a list of Uris, in row order.
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		photos.findViewById(R.id.favoritesBarButton).performClick();
		// Adding to favourites clears the selection and hides the bar, and favourites counts both
		// files.
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(homeShows(tile(R.string.favorites, 2)));
		tick(photos, 2);
		photos.findViewById(R.id.delectBarButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> names(photos).equals(Arrays.asList("a.png", "b.png")), 5000));
		assertTrue(homeShows(tile(R.string.photo, 2)));

		tick(photos, 0);
		tick(photos, 1);
		photos.findViewById(R.id.compressBarButton).performClick();
		// With two files ticked, the compress menu offers three formats.
		assertEquals(Arrays.asList("ZIP format", "JAR format", "TAR format", "Cancel"), menuTitles());
		pick(R.string.zip_format);
		assertFilesTabGets(1, "ExtraCompress", Arrays.asList(a, b));
		assertEquals(View.VISIBLE, ((BaseActivity) current()).saveBar.getVisibility());
		// The lists below come out as [a] and then [b], so the earlier ticks no longer hold after
		// each hand-off to the files tab.
		tick(photos, 0);
		photos.findViewById(R.id.compressBarButton).performClick();
		// With a single file ticked, GZIP and BZIP2 are offered as well.
		assertEquals(Arrays.asList("ZIP format", "JAR format", "TAR format", "GZIP format", "BZIP2 format", "Cancel"), menuTitles());
		pick(R.string.bzip_format);
		// BZIP2 reaches the files tab as type 4, ZIP as type 1, and copy as type 2.
		assertFilesTabGets(4, "ExtraCompress", Arrays.asList(a));

		tick(photos, 1);
		photos.findViewById(R.id.copyBarButton).performClick();
		assertFilesTabGets(2, "ExtraPaste", Arrays.asList(b));
	}

	@Test
	public void favouritesListFiltersRemovesAfterAskingAndOpensFoldersInTheFilesTab() throws Exception {
		File folder = new File(sd, "Fav");
		put("Fav/inner.txt", 10);
		File file = put("f.txt", 10);
		FileDatabase db = new FileDatabase(app).open();
		// The test writes the favourites into the database itself: one folder and one file.
		db.insertFavorite(folder.getAbsolutePath());
		db.insertFavorite(file.getAbsolutePath());
		db.close();
		startApp();
		BaseActivity favourites = tap(R.id.favoritesLinearLayout, 2);
		Spinner spinner = (Spinner) favourites.findViewById(R.id.fileSpinner);
		// Position 1 lists only files, position 2 only folders, and position 0 both, with f.txt
		// before Fav.
		spinner.setSelection(1);
		assertTrue(idleUntil(() -> names(favourites).equals(Arrays.asList("f.txt")), 3000));
		spinner.setSelection(2);
		assertTrue(idleUntil(() -> names(favourites).equals(Arrays.asList("Fav")), 3000));
		spinner.setSelection(0);
		assertTrue(idleUntil(() -> names(favourites).equals(Arrays.asList("f.txt", "Fav")), 3000));

		contextMenu(favourites, 0);
		assertEquals(Arrays.asList("Remove from favorites", "Properties", "Cancel"), menuTitles());
		pick(R.string.cancel_collection);
		// The negative button leaves the favourite in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("f.txt", "Fav"), names(favourites));
		contextMenu(favourites, 0);
		pick(R.string.cancel_collection);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> names(favourites).equals(Arrays.asList("Fav")), 3000));
		assertEquals(app.getString(R.string.cancel_successfully), ShadowToast.getTextOfLatestToast());
		// Removing a favourite deletes only its database row, never the file it points to.
		assertTrue(file.exists());
		db.open();
		assertEquals(1, count(db.listFavorites()));
		db.close();
		assertTrue(homeShows(tile(R.string.favorites, 1)));

		// Fav is now the only row. Tapping a favourite folder starts FileManagerActivity with
		// ExtraFavorites set.
		click(favourites, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("ExtraFavorites", false));
		// Handing that intent back to the home must switch it to the files tab, showing the
		// folder's content.
		home.newIntent(open);
		assertTrue(idleUntil(() -> current() instanceof FilesBrowserActivity
				&& screenTexts(current().getWindow().getDecorView()).contains("inner.txt"), 5000));
	}

	@Test
	public void aFileDeletedElsewhereVanishesOnRefreshUntilTheListIsEmpty() throws Exception {
		File a = put("m/a.mp3", 10);
		File b = put("m/b.mp3", 10);
		scan();
		MusicActivity music = open(MusicActivity.class, 2);
		b.delete();
		// Menu item 4 reloads the list, and the reload drops rows whose file is gone.
		shadowOf(music).clickMenuItem(4);
		assertTrue(idleUntil(() -> names(music).equals(Arrays.asList("a.mp3")), 5000));
		a.delete();
		shadowOf(music).clickMenuItem(4);
		// An empty result shows foundText instead of rows.
		assertTrue(idleUntil(() -> music.foundText.getVisibility() == View.VISIBLE, 5000));
		// Idles a further 300 ms so any late load could land before the empty list is checked.
		idleUntil(() -> false, 300);
		assertEquals(Arrays.asList(), names(music));
	}

	@Test
	public void aRefreshWhileTheLastLoadIsStillQueuedListsEachFileOnce() throws Exception {
		for (String kind : "mp3 png mp4 txt zip apk".split(" ")) {
			put("r/a." + kind, 10);
		}
		scan();
		for (Class<? extends BaseActivity> screen : Arrays.asList(MusicActivity.class, PhotoActivity.class, VideoActivity.class,
				DocumentActivity.class, ArchiveActivity.class, InstallPackageActivity.class)) {
			BaseActivity list = open(screen, 1);
			for (int i = 0; i < 2; i++) {
				// Two reloads in a row, each followed by waiting for background threads. The
				// adapter must still hold the single file once, not twice.
				shadowOf(list).clickMenuItem(4);
				AppTestSupport.awaitBackgroundThreads();
			}
			idleUntil(() -> false, 300);
			assertEquals(screen.getSimpleName(), 1, list.fileAdapter.getCount());
		}
	}

	@Test
	public void backOrRefreshWhileTheScreenWaitsForTheScanStopsOrRestartsItsLoad() throws Exception {
		put("m/a.mp3", 10);
		put("m/b.mp3", 10);
		put("d/a.txt", 10);
		scan();
		MusicActivity music;
		DocumentActivity documents;
		// Holding the lock keeps both screens from loading, so the refresh and the back press
		// below happen while each screen is still waiting.
		FileOperationLock.lock.lock();
		try {
			music = Robolectric.buildActivity(MusicActivity.class).setup().get();
			shadowOf(music).clickMenuItem(4);
			documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
			documents.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			documents.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// Back while waiting must finish the screen.
			assertTrue(documents.isFinishing());
		} finally {
			FileOperationLock.lock.unlock();
		}
		// A final copy of music so the lambda can capture it.
		MusicActivity shown = music;
		assertTrue(idleUntil(() -> names(shown).size() == 2, 5000));
		// Idles another 500 ms to show the restarted load did not list the files twice.
		idleUntil(() -> false, 500);
		assertEquals(Arrays.asList("a.mp3", "b.mp3"), names(music));
		// The screen closed by back never filled its adapter.
		assertEquals(0, documents.fileAdapter.getCount());
	}

	@Test
	public void withShowThumbRowsShowThePictureAndThePackageIconAndAskTheProviderForAVideoFrame() throws Exception {
		// The provider answers for the media authority, so thumbnail requests reach FrameProvider.
		Robolectric.setupContentProvider(FrameProvider.class, "media");
		new File(sd, "p").mkdirs();
		// A real 64x32 PNG, so the photo row has a picture to decode as its icon.
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(sd, "p/a.png"));
		ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "png", new File(app.getCacheDir(), "frame.png"));
		put("v/a.mp4", 10);
		put("k/a.apk", 0);
		// Replaces the empty a.apk with the content of target/resources.ap_, so the package screen
		// has an icon to read.
		Files.copy(Paths.get("target/resources.ap_"), new File(sd, "k/a.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
		scan();
		for (Class<? extends BaseActivity> screen : Arrays.asList(PhotoActivity.class, InstallPackageActivity.class)) {
			BaseActivity list = open(screen, 1);
			FileInfo row = (FileInfo) list.fileAdapter.getItem(0);
			// The icon must become a BitmapDrawable and be the same object the row's image view
			// shows.
			assertTrue(screen.getSimpleName(), idleUntil(() -> row.getIcon() instanceof BitmapDrawable
					&& ((ImageView) list.fileListView.getChildAt(0).findViewById(R.id.fileIcon)).getDrawable() == row.getIcon(), 5000));
		}
		VideoActivity videos = open(VideoActivity.class, 1);
		// The expected request is the video's MediaStore Uri, built from the id the row carries.
		Uri frame = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				((FileInfo) videos.fileAdapter.getItem(0)).getId());
		assertTrue(idleUntil(() -> frame.equals(FrameProvider.asked), 5000));

		// With the showthumb preference off, a photo row keeps no icon at all.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showthumb", false).commit();
		PhotoActivity photos = open(PhotoActivity.class, 1);
		idleUntil(() -> false, 500);
		assertEquals(null, ((FileInfo) photos.fileAdapter.getItem(0)).getIcon());
	}

	/**
	 * Serves, as the platform's media provider does, a picture of a frame as a video's thumbnail. Decoding it
	 * needs native graphics and java.io opened to Robolectric, which this build lacks, so the row keeps its icon.
	 */
	public static class FrameProvider extends MediaStoreProvider {
		/**
		 * Written on whatever thread calls the provider and read by the test's polling, so it is
		 * volatile to make the written Uri visible to the test thread.
		 */
		static volatile Uri asked;

		@Override
		public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
			// The requested Uri is recorded before any file work, so the test sees the request
			// even if decoding the frame fails.
			asked = uri;
			File frame = new File(getContext().getCacheDir(), "frame.png");
			// Serves the whole of frame.png, from offset 0 to its length, whatever the requested
			// Uri or type.
			return new AssetFileDescriptor(ParcelFileDescriptor.open(frame, ParcelFileDescriptor.MODE_READ_ONLY), 0, frame.length());
		}
	}

	private File put(String path, int size) throws IOException {
		// Paths are relative to the storage directory. Missing parent folders are created, and the
		// file is filled with size zero bytes.
		File file = new File(sd, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	private void scan() {
		// Calls the scanner's run() on the test thread, instead of waiting for the app to start a
		// scan.
		MediaScanner.getInstance(app).run();
	}

	/** Starts the app and lets the scan that it starts run to its end. */
	private void startApp() {
		home = Robolectric.buildActivity(FileManagerActivity.class).setup();
		View progress = ((CategoriesBrowserActivity) current()).scanProgressBar;
		// The bar must first be seen VISIBLE so the wait for GONE cannot pass before the scan has
		// begun.
		assertTrue(idleUntil(() -> progress.getVisibility() == View.VISIBLE, 30000));
		assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE, 60000));
	}

	private android.app.Activity current() {
		// The activity in the home's embedded LocalActivityManager, which is the category home or,
		// after a hand-off, the files tab.
		return home.get().getLocalActivityManager().getCurrentActivity();
	}

	private static String tile(int label, int count) {
		// Builds a tile's text as its label, a space and the count in brackets, matching the
		// home's layout.
		return RuntimeEnvironment.getApplication().getString(label) + " (" + count + ")";
	}

	/** Whether the home tiles show these texts once the user is back on them. */
	private boolean homeShows(String... texts) {
		// Pausing and resuming the home makes it reload the counts before the texts are polled.
		home.pause().resume();
		return idleUntil(() -> screenTexts(current().getWindow().getDecorView()).containsAll(Arrays.asList(texts)), 5000);
	}

	private BaseActivity tap(int tile, int rows) throws Exception {
		// The tile click only records an intent. Its class name is then used to build the screen
		// the tile would open.
		current().findViewById(tile).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		return open((Class<? extends BaseActivity>) Class.forName(intent.getComponent().getClassName()), rows);
	}

	private <T extends BaseActivity> T open(Class<T> screen, int rows) {
		T list = Robolectric.buildActivity(screen).setup().get();
		// All four must hold together: the expected row count, at least one laid-out row, the
		// loading text hidden, and no one holding the lock.
		assertTrue(screen.getSimpleName(), idleUntil(() -> list.fileAdapter.getCount() == rows
				&& list.fileListView.getChildCount() > 0 && list.findViewById(R.id.loadingTextView).getVisibility() == View.GONE
				&& loaded(), 20000));
		idleUntil(() -> true, 0);
		return list;
	}

	/** Whether no loader (nor a scan) holds the app's lock. */
	private static boolean loaded() {
		// tryLock fails while another thread holds the lock, and returns at once instead of
		// waiting.
		if (!FileOperationLock.lock.tryLock()) {
			return false;
		}
		// Released at once, so the check itself never keeps the lock.
		FileOperationLock.lock.unlock();
		return true;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The names the list shows, top to bottom. */
	private static List<String> names(BaseActivity list) {
		List<String> names = new ArrayList<String>();
		// Only laid-out children are read, so rows outside the list's visible area would be
		// missing.
		for (int i = 0; i < list.fileListView.getChildCount(); i++) {
			names.add(text(list.fileListView.getChildAt(i), R.id.fileText));
		}
		return names;
	}

	private static int count(Cursor cursor) {
		// Reads the row count and closes the cursor, so a query can be passed inline.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static void click(BaseActivity list, int row) {
		// Uses the row index as both position and id, then idles 100 ms so the intent the click
		// starts is recorded.
		list.fileListView.performItemClick(list.fileListView.getChildAt(row), row, row);
		idleUntil(() -> false, 100);
	}

	private void assertViews(BaseActivity list, int row, File file, String type) {
		click(list, row);
		// Opening a file must be a plain ACTION_VIEW with the file's Uri and the given MIME type.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals(type, view.getType());
	}

	private static void tick(BaseActivity list, int row) {
		// Idles first so the row views reflect the latest list state before the checkbox is
		// clicked.
		idleUntil(() -> false, 100);
		list.fileListView.getChildAt(row).findViewById(R.id.fileCheckbox).performClick();
	}

	private static void contextMenu(BaseActivity list, int row) {
		// Fails unless the list accepted the long-press and showed a menu.
		assertTrue(list.fileListView.showContextMenuForChild(list.fileListView.getChildAt(row)));
	}

	private static List<String> menuTitles() {
		// Context and compress menus show as the latest AlertDialog. The titles are read from its
		// list adapter.
		ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(items.getItem(i).toString());
		}
		return titles;
	}

	private void pick(int title) {
		// Finds the entry by its text. A missing title fails with the whole menu in the message.
		int index = menuTitles().indexOf(app.getString(title));
		if (index < 0) {
			fail(app.getString(title) + " not in " + menuTitles());
		}
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		idleUntil(() -> false, 100);
	}

	private static void chooseSort(BaseActivity list, int type) {
		list.findViewById(R.id.sortTypeImage).performClick();
		// The sort-type button opens a list dialog, and the given index is clicked in it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
	}

	/** Hands the intent the screen started to the app and checks the files tab got the mode, type and files. */
	private void assertFilesTabGets(int type, String mode, List<File> files) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FileManagerActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(mode, false));
		// A missing ExtraType reads as 0, which no expected type uses.
		assertEquals(type, intent.getIntExtra("ExtraType", 0));
		List<File> handed = new ArrayList<File>();
		// The list carries FileInfo items, and only their files are compared, in order.
		for (Object item : intent.getParcelableArrayListExtra("ExtraList")) {
			handed.add(((FileInfo) item).getFile());
		}
		assertEquals(files, handed);
		// Handing the intent back to the running home must make the files tab current.
		home.newIntent(intent);
		idleUntil(() -> false, 200);
		assertTrue(current() instanceof FilesBrowserActivity);
	}
}
