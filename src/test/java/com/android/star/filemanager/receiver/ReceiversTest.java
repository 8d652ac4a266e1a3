/*
 * Robolectric tests for the storage and media-scan broadcast receivers. One test drives a full
 * FileManagerActivity and waits for its first scan to finish. It then feeds MountReceiver a
 * scanner-finished intent and five mount-state intents, and checks the home screen's document
 * count and free-space text. The other test sends the boot and scan-action broadcasts through the
 * application context and polls the file database's statistics row. Each test starts from the
 * storage folder that setUp gets from AppTestSupport, and the After hook waits for background
 * threads so one test's work does not leak into the next.
 */
package com.android.star.filemanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.android.star.filemanager.AppTestSupport;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.task.MediaScanner;
import com.android.star.filemanager.database.FileDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private File storage;

	@After
	public void awaitAppThreads() {
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		storage = AppTestSupport.registerStandIns();
	}

	/** Android hands each broadcast to a new receiver, with the storage as the intent's data. */
	private void mountEvent(String action) {
		new MountReceiver().onReceive(context, new Intent(action, Uri.fromFile(storage)));
	}

	@Test
	public void scannerFinishedRescansAfterItsDelayAndStorageEventsUpdateTheHome() throws Exception {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		View home = activity.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		View progress = home.findViewById(R.id.scanProgressBar);
		// The first scan must both start and end before later.txt is created, so a count of one
		// document can only come from the rescan that the scanner-finished event starts.
		assertTrue(AppTestSupport.idleUntil(() -> progress.getVisibility() == View.VISIBLE, 10000));
		assertTrue(AppTestSupport.idleUntil(
				() -> progress.getVisibility() == View.GONE && !MediaScanner.getInstance(context).isScanning(), 30000));
		new File(storage, "later.txt").createNewFile();
		// The expected label is the document string followed by the count in parentheses, for
		// example that string plus " (1)" for the single later.txt.
		String documents = activity.getString(R.string.document) + " (1)";
		mountEvent(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.screenTexts(home).contains(documents), 20000));

		TextView sdFree = home.findViewById(R.id.sdcardStorageState);
		String[] actions = { Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_UNMOUNTED,
				Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_EJECT };
		for (int i = 0; i < actions.length; i++) {
			// Each pass registers a different free-block count: 1000 for the first action, 2000
			// for the second, and so on, so a label left from the previous event cannot pass the
			// check. The expected text is that count times ShadowStatFs.BLOCK_SIZE, formatted with
			// Formatter.formatFileSize.
			ShadowStatFs.registerStats(storage, 100000, 1000 * (i + 1), 1000 * (i + 1));
			mountEvent(actions[i]);
			// Drains the main looper so any UI update the receiver posted has run before the label
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(actions[i], Formatter.formatFileSize(context, 1000L * (i + 1) * ShadowStatFs.BLOCK_SIZE),
					sdFree.getText().toString());
		}
	}

	private static long documentsCount() {
		// Holding FileOperationLock.lock keeps this read from overlapping other holders of the
		// lock, and the finally releases it even if opening or querying the database throws.
		FileOperationLock.lock.lock();
		try {
			FileDatabase database = new FileDatabase(RuntimeEnvironment.getApplication()).open();
			Cursor statistics = database.getStatistics();
			// Column 7 of the first statistics row is read as the count; an empty cursor gives -1,
			// which never equals the 1 or 2 the test polls for.
			long count = statistics.moveToFirst() ? statistics.getLong(7) : -1;
			statistics.close();
			database.close();
			return count;
		} finally {
			FileOperationLock.lock.unlock();
		}
	}

	@Test
	public void mediaScannerReceiverScansAtBootAndOnTheAppsScanAction() throws Exception {
		new File(storage, "a.txt").createNewFile();
		// Unlike mountEvent, which calls MountReceiver directly, this goes through the
		// application's broadcast delivery.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(AppTestSupport.idleUntil(() -> documentsCount() == 1, 20000));
		// b.txt is created only after the count has reached 1, so reaching 2 needs a further scan.
		new File(storage, "b.txt").createNewFile();
		context.sendBroadcast(new Intent("filemanager.intent.action.MEDIA.SCAN"));
		assertTrue(AppTestSupport.idleUntil(() -> documentsCount() == 2, 20000));
	}
}
