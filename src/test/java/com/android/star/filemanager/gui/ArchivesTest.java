/*
 * Each test gets a fresh storage folder from setUp. openFilesTab must run before any helper that
 * reads the files tab, since it sets main and files. Helpers drive that tab by tapping rows,
 * checking boxes and picking items from the latest alert dialog, with idleUntil as the wait
 * between steps. Archives the app writes are read back with Commons Compress, or extracted again
 * and compared as path-to-content maps. Named pipes made with mkfifo let an extract or browse
 * block on reading until feed writes into them, so cancelling can be tried while the work is still
 * running.
 */
package com.android.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.star.filemanager.AppTestSupport;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.compress.CompressListener;
import com.android.star.filemanager.compress.CompressTask;
import com.android.star.filemanager.compress.JarCompressThread;
import com.android.star.filemanager.compress.TarCompressThread;
import com.android.star.filemanager.compress.ZipCompressThread;
import com.android.star.filemanager.ui.BaseActivity;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Compress, extract, browse and open entries as the user does it, on the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

	/**
	 * Root returned by registerStandIns; every folder the tests create lives under it.
	 */
	private File storage;
	/**
	 * Controller of the home activity set by openFilesTab; it also receives the intent that
	 * returns from the music screen.
	 */
	private ActivityController<FileManagerActivity> main;
	/**
	 * The files tab activity hosted by main, read again whenever main gets a new intent.
	 */
	private FilesBrowserActivity files;

	@After
	public void awaitAppThreads() {
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		storage = AppTestSupport.registerStandIns();
	}

	@Test
	public void compressFromFilesTabArchivesFoldersAndFilesShowingEachFile() throws Exception {
		File work = dir("work");
		write(new File(work, "a/x.txt"), "ex");
		new File(work, "a/empty").mkdirs();
		write(new File(work, "b.txt"), "bee");
		openFilesTab();
		goTo(work);
		// Collects every text shown in compressText during the compress, so each file and folder
		// reported can be checked afterwards.
		List<String> shown = record(files.compressText);
		// With only the folder "a" checked, the format menu must not offer GZIP or BZIP2.
		List<String> forFolder = openFormatMenu("a");
		assertFalse(forFolder.contains("GZIP format") || forFolder.contains("BZIP2 format"));
		// Cancel closes the menu but keeps "a" checked, so the next compress call has only to add
		// b.txt.
		pickMenu("Cancel");

		compress("TAR format", null, "b.txt"); // "a" stays checked

		assertFalse(files.compressDialog.isShowing());
		assertTrue(shown.toString(), shown.containsAll(List.of("a", "x.txt", "empty", "b.txt")));
		// The name is left as proposed (null), and the archive takes the first checked item's
		// name: a.tar.
		assertTrue(rows().contains("a.tar"));
		TreeMap<String, String> expected = new TreeMap<>();
		expected.put("a/x.txt", "ex");
		// Since TreeMap equality is exact, the archive must hold just these three entries: the
		// empty folder is an entry with a trailing slash and no content, and "a" itself has no
		// entry of its own.
		expected.put("a/empty/", "");
		expected.put("b.txt", "bee");
		assertEquals(expected, entries(new File(work, "a.tar")));
	}

	@Test
	public void compressFromListScreenFinishesInFilesTab() throws Exception {
		File song = write(new File(dir("music"), "song.mp3"), "la la");
		ContentValues values = new ContentValues();
		// A MediaStore row whose _data points at the file is what the music screen lists.
		values.put("_data", song.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		openFilesTab();
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
		assertTrue(AppTestSupport.idleUntil(() -> music.fileAdapter.getCount() == 1, 5000));
		// Laying the window out gives the ListView a child view for row 0, so its checkbox can be
		// clicked.
		layOut(music);
		checkRow(music, 0);
		music.findViewById(R.id.compressBarButton).performClick();
		pickMenu("ZIP format");
		// Picking ZIP starts an intent back to home instead of compressing. Delivering it through
		// newIntent shows the files tab with its save bar, ready for a target folder.
		Intent request = shadowOf(music).getNextStartedActivity();
		main.newIntent(request);
		files = (FilesBrowserActivity) main.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, files.saveBar.getVisibility());
		File out = dir("out");
		goTo(out);

		// "tune" plus the format suffix gives tune.zip in the folder on screen.
		saveAs("tune");

		assertFalse(files.compressDialog.isShowing());
		assertTrue(rows().contains("tune.zip"));
		// The entry is named song.mp3 alone, without the music folder.
		assertEquals("la la", entries(new File(out, "tune.zip")).get("song.mp3"));
	}

	@Test
	public void extractFromContextMenuUnpacksIntoFolderOnScreenReadingGbkNames() throws Exception {
		File zip = new File(dir("in"), "gbk.zip");
		// With the GBK charset, ZipOutputStream writes entry names as GBK bytes, so the extract
		// has to decode GBK names. The content is plain UTF-8 bytes.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
			out.putNextEntry(new ZipEntry("文件夹/说明.txt"));
			out.write("你好".getBytes(StandardCharsets.UTF_8));
			// A directory entry with no data, which must come out as an empty folder.
			out.putNextEntry(new ZipEntry("空/"));
		}
		File target = dir("target");
		openFilesTab();

		extract(zip, target);

		assertFalse(files.extractDialog.isShowing());
		// The save bar is hidden once the extract is done, and the tab shows the target folder's
		// contents.
		assertEquals(View.GONE, files.saveBar.getVisibility());
		assertTrue(rows().containsAll(List.of("文件夹", "空")));
		assertEquals("你好", read(new File(target, "文件夹/说明.txt")));
		assertTrue(new File(target, "空").isDirectory());
	}

	@Test
	public void roundTripsThroughAppKeepNamesBytesAndEmptyFolders() throws Exception {
		File src = dir("src");
		write(new File(src, "数据/résumé.txt"), "naïve 数据");
		new File(src, "数据/空的").mkdirs();
		write(new File(src, "docs/x.txt"), "ex");
		new File(src, "docs/empty").mkdirs();
		write(new File(src, "note.txt"), "plain note\n");
		// 70000 bytes from a Random seeded with the size, so every run writes the same binary
		// data.
		Files.write(new File(src, "blob.bin").toPath(), randomBytes(70000));
		openFilesTab();
		// the tar streams take the JVM's default charset for names, so tar gets the ASCII folder
		String[][] cases = { { "ZIP format", "z", "z.zip", "数据" }, { "JAR format", "j", "j.jar", "数据" },
				{ "TAR format", "t", "t.tar", "docs" }, { "GZIP format", null, "note.txt.gz" },
				{ "BZIP2 format", null, "note.txt.bz" } };
		// Each case compresses from src with the given name, or the proposed name when it is null,
		// then extracts that archive into its own out folder.
		for (String[] c : cases) {
			goTo(src);
			// GZIP and BZIP2 take note.txt alone. The other formats take a folder, the text and
			// the binary.
			List<String> chosen = c[1] == null ? List.of("note.txt") : List.of(c[3], "note.txt", "blob.bin");
			compress(c[0], c[1], chosen.toArray(new String[0]));
			File out = dir("out-" + c[2]);
			extract(new File(src, c[2]), out);
			assertFalse(c[2], files.extractDialog.isShowing());
			// Comparing the chosen part of src with all of out also proves the extract adds
			// nothing. For note.txt.gz the output must be note.txt.
			assertEquals(c[2], tree(src, chosen), tree(out, null));
		}
	}

	@Test
	public void browseListsTopLevelEntersFoldersAndGoesBackUp() throws Exception {
		File zip = new File(storage, "t.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("docs/a.txt"));
			out.putNextEntry(new ZipEntry("docs/sub/"));
			out.putNextEntry(new ZipEntry("top.txt"));
		}
		FileManagerActivity home = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// t.zip is the only archive under storage, so the home tile shows "(1)".
		String counted = home.getString(R.string.archive) + " (1)";
		assertTrue(AppTestSupport.idleUntil(
				() -> AppTestSupport.screenTexts(home.getWindow().getDecorView()).contains(counted), 10000));
		ArchiveActivity archives = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> archives.fileAdapter.getCount() == 1, 10000);
		archives.fileListView.performItemClick(null, 0, 0);
		AppTestSupport.idleUntil(() -> false, 100);
		Intent started = shadowOf(archives).getNextStartedActivity();
		// Tapping the listed archive starts a screen whose data path is the zip itself.
		assertEquals(zip.getAbsolutePath(), started.getData().getPath());

		ArchiveBrowseActivity browse = startBrowse(started);
		// No entry is named "docs/" on its own, yet the top level shows it as a folder built from
		// the "docs/a.txt" prefix.
		assertEquals(List.of("docs/", "top.txt"), labels(browse));
		browse.listView.performItemClick(null, 0, 0);
		// Entering docs shows the entry names relative to it, with sub/ keeping its slash.
		assertEquals(List.of("a.txt", "sub/"), labels(browse));
		// Back goes up one level inside the archive instead of leaving the screen.
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of("docs/", "top.txt"), labels(browse));
	}

	@Test
	public void tappingAZipInTheFilesTabOpensItInTheArchiveBrowser() throws Exception {
		File zip = new File(storage, "t.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("docs/a.txt"));
			out.putNextEntry(new ZipEntry("top.txt"));
		}
		// With checkActivities on, Robolectric's startActivity fails for an intent that matches no
		// declared activity, so the manifest filter itself is tested.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		openFilesTab();
		goTo(storage);
		tap("t.zip");
		AppTestSupport.idleUntil(() -> false, 100);
		Intent started = shadowOf(files).getNextStartedActivity();
		// The package manager resolves the started intent to ArchiveBrowseActivity, not just to
		// any viewer.
		assertEquals(ArchiveBrowseActivity.class.getName(),
				files.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		assertEquals(List.of("docs/", "top.txt"), labels(startBrowse(started)));
	}

	@Test
	public void openingAnEntryExtractsItToTempAndStartsViewer() throws Exception {
		File tar = new File(storage, "t.tar");
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
			TarArchiveEntry entry = new TarArchiveEntry("docs/read me.txt");
			// A tar entry needs its size before its data; 6 is the byte length of "inside".
			entry.setSize(6);
			out.putArchiveEntry(entry);
			out.write("inside".getBytes(StandardCharsets.UTF_8));
			out.closeArchiveEntry();
		}
		ArchiveBrowseActivity browse = startBrowse(new Intent(Intent.ACTION_VIEW, Uri.fromFile(tar)));
		browse.listView.performItemClick(null, 0, 0); // docs/

		// Inside docs, row 0 is the single file, and tapping it extracts the file while showing
		// progressDialog.
		browse.listView.performItemClick(null, 0, 0);
		assertTrue(AppTestSupport.idleUntil(() -> !browse.progressDialog.isShowing(), 5000));

		Intent view = shadowOf(browse).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The type comes from the .txt suffix.
		assertEquals("text/plain", view.getType());
		File temp = new File(view.getData().getPath());
		// The entry goes to storage/.temp under its base name, keeping the space.
		assertEquals(new File(storage, ".temp/read me.txt"), temp);
		assertEquals("inside", read(temp));
	}

	@Test
	public void closeButtonStopsRunningCompress() throws Exception {
		File work = dir("work");
		// 8 MiB (8 << 20) of random bytes, which do not shrink, keep BZIP2 busy long enough to
		// close it midway.
		byte[] big = randomBytes(8 << 20);
		Files.write(new File(work, "big.bin").toPath(), big);
		openFilesTab();
		goTo(work);
		selectAndPick("BZIP2 format", "big.bin");
		// Save, then confirm the name dialog with the proposed name, which would give big.bin.bz.
		files.findViewById(R.id.saveButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idleUntil(() -> files.compressDialog.isShowing(), 2000);

		files.compressDialog.findViewById(R.id.closeCompressButton).performClick();

		assertFalse(files.compressDialog.isShowing());
		// The thread must actually end after the close, within 60 s.
		files.compressThread.join(60000);
		assertFalse(files.compressThread.isAlive());
		// only a stop inside the loop drops the output; a finished archive would stay
		assertFalse(new File(work, "big.bin.bz").exists());
	}

	@Test
	public void cancelledZipJarOrTarReportsFinishedOnceAndLeavesNoArchive() throws Exception {
		File work = dir("work");
		write(new File(work, "d/a.txt"), "a");
		write(new File(work, "d/b.txt"), "b");
		// Only the folder d is passed, so its two files are the items the task starts on.
		List<FileInfo> chosen = List.of(new FileInfo(new File(work, "d"), 0));
		for (String format : new String[] { "zip", "jar", "tar" }) {
			File out = new File(work, "d." + format);
			// Single-element arrays let the anonymous listener count calls and reach the task
			// created after it.
			int[] finished = { 0 };
			CompressTask[] task = { null };
			CompressListener listener = new CompressListener() {
				public void onFileStart(String name) {
					task[0].cancel(); // the user cancels once the first item has started
				}

				public void onFinished() {
					finished[0]++;
				}

				public void onCompressError(int type) {
					// Any error report fails the case with its format and type.
					throw new AssertionError(format + " error " + type);
				}
			};
			task[0] = "zip".equals(format) ? new ZipCompressThread(chosen, work, out.getPath(), listener)
					: "jar".equals(format) ? new JarCompressThread(chosen, work, out.getPath(), listener)
							: new TarCompressThread(chosen, work, out.getPath(), listener);
			// run() is called on the test thread, so every listener call has happened before the
			// assertions.
			task[0].run();
			// A cancelled task must still report finished exactly once, and no archive file may
			// remain.
			assertEquals(format, 1, finished[0]);
			assertFalse(format, out.exists());
		}
	}

	@Test
	public void backStopsRunningExtractAndCancelButtonStopsBrowse() throws Exception {
		// Opening a FIFO for reading blocks until a writer opens it, so the extract stays stuck
		// and its dialog stays open.
		File pipe = fifo(new File(dir("in"), "pipe.zip"));
		File target = dir("target");
		openFilesTab();
		longPressAndPick(pipe, "Extract");
		goTo(target);
		files.findViewById(R.id.saveButton).performClick();
		AppTestSupport.idleUntil(() -> files.extractDialog.isShowing(), 2000);

		// Back on the extract dialog must close it and stop the extract.
		files.extractDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(files.extractDialog.isShowing());
		// Once the pipe is fed, the stopped extract must end, hide the save bar and write nothing
		// into target.
		feed(pipe);
		assertTrue(AppTestSupport.idleUntil(() -> files.saveBar.getVisibility() == View.GONE, 10000));
		assertEquals(0, target.list().length);

		pipe = fifo(new File(storage, "in/browse.zip"));
		ArchiveBrowseActivity browse = Robolectric.buildActivity(ArchiveBrowseActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(pipe))).setup().get();
		// Opening the browse screen on a pipe blocks its load, so the loading dialog is still
		// showing here.
		assertTrue(browse.loadingDialog.isShowing());
		browse.loadingDialog.findViewById(R.id.filecompressCancelButton).performClick();
		assertFalse(browse.loadingDialog.isShowing());
		feed(pipe);
		// Waits until the load has ended either way. The cancelled browse must then list no
		// entries, though the pipe held two.
		assertTrue(AppTestSupport.idleUntil(
				() -> browse.listView.getAdapter() != null || browse.notFoundText.getVisibility() == View.VISIBLE, 10000));
		assertEquals(0, browse.adapter.getCount());
	}

	@Test
	public void brokenOrEmptyArchivesAndUnwritableTargetsAreReported() throws Exception {
		File in = dir("in");
		// Plain text under a .zip name.
		File broken = write(new File(in, "broken.zip"), "not a zip archive, only text");
		File empty = new File(in, "empty.zip");
		// A valid zip with no entries, which the browse screen reports through notFoundText.
		new ZipOutputStream(new FileOutputStream(empty)).close();
		write(new File(in, "note.txt"), "text");
		openFilesTab();

		extract(broken, dir("target"));
		assertEquals(files.getString(R.string.extract_error), ShadowToast.getTextOfLatestToast());

		// Clearing the toast makes sure the next assertion cannot match the toast from the extract
		// above.
		ShadowToast.reset();
		startBrowse(new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken)));
		assertEquals(files.getString(R.string.extract_error), ShadowToast.getTextOfLatestToast());
		ArchiveBrowseActivity browse = startBrowse(new Intent(Intent.ACTION_VIEW, Uri.fromFile(empty)));
		assertEquals(View.VISIBLE, browse.notFoundText.getVisibility());

		goTo(in);
		compress("GZIP format", null, "note.txt");
		File gone = dir("gone");
		longPressAndPick(new File(in, "note.txt.gz"), "Extract");
		goTo(gone);
		// The folder is deleted after the tab has entered it but before save, so the extract has
		// nowhere to write.
		gone.delete();
		files.findViewById(R.id.saveButton).performClick();
		finishExtract();
		assertEquals(files.getString(R.string.extract_error_no_permission_to_save), ShadowToast.getTextOfLatestToast());

		goTo(in);
		// The folder is recreated so goTo can enter it, then deleted again before the name is
		// confirmed.
		gone.mkdirs();
		selectAndPick("ZIP format", "note.txt");
		goTo(gone);
		gone.delete();
		saveAs("n");
		assertEquals(files.getString(R.string.compress_error_no_permission_to_save), ShadowToast.getTextOfLatestToast());
		// After the save error the compress dialog must be closed.
		assertFalse(files.compressDialog.isShowing());
	}

	// ---- driving the screens

	private void openFilesTab() {
		// A fresh home screen each time; the short fixed wait lets the tab switch settle before
		// its activity is read.
		main = Robolectric.buildActivity(FileManagerActivity.class).setup();
		main.get().findViewById(R.id.filesBarButton).performClick();
		AppTestSupport.idleUntil(() -> false, 100);
		files = (FilesBrowserActivity) main.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Taps ".." and folder rows until the files tab shows dir. */
	private void goTo(File dir) {
		// Taps row 0, the ".." row, until the current path is the target or one of its ancestors.
		// Then it taps one path component at a time. The added "/" keeps /s/ab from counting as
		// inside /s/a. Example: from /s/work/a to /s/out, it goes up twice to /s, then taps "out".
		String path = dir.getAbsolutePath();
		while (!"/".equals(files.currentPath) && !(path + "/").startsWith(files.currentPath + "/")) {
			files.fileListView.performItemClick(null, 0, 0);
		}
		while (!path.equals(files.currentPath)) {
			// Cutting off the current path leaves a leading slash, except at the root "/", where
			// nothing is left to strip.
			String rest = path.substring(files.currentPath.length()).replaceFirst("^/", "");
			tap(rest.split("/")[0]);
		}
	}

	/**
	 * Rows without a file, the ".." row, are skipped; names are matched exactly.
	 */
	private int position(BaseActivity screen, String name) {
		for (int i = 0; i < screen.fileAdapter.getCount(); i++) {
			FileInfo info = (FileInfo) screen.fileAdapter.getItem(i);
			if (info.getFile() != null && info.getFile().getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name + " in " + rows());
	}

	private void tap(String name) {
		int position = position(files, name);
		files.fileListView.performItemClick(null, position, position);
	}

	private List<String> rows() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < files.fileAdapter.getCount(); i++) {
			FileInfo info = (FileInfo) files.fileAdapter.getItem(i);
			names.add(info.getFile() == null ? ".." : info.getFile().getName());
		}
		return names;
	}

	/**
	 * A tab's window belongs to its parent activity, so the parent's decor is used when there is
	 * one. Measuring at 480 by 4000 px lets the ListView build child views for many rows.
	 */
	private void layOut(BaseActivity screen) {
		View decor = (screen.getParent() != null ? screen.getParent() : screen).getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 4000);
	}

	private View row(BaseActivity screen, int position) {
		layOut(screen);
		ListView list = screen.fileListView;
		// Adapter positions become child indexes by subtracting the first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void checkRow(BaseActivity screen, int position) {
		row(screen, position).findViewById(R.id.fileCheckbox).performClick();
	}

	private static List<String> menuItems() {
		// A short wait lets the dialog show before its items are read.
		AppTestSupport.idleUntil(() -> false, 50);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}

	private static void pickMenu(String label) {
		int i = menuItems().indexOf(label);
		assertTrue("no menu item " + label, i >= 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
		AppTestSupport.idleUntil(() -> false, 50);
	}

	/** Checks the named rows of the files tab and taps the compress button. */
	private List<String> openFormatMenu(String... names) {
		for (String name : names) {
			checkRow(files, position(files, name));
		}
		files.findViewById(R.id.compressBarButton).performClick();
		return menuItems();
	}

	private void selectAndPick(String format, String... names) {
		openFormatMenu(names);
		pickMenu(format);
	}

	/** Names the archive in the save dialog (null keeps the proposed name) and waits for the compress to end. */
	private void saveAs(String name) throws InterruptedException {
		// The save button opens a dialog whose view is the EditText with the proposed name.
		files.findViewById(R.id.saveButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The thread before confirming is kept, so the wait can tell when a new compress thread
		// has started.
		Thread before = files.compressThread;
		if (name != null) {
			((EditText) shadowOf(dialog).getView()).setText(name);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idleUntil(() -> files.compressThread != before, 2000);
		// After joining the thread, this also waits for the dialog to close on the UI side.
		files.compressThread.join(30000);
		AppTestSupport.idleUntil(() -> !files.compressDialog.isShowing(), 2000);
	}

	private void compress(String format, String name, String... names) throws InterruptedException {
		selectAndPick(format, names);
		saveAs(name);
	}

	private void longPressAndPick(File file, String label) {
		goTo(file.getParentFile());
		row(files, position(files, file.getName())).performLongClick();
		pickMenu(label);
	}

	/** Extracts archive from its context menu into folder target. */
	private void extract(File archive, File target) throws InterruptedException {
		longPressAndPick(archive, "Extract");
		goTo(target);
		files.findViewById(R.id.saveButton).performClick();
		finishExtract();
	}

	private void finishExtract() {
		// The result is not asserted; callers check toasts, dialogs and files afterwards.
		AppTestSupport.idleUntil(() -> !files.extractDialog.isShowing(), 30000);
	}

	private ArchiveBrowseActivity startBrowse(Intent intent) {
		ArchiveBrowseActivity browse = Robolectric.buildActivity(ArchiveBrowseActivity.class, intent).setup().get();
		// The load has ended when the loading dialog closes, after either a list or an error.
		assertTrue(AppTestSupport.idleUntil(() -> !browse.loadingDialog.isShowing(), 10000));
		return browse;
	}

	private static List<String> labels(ArchiveBrowseActivity browse) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < browse.adapter.getCount(); i++) {
			// The app's own ArchiveEntry is named in full because the Commons Compress
			// ArchiveEntry is imported.
			labels.add(((com.android.star.filemanager.adapter.ArchiveEntry) browse.adapter.getItem(i)).getLabel());
		}
		return labels;
	}

	private static List<String> record(TextView text) {
		// The returned list is live and keeps growing as the watcher adds each new text.
		List<String> seen = new ArrayList<>();
		text.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				seen.add(s.toString());
			}
		});
		return seen;
	}

	// ---- files

	private File dir(String name) {
		File dir = new File(storage, name);
		// Parent folders are created too, and an existing folder is fine.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Creates parent folders, then writes the text as UTF-8.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size gives the same bytes for the same size on every run.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** Relative path to content ("" for folders) of the named children of dir, or of all when names is null. */
	private static TreeMap<String, String> tree(File dir, List<String> names) throws Exception {
		// Example: a folder d holding x.txt with "ex" gives {"d/": "", "d/x.txt": "ex"}.
		// ISO-8859-1 maps each byte to one char, so binary files compare byte for byte.
		TreeMap<String, String> tree = new TreeMap<>();
		for (String name : names == null ? List.of(dir.list()) : names) {
			File file = new File(dir, name);
			if (file.isDirectory()) {
				tree.put(name + "/", "");
				for (var entry : tree(file, null).entrySet()) {
					tree.put(name + "/" + entry.getKey(), entry.getValue());
				}
			} else {
				tree.put(name, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
			}
		}
		return tree;
	}

	/** Entry name to content of an archive read as its suffix says; folders only where they are entries. */
	private static TreeMap<String, String> entries(File archive) throws Exception {
		TreeMap<String, String> entries = new TreeMap<>();
		// The text after the last dot is the Commons Compress format name: "a.tar" gives "tar" and
		// "tune.zip" gives "zip".
		String format = archive.getName().substring(archive.getName().lastIndexOf('.') + 1);
		try (ArchiveInputStream<?> in = new ArchiveStreamFactory()
				.createArchiveInputStream(format, new BufferedInputStream(new FileInputStream(archive)))) {
			for (ArchiveEntry e; (e = in.getNextEntry()) != null;) {
				// readAllBytes reads only the current entry, so directory entries give "".
				entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	private static File fifo(File file) throws Exception {
		// Needs a mkfifo command on the host, and its exit code must be 0.
		assertEquals(0, new ProcessBuilder("mkfifo", file.getAbsolutePath()).start().waitFor());
		return file;
	}

	/** Writes a zip of two files into the named pipe once its reader has opened it. */
	private static void feed(File pipe) throws Exception {
		// Opening the pipe for writing blocks until the app's reader has it open. The join
		// therefore checks that the reader opened it within 10 s.
		Thread writer = new Thread(() -> {
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pipe))) {
				for (String name : new String[] { "one.txt", "two.txt" }) {
					out.putNextEntry(new ZipEntry(name));
					out.write(name.getBytes(StandardCharsets.UTF_8));
				}
			} catch (Exception ignored) {
				// the reader may stop before the end
			}
		});
		writer.start();
		writer.join(10000);
		assertFalse(writer.isAlive());
	}
}
