/*
 * Robolectric tests that drive FilesBrowserActivity through its own views, dialogs and menus, then
 * check both the rows shown and the real files on disk. setUp builds a small tree under the
 * directory AppTestSupport.registerStandIns returns: folder a holding a 10-byte x.txt and an empty
 * sub, plus an empty folder b. Each test opens the activity with open, or reaches it through
 * FileManagerActivity's files tab, and acts through helpers that idle the main looper after every
 * step so posted list updates land before the asserts. Operations that show a progress dialog are
 * awaited until it closes, and awaitAppThreads drains remaining background work after each test.
 */
package com.android.star.filemanager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.star.filemanager.AppTestSupport;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesBrowserActivityTest {

	/**
	 * Holds the controller of the activity last built by open; it is static because open is
	 * static, and the sort test uses it to pause and stop that activity so its sort choice is
	 * written to the preferences.
	 */
	private static ActivityController<FilesBrowserActivity> controller;
	private File storage;
	private File a;
	private File b;

	@After
	public void awaitAppThreads() {
		// Runs after every test so background copy, delete or size work started by one test cannot
		// touch the files of the next.
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts from this tree; a/x.txt is 10 bytes, which several asserts compare
		// against after copies and moves.
		storage = AppTestSupport.registerStandIns();
		a = new File(storage, "a");
		b = new File(storage, "b");
		write(new File(a, "x.txt"), 10);
		new File(a, "sub").mkdirs();
		b.mkdirs();
	}

	@Test
	public void filesTabStartsAtRootAndFolderRowsAndBackMoveThroughTheTree() throws Exception {
		FileManagerActivity host = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		host.findViewById(R.id.filesBarButton).performClick();
		FilesBrowserActivity files = (FilesBrowserActivity) host.getLocalActivityManager().getCurrentActivity();
		List<String> root = rows(files);
		assertFalse(root.contains("..."));
		// An absolute path split on "/" yields an empty first element, so index 1 is the top-level
		// folder name; for a storage path "/x/y" the root must list "x".
		assertTrue(root.toString(), root.contains(storage.getPath().split("/")[1]));

		goTo(files, a);
		// Inside a folder the parent row "..." comes first, then the entries, here folder and file
		// in name order.
		assertEquals(Arrays.asList("...", "sub", "x.txt"), rows(files));
		ListView list = files.fileListView;
		View back = list.getAdapter().getView(0, null, list);
		assertEquals(files.getString(R.string.back_to_parent_directory), text(back, R.id.fileInfo));
		assertEquals(R.drawable.icon_folder, ((FileInfo) list.getAdapter().getItem(1)).getIconResId());
		String fileInfo = text(list.getAdapter().getView(2, null, list), R.id.fileInfo);
		// File rows show the size formatted by Formatter, then a newline and the time, while
		// folder rows, checked next, show only the time.
		assertTrue(fileInfo, fileInfo.startsWith("Size: " + Formatter.formatFileSize(files, 10) + "\nTime: "));
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.fileInfo).startsWith("Time: "));

		tap(files, "...");
		assertEquals(storage.getPath(), files.currentPath);
		assertTrue(rows(files).containsAll(Arrays.asList("...", "a", "b")));
		// The back key sent to the host reaches the embedded files activity and moves up one
		// level, from storage to its parent.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(storage.getParent(), files.currentPath);
		assertTrue(rows(files).contains(storage.getName()));
	}

	@Test
	public void tappingAFileViewsItWithItsMimeTypeOrToastsWhenNoAppOpensIt() throws Exception {
		// The upper-case extension must still map to image/jpeg, which the assert after tapping
		// P.JPG checks.
		write(new File(a, "P.JPG"), 5);
		ComponentName viewer = new ComponentName("viewer.example", "viewer.example.View");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		filter.addDataType("image/jpeg");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
		// With activity checking on, starting an intent that no registered activity resolves
		// fails, which is the path that shows the toast for y.mp3, whose type the filter above
		// does not list.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		FilesBrowserActivity files = open(a);

		tap(files, "x.txt");
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(a, "x.txt")), view.getData());
		assertEquals("text/plain", view.getType());
		tap(files, "P.JPG");
		assertEquals("image/jpeg", shadowOf(files).getNextStartedActivity().getType());

		write(new File(a, "y.mp3"), 5);
		// The listing is read when the folder opens, so y.mp3 only gets a row after refresh.
		clickOption(files, R.string.refresh);
		tap(files, "y.mp3");
		assertEquals(files.getString(R.string.unabletoopensoftware), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filterAndSortChangeTheRowsAndTheSortIsKeptInThePreferences() throws Exception {
		write(new File(a, "big.txt"), 300);
		// x.txt is both smaller (10 against 300 bytes) and older than big.txt, so sort orders 1
		// and 2 both put it first when ascending.
		new File(a, "x.txt").setLastModified(1000000000000L);
		new File(a, "big.txt").setLastModified(1100000000000L);
		FilesBrowserActivity files = open(a);
		// With no filter every entry shows; spinner position 2 then keeps only folders, position 1
		// only files, and position 0 everything again.
		assertEquals(Arrays.asList("...", "big.txt", "sub", "x.txt"), rows(files));

		((Spinner) files.findViewById(R.id.fileSpinner)).setSelection(2);
		idle();
		assertEquals(Arrays.asList("...", "sub"), rows(files));
		((Spinner) files.findViewById(R.id.fileSpinner)).setSelection(1);
		idle();
		assertEquals(Arrays.asList("...", "big.txt", "x.txt"), rows(files));

		// Tracing the asserts, each sortImage click flips the direction and the flip carries over
		// when another sort type is chosen: order 1 ascending gives x.txt, big.txt; one click
		// reverses it; order 2 stays reversed; the next click restores ascending; order 0 with a
		// third click is name descending.
		chooseSort(files, 1);
		assertEquals(Arrays.asList("...", "x.txt", "big.txt"), rows(files));
		files.findViewById(R.id.sortImage).performClick();
		assertEquals(Arrays.asList("...", "big.txt", "x.txt"), rows(files));
		chooseSort(files, 2);
		assertEquals(Arrays.asList("...", "big.txt", "x.txt"), rows(files));
		files.findViewById(R.id.sortImage).performClick();
		assertEquals(Arrays.asList("...", "x.txt", "big.txt"), rows(files));
		chooseSort(files, 0);
		files.findViewById(R.id.sortImage).performClick();
		assertEquals(Arrays.asList("...", "x.txt", "big.txt"), rows(files));
		((Spinner) files.findViewById(R.id.fileSpinner)).setSelection(0);
		idle();
		// Under name descending the folder sits between the files, so this sort does not group
		// folders first.
		assertEquals(Arrays.asList("...", "x.txt", "sub", "big.txt"), rows(files));

		chooseSort(files, 1);
		files.findViewById(R.id.sortImage).performClick();
		// Stopping the activity writes the choice: chooseSort(1) plus a click from the descending
		// state left earlier saves SortType 1 and SortId 0, and reopening with the files filter
		// shows order 1 ascending again.
		controller.pause().stop();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(files).getInt("SortType", -1));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(files).getInt("SortId", -1));
		FilesBrowserActivity again = open(a);
		((Spinner) again.findViewById(R.id.fileSpinner)).setSelection(1);
		idle();
		assertEquals(Arrays.asList("...", "x.txt", "big.txt"), rows(again));
	}

	@Test
	public void tickingShowsTheBottomBarSelectAllTicksEveryRowAndCancelClearsIt() throws Exception {
		FilesBrowserActivity files = open(a);
		View bar = files.findViewById(R.id.bottomBar);
		assertEquals(View.GONE, bar.getVisibility());
		tick(files, "x.txt");
		assertEquals(View.VISIBLE, bar.getVisibility());
		files.findViewById(R.id.selectAllBarButton).performClick();
		// Select all ticks sub and x.txt but not the parent row, hence 2.
		assertEquals(2, files.fileAdapter.getCheckedItems().size());
		files.findViewById(R.id.cancelBarButton).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(files.fileAdapter.getCheckedItems().isEmpty());
	}

	@Test
	public void copyThenPasteInAnotherFolderKeepsTheSourceAndPastesIntoTheFolderOnScreen() throws Exception {
		write(new File(b, "y.txt"), 3);
		FilesBrowserActivity files = open(a);
		tick(files, "x.txt");
		files.findViewById(R.id.copyBarButton).performClick();
		// Copy puts the activity in paste mode; the pending copy survives moving to other folders
		// and tapping a file there.
		assertEquals(View.VISIBLE, files.pasteBar.getVisibility());
		tap(files, "...");
		tap(files, "b");
		tap(files, "y.txt");

		paste(files);
		assertTrue(new File(a, "x.txt").exists());
		assertEquals(10, new File(b, "x.txt").length());
		// After the paste the list is reread, the paste bar hides and a success toast shows.
		assertEquals(Arrays.asList("...", "x.txt", "y.txt"), rows(files));
		assertEquals(View.GONE, files.pasteBar.getVisibility());
		assertEquals(files.getString(R.string.paste_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cutMovesWhateverCommandCameBeforeAndCopyKeepsEvenAfterACut() throws Exception {
		File c = new File(storage, "c");
		// a/sub/deep/z.txt gives the later cut of sub a nested file to carry, checked by its
		// 7-byte length in c.
		write(new File(a, "sub/deep/z.txt"), 7);
		c.mkdirs();
		FilesBrowserActivity files = open(a);
		tick(files, "x.txt");
		files.findViewById(R.id.cutBarButton).performClick();
		tap(files, "...");
		tap(files, "b");
		paste(files);
		assertFalse(new File(a, "x.txt").exists());
		assertTrue(new File(b, "x.txt").exists());

		// x.txt now lives in b, so the context-menu copy acts on the row in the folder on screen
		// and keeps the file in b.
		contextItem(files, "x.txt", R.string.copy);
		tap(files, "...");
		tap(files, "c");
		paste(files);
		assertTrue(new File(b, "x.txt").exists());
		assertTrue(new File(c, "x.txt").exists());

		tap(files, "...");
		tap(files, "a");
		tick(files, "sub");
		files.findViewById(R.id.copyBarButton).performClick();
		// Cancelling paste mode drops the pending copy, so the context-menu cut that follows
		// decides the operation and sub moves out of a.
		files.findViewById(R.id.cancelPasteButton).performClick();
		contextItem(files, "sub", R.string.cut);
		tap(files, "...");
		tap(files, "c");
		paste(files);
		assertFalse(new File(a, "sub").exists());
		assertEquals(7, new File(c, "sub/deep/z.txt").length());
	}

	@Test
	public void pasteIntoAFolderHoldingTheNameKeepsBothFilesAndSaysItFailed() throws Exception {
		// b already holds a 4-byte x.txt; the cut neither overwrites it nor removes the 10-byte
		// source, and the paste reports failure.
		write(new File(b, "x.txt"), 4);
		FilesBrowserActivity files = open(a);
		contextItem(files, "x.txt", R.string.cut);
		tap(files, "...");
		tap(files, "b");
		paste(files);
		assertEquals(4, new File(b, "x.txt").length());
		assertEquals(10, new File(a, "x.txt").length());
		assertEquals(files.getString(R.string.paste_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pasteSaysItFailedWhenAFileCannotBeCopiedAndPastesNoFolderIntoItself() throws Exception {
		write(new File(a, "w.txt"), 1);
		FilesBrowserActivity files = open(a);
		tick(files, "w.txt");
		tick(files, "x.txt");
		files.findViewById(R.id.copyBarButton).performClick();
		// Deleting x.txt after it was copied leaves one of the two sources missing at paste time;
		// w.txt still arrives but the toast says the paste failed.
		new File(a, "x.txt").delete();
		tap(files, "...");
		tap(files, "b");
		paste(files);
		assertTrue(new File(b, "w.txt").exists());
		assertEquals(files.getString(R.string.paste_failed), ShadowToast.getTextOfLatestToast());

		tap(files, "...");
		tap(files, "a");
		contextItem(files, "sub", R.string.copy);
		tap(files, "sub");
		// Pasting sub into itself, or moving sub into its own child deep, leaves the tree as it
		// was: no nested copy appears and the cut source stays.
		paste(files);
		assertFalse(new File(a, "sub/sub").exists());
		new File(a, "sub/deep").mkdirs();
		tap(files, "...");
		contextItem(files, "sub", R.string.cut);
		tap(files, "sub");
		tap(files, "deep");
		paste(files);
		assertFalse(new File(a, "sub/deep/sub").exists());
		assertTrue(new File(a, "sub/deep").exists());
	}

	@Test
	public void deleteAsksThenRemovesFilesAndNonEmptyFoldersAndTheirRows() throws Exception {
		// sub gets nested content so the delete must remove a non-empty folder with everything
		// below it.
		write(new File(a, "sub/deep/z.txt"), 7);
		write(new File(a, "w.txt"), 1);
		FilesBrowserActivity files = open(a);
		tick(files, "x.txt");
		tick(files, "sub");
		files.findViewById(R.id.delectBarButton).performClick();
		confirmAndWait(files);
		assertFalse(new File(a, "x.txt").exists());
		assertFalse(new File(a, "sub").exists());
		// Deleted rows go, the selection ends and the bottom bar hides.
		assertEquals(Arrays.asList("...", "w.txt"), rows(files));
		assertEquals(View.GONE, files.findViewById(R.id.bottomBar).getVisibility());

		// The context-menu delete goes through the same confirmation and progress dialogs as the
		// bar button.
		contextItem(files, "w.txt", R.string.delete);
		confirmAndWait(files);
		assertFalse(new File(a, "w.txt").exists());
		assertEquals(Arrays.asList("..."), rows(files));
	}

	@Test
	public void newFolderOptionMakesTheFolderAndShowsIt() throws Exception {
		FilesBrowserActivity files = open(a);
		newFolder(files, "made");
		assertTrue(new File(a, "made").isDirectory());
		assertEquals(files.getString(R.string.create_a_folder_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("...", "made", "sub", "x.txt"), rows(files));
	}

	@Test
	public void newFolderRefusesAnEmptyOrExistingName() throws Exception {
		FilesBrowserActivity files = open(a);
		// Empty names and existing names are refused with their own toasts, and no row is added.
		newFolder(files, "");
		assertEquals(files.getString(R.string.folder_name_is_empty), ShadowToast.getTextOfLatestToast());
		newFolder(files, "sub");
		assertEquals(files.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("...", "sub", "x.txt"), rows(files));
	}

	@Test
	public void refreshShowsFilesMadeSinceTheListWasRead() throws Exception {
		FilesBrowserActivity files = open(a);
		write(new File(a, "new.txt"), 1);
		clickOption(files, R.string.refresh);
		assertEquals(Arrays.asList("...", "new.txt", "sub", "x.txt"), rows(files));
	}

	@Test
	public void sendSharesOneFileWithSendAndSeveralOrAFoldersFilesWithSendMultiple() throws Exception {
		write(new File(a, "w.txt"), 1);
		write(new File(a, "sub/s1.txt"), 1);
		write(new File(a, "sub/deep/s2.txt"), 1);
		FilesBrowserActivity files = open(a);
		// One ticked file is sent with ACTION_SEND, its type and its file URI in EXTRA_STREAM.
		tick(files, "x.txt");
		files.findViewById(R.id.sendBarButton).performClick();
		Intent one = sent(files);
		assertEquals(Intent.ACTION_SEND, one.getAction());
		assertEquals("text/plain", one.getType());
		assertEquals(Uri.fromFile(new File(a, "x.txt")), one.getParcelableExtra(Intent.EXTRA_STREAM));

		// x.txt stays ticked after the first send, so ticking w.txt makes two files and
		// ACTION_SEND_MULTIPLE.
		tick(files, "w.txt");
		files.findViewById(R.id.sendBarButton).performClick();
		Intent several = sent(files);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
		assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		files.findViewById(R.id.cancelBarButton).performClick();
		// Sending a folder collects the files inside it at any depth, s1.txt and deep/s2.txt, but
		// not the folders themselves, hence 2 URIs.
		contextItem(files, "sub", R.string.send);
		Intent folder = sent(files);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, folder.getAction());
		ArrayList<Uri> uris = folder.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertTrue(uris.contains(Uri.fromFile(new File(a, "sub/deep/s2.txt"))));
	}

	@Test
	public void propertiesShowThePathFlagsAndAFoldersTotalSize() throws Exception {
		write(new File(a, "sub/s1.bin"), 1000);
		write(new File(a, "sub/deep/s2.bin"), 2000);
		FilesBrowserActivity files = open(a);
		// The property dialog shows path, readable, writable and hidden flags and the time at
		// once; the size arrives later.
		contextItem(files, "sub", R.string.property);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(new File(a, "sub").getPath(), text(dialog.findViewById(R.id.locationText), 0));
		assertEquals(files.getString(R.string.yes), text(dialog.findViewById(R.id.readableText), 0));
		assertEquals(files.getString(R.string.yes), text(dialog.findViewById(R.id.writeableText), 0));
		assertEquals(files.getString(R.string.no), text(dialog.findViewById(R.id.hiddenText), 0));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(a, "sub").lastModified())),
				text(dialog.findViewById(R.id.timeText), 0));
		String total = Formatter.formatFileSize(files, 3000);
		// The folder size is summed off the main thread, 1000 plus 2000 bytes over two levels, so
		// the test idles up to 5000 ms until the text reads the formatted 3000.
		assertTrue(AppTestSupport.idleUntil(() -> total.equals(text(dialog.findViewById(R.id.sizeText), 0)), 5000));
	}

	@Test
	public void addToFavouritesFromTheMenuOrTheBarSaysWhenItIsAlreadyThere() throws Exception {
		FilesBrowserActivity files = open(a);
		// Adding the same folder twice gives the second toast; the bar button's success toast
		// names the file after the success text.
		contextItem(files, "sub", R.string.collection);
		assertEquals(files.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
		contextItem(files, "sub", R.string.collection);
		assertEquals(files.getString(R.string.it_already_exists_in_your_favorites), ShadowToast.getTextOfLatestToast());

		tick(files, "x.txt");
		files.findViewById(R.id.favoritesBarButton).performClick();
		assertEquals(files.getString(R.string.collection_success) + " x.txt", ShadowToast.getTextOfLatestToast());
		tick(files, "x.txt");
		files.findViewById(R.id.favoritesBarButton).performClick();
		assertEquals(files.getString(R.string.it_already_exists_in_your_favorites), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickModeReturnsTheTappedFilesUriAndTypeAndBackCancels() throws Exception {
		// Built with ACTION_GET_CONTENT and no data URI, the activity starts at the root and works
		// as a picker: tapping a file returns it instead of viewing it.
		FilesBrowserActivity files = Robolectric.buildActivity(FilesBrowserActivity.class,
				new Intent(Intent.ACTION_GET_CONTENT)).setup().get();
		goTo(files, a);
		tap(files, "x.txt");
		assertTrue(files.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
		Intent result = shadowOf(files).getResultIntent();
		assertEquals(Uri.fromFile(new File(a, "x.txt")), result.getData());
		assertEquals("text/plain", result.getType());

		FilesBrowserActivity picker = Robolectric.buildActivity(FilesBrowserActivity.class,
				new Intent(Intent.ACTION_PICK)).setup().get();
		// Back on a picker that has not moved ends it with RESULT_CANCELED.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void pasteAndCompressRequestsFromListScreensOpenTheFilesTabInThatMode() throws Exception {
		ActivityController<FileManagerActivity> host = Robolectric.buildActivity(FileManagerActivity.class).setup();
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		list.add(new FileInfo(new File(a, "x.txt"), R.drawable.icon_folder));
		// The host takes the request through a new intent and opens the files tab with the list
		// pending; with ExtraType 1 the paste moves, so x.txt leaves a.
		host.newIntent(new Intent(host.get(), FileManagerActivity.class).putExtra("ExtraPaste", true)
				.putExtra("ExtraType", 1).putParcelableArrayListExtra("ExtraList", list));
		FilesBrowserActivity files = (FilesBrowserActivity) host.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, files.pasteBar.getVisibility());
		goTo(files, b);
		paste(files);
		assertFalse(new File(a, "x.txt").exists());
		assertTrue(new File(b, "x.txt").exists());

		list.set(0, new FileInfo(new File(b, "x.txt"), R.drawable.icon_folder));
		// The same list, now pointing at b/x.txt, with ExtraCompress shows the save bar instead of
		// the paste bar and holds the one item for compression.
		host.newIntent(new Intent(host.get(), FileManagerActivity.class).putExtra("ExtraCompress", true)
				.putExtra("ExtraType", 1).putParcelableArrayListExtra("ExtraList", list));
		files = (FilesBrowserActivity) host.get().getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, files.saveBar.getVisibility());
		assertEquals(View.GONE, files.pasteBar.getVisibility());
		assertEquals(1, files.compressItems.size());
	}

	/**
	 * Creates parent folders and writes size zero bytes, so file lengths in asserts equal size.
	 */
	private static void write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
	}

	private static void idle() {
		// Runs main-looper tasks due within the next 100 ms, which is how posted list refreshes
		// and dialog changes reach the views before an assert.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static FilesBrowserActivity open(File dir) {
		// The folder is passed as a file URI in the intent data, which is where the activity
		// opens; the controller is kept for tests that stop it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesBrowserActivity.class).setData(Uri.fromFile(dir));
		controller = Robolectric.buildActivity(FilesBrowserActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	private static String text(View view, int id) {
		// An id of 0 means the view itself is the TextView, as with the dialog fields.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	/** The names the rows show, top to bottom. */
	private static List<String> rows(FilesBrowserActivity files) {
		// Each row is built with getView and no recycled view, so rows off screen count too and
		// the parent row "..." is included.
		List<String> names = new ArrayList<String>();
		ListView list = files.fileListView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.fileText));
		}
		return names;
	}

	private static void tap(FilesBrowserActivity files, String name) {
		List<String> rows = rows(files);
		// The id passed to performItemClick is the position, and the failure message lists the
		// rows present.
		int position = rows.indexOf(name);
		assertTrue(name + " in " + rows, position >= 0);
		ListView list = files.fileListView;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static void goTo(FilesBrowserActivity files, File dir) {
		// dir must be absolute and the list at the root: the leading "/" is dropped and each
		// segment is tapped in turn.
		for (String part : dir.getPath().substring(1).split("/")) {
			tap(files, part);
		}
	}

	/** The row on screen that shows name. */
	private static View row(FilesBrowserActivity files, String name) {
		// Unlike rows, this looks only at laid-out child views, because a checkbox click or a
		// context menu needs the real view; idling first lets a fresh list lay out.
		idle();
		ListView list = files.fileListView;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.fileText))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not on screen");
	}

	private static void tick(FilesBrowserActivity files, String name) {
		row(files, name).findViewById(R.id.fileCheckbox).performClick();
	}

	/** Long-presses the row and taps the context menu item with the given title. */
	private static void contextItem(FilesBrowserActivity files, String name, int title) {
		// The context menu shows as the latest AlertDialog, and its item is chosen by matching the
		// string of title.
		assertTrue(files.fileListView.showContextMenuForChild(row(files, name)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (files.getString(title).equals(menu.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no context item " + files.getString(title));
	}

	private static void clickOption(FilesBrowserActivity files, int title) {
		// The options menu is built into a RoboMenu and the matching item passed to
		// onOptionsItemSelected directly, with no action bar involved.
		Menu menu = new RoboMenu(files);
		files.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (files.getString(title).equals(item.getTitle().toString())) {
				files.onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		throw new AssertionError("no option " + files.getString(title));
	}

	private static void newFolder(FilesBrowserActivity files, String name) {
		clickOption(files, R.string.new_folder);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.newFolderEditText)).setText(name);
		dialog.findViewById(R.id.newfolderOKButton).performClick();
		idle();
		// The dialog closes on OK whether the name is accepted or refused; the toast tells the
		// outcome.
		assertFalse(dialog.isShowing());
	}

	private static void chooseSort(FilesBrowserActivity files, int which) {
		files.findViewById(R.id.sortTypeImage).performClick();
		// which is the position in the sort type list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	private static void paste(FilesBrowserActivity files) {
		files.findViewById(R.id.pasteButton).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Paste shows a progress dialog at once; the work is done when it closes, which must
		// happen within 5000 ms.
		assertTrue(progress.isShowing());
		assertTrue(AppTestSupport.idleUntil(() -> !progress.isShowing(), 5000));
		idle();
	}

	private static void confirmAndWait(FilesBrowserActivity files) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(files.getString(R.string.are_you_sure_to_delete), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive click posts work, so idling lets the progress dialog appear; it must be a
		// new dialog and the confirmation must have closed.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress != ask && !ask.isShowing());
		assertTrue(AppTestSupport.idleUntil(() -> !progress.isShowing(), 5000));
		idle();
	}

	/** The intent a chosen app receives through the chooser, after crossing into its process. */
	private static Intent sent(FilesBrowserActivity files) {
		// The app wraps its send intent in a chooser; the target is written to a Parcel and read
		// back so its extras come out as a receiving app would see them, and the class loader lets
		// EXTRA_STREAM unpack its Uri values.
		Intent chooser = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(target);
		Parcel parcel = Parcel.obtain();
		target.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		received.setExtrasClassLoader(FilesBrowserActivityTest.class.getClassLoader());
		return received;
	}
}
