/*
 * Checks the update flow of FileManagerActivity and its About screen by pointing the
 * http.proxyPort system property at local servers, so the app's requests to update.example reach a
 * server the test controls. serve writes a version file into a fresh folder and serves it, or
 * points the proxy at a port where nothing listens; downloadInTwoHalves uses a raw socket server
 * that sends a body in two parts. The start check, the menu check from the categories tab, the
 * download dialog and the installer intent are observed through Robolectric's dialog and toast
 * shadows and the activity's started intents. setUp saves the proxy port and tearDown restores it
 * and stops any variant server.
 */
package com.android.star.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.star.filemanager.gui.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.WwwServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndAboutTest {

	/**
	 * Path of the version file below a server root: the host folder, then the request path.
	 */
	private static final String VERSION_FILE = "update.example/upload/file_manager_version.php";
	/**
	 * The package the default server serves; the downloaded file must equal it byte for byte.
	 */
	private static final String APK = "stubs/www/update.example/upload/filemanager_1.3.apk";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Read after registerStandIns and restored in tearDown, since tests move the proxy to other
	 * servers.
	 */
	private String proxyPort;
	private WwwServer variantServer;
	private File storage;

	@Before
	public void setUp() throws Exception {
		storage = AppTestSupport.registerStandIns();
		proxyPort = System.getProperty("http.proxyPort");
	}

	@After
	public void tearDown() {
		AppTestSupport.awaitBackgroundThreads();
		System.setProperty("http.proxyPort", proxyPort);
		if (variantServer != null) {
			variantServer.stop();
		}
	}

	/**
	 * With the default server the menu check shows a progress dialog, which closes when the
	 * version 4 offer appears.
	 */
	@Test
	public void checkFromMenuShowsProgressThenOffersTheNewerVersion() {
		FileManagerActivity activity = startAndDismissStartDialog();

		ProgressDialog progress = clickCheckForUpdates(activity);
		assertTrue(progress.isShowing());
		assertEquals(activity.getString(R.string.checking_for_update), shadowOf(progress).getMessage().toString());
		// Only the offer from the menu check counts here, since the start offer was dismissed by
		// startAndDismissStartDialog.
		AlertDialog offer = awaitOffer(progress);

		assertFalse(progress.isShowing());
		assertOffersVersion4(activity, offer);
	}

	/**
	 * The default answer yields the version 4 offer at start; a code equal to the current 3, a
	 * non-numeric code or no server shows nothing at start.
	 */
	@Test
	public void startCheckOffersOnlyANewerVersionAndIsSilentOtherwise() throws Exception {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		assertOffersVersion4(activity, awaitOffer(null));

		for (String answer : new String[] { "3\nhttp://update.example/a.apk\nSame", "x4\nhttp://update.example/a.apk\n", null }) {
			// Clears dialogs and toasts from the earlier round so only this start is judged.
			ShadowDialog.reset();
			ShadowAlertDialog.reset();
			ShadowToast.reset();
			serve(answer);
			activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
			// A fixed wait, since a silent start leaves nothing to wait for.
			AppTestSupport.idleUntil(() -> false, 1500);
			assertFalse(answer, updateShown(activity));
		}
	}

	/**
	 * Accepting the offer shows a downloading dialog, saves the package under .temp in storage and
	 * starts an ACTION_VIEW intent with the package-archive type for it.
	 */
	@Test
	public void updateButtonDownloadsTheServedApkThenStartsThePackageInstaller() throws Exception {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		tap(awaitOffer(null), DialogInterface.BUTTON_POSITIVE);

		Dialog downloading = ShadowDialog.getLatestDialog();
		// the stand-in answers at once, so the dialog may already be gone again (the Back test sees it showing)
		assertTrue(AppTestSupport.screenTexts(downloading.getWindow().getDecorView())
				.contains(activity.getString(R.string.label_downloading)));
		// The install intent follows once the download thread finishes and the looper runs its
		// result.
		assertTrue(AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(storage, ".temp/filemanager.apk").getAbsolutePath(), apk.getAbsolutePath());
		assertArrayEquals(Files.readAllBytes(new File(APK).toPath()), Files.readAllBytes(apk.toPath()));
		assertFalse(downloading.isShowing());
	}

	/**
	 * Back on the downloading dialog closes it; when the rest of the body arrives afterwards, no
	 * installer is started.
	 */
	@Test
	public void backDuringTheDownloadClosesItsDialogAndNoInstallFollows() throws Exception {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		CountDownLatch release = new CountDownLatch(1);
		Thread server = downloadInTwoHalves(awaitOffer(null), release, false);
		Dialog downloading = ShadowDialog.getLatestDialog();
		assertTrue(downloading.isShowing());
		downloading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(downloading.isShowing());
		// Lets the server send the second half after the dialog is closed.
		release.countDown();
		server.join(5000);

		AppTestSupport.idleUntil(() -> false, 1000);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * A reset after 10000 of 20000 bytes starts no installer; a full download whose installer
	 * cannot be started must show the failure toast.
	 */
	@Test
	public void aConnectionBrokenMidwayLeavesNoInstallAndAnInstallerThatFailsIsReported() throws Exception {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		CountDownLatch release = new CountDownLatch(1);
		Thread server = downloadInTwoHalves(awaitOffer(null), release, true);
		File apk = new File(storage, ".temp/filemanager.apk");
		// The first half is on disk before the reset is sent, so the reset comes mid-download.
		assertTrue(AppTestSupport.idleUntil(() -> apk.length() == 10000, 5000));
		release.countDown();
		server.join(5000);
		AppTestSupport.idleUntil(() -> false, 1000);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a whole download, but no app here can open the package
		System.setProperty("http.proxyPort", proxyPort);
		FileManagerActivity second = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// With activity checks on, starting an intent that no activity resolves throws, so the
		// install fails.
		shadowOf(second.getApplication()).checkActivities(true);
		tap(awaitOffer(null), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppTestSupport.idleUntil(() -> toastShown(second, R.string.check_for_updates_fails), 5000));
	}

	/**
	 * A served code of 3, equal to the current version, or 2, lower, makes the menu check close
	 * its dialog and toast that the version is the newest.
	 */
	@Test
	public void checkFromMenuSaysNewestWhenTheServedCodeIsEqualOrLower() throws Exception {
		for (String code : new String[] { "3", "2" }) {
			serve(code + "\nhttp://update.example/a.apk\nOld");
			FileManagerActivity activity = startSilently();

			ProgressDialog progress = clickCheckForUpdates(activity);
			assertTrue(code, AppTestSupport.idleUntil(() -> toastShown(activity, R.string.your_current_version_is_the_newest), 5000));

			assertFalse(progress.isShowing());
			assertFalse(offerShown(activity));
			assertFalse(toastShown(activity, R.string.check_for_updates_fails));
			// Clears the toast so the next round starts without it.
			ShadowToast.reset();
		}
	}

	/**
	 * A non-numeric code toasts the failure; a file with only the code line leads the menu check
	 * to just close its dialog, with no offer or toast.
	 */
	@Test
	public void checkFromMenuFailsOnANonNumericCodeAndOnlyClosesOnAFileWithoutApkLine() throws Exception {
		serve("four\nhttp://update.example/a.apk\nNew");
		FileManagerActivity activity = startSilently();
		ProgressDialog progress = clickCheckForUpdates(activity);
		assertTrue(AppTestSupport.idleUntil(() -> toastShown(activity, R.string.check_for_updates_fails), 5000));
		assertFalse(progress.isShowing());

		// One line only: the checker hands over no version at all, and the menu check just closes its dialog.
		ShadowToast.reset();
		serve("4\n");
		FileManagerActivity second = startSilently();
		ProgressDialog closing = clickCheckForUpdates(second);
		assertTrue(AppTestSupport.idleUntil(() -> !closing.isShowing(), 5000));
		// Gives a late offer or toast time to show before checking there is none.
		AppTestSupport.idleUntil(() -> false, 300);
		assertFalse(updateShown(second));
	}

	/**
	 * With nothing listening on the proxy port, the menu check closes its dialog and toasts the
	 * failure.
	 */
	@Test
	public void checkFromMenuFailsWhenTheServerDoesNotAnswer() throws Exception {
		serve(null);
		FileManagerActivity activity = startSilently();

		ProgressDialog progress = clickCheckForUpdates(activity);
		// A longer limit than other waits, leaving room for the failed connection to be reported.
		assertTrue(AppTestSupport.idleUntil(() -> toastShown(activity, R.string.check_for_updates_fails), 15000));

		assertFalse(progress.isShowing());
		assertFalse(offerShown(activity));
	}

	/**
	 * The About screen shows the app name with the version name, and its back button finishes it.
	 */
	@Test
	public void aboutShowsAppNameAndVersionNameAndItsBackButtonClosesIt() {
		FileManagerActivity activity = startAndDismissStartDialog();
		Activity tab = activity.getLocalActivityManager().getCurrentActivity();
		tab.onOptionsItemSelected(menuItem(tab, R.string.about));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the started intent without launching it, so the test builds
		// AboutActivity from that intent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("File Manager V1.2", ((TextView) about.findViewById(R.id.filemanagerText)).getText().toString());
		about.findViewById(R.id.backButton).performClick();
		assertTrue(about.isFinishing());
	}

	/** Answers the version file with text (null: a local port where nothing listens) for the rest of the test. */
	private void serve(String text) throws Exception {
		// Stops the previous variant server so only the newest answer is served.
		if (variantServer != null) {
			variantServer.stop();
			variantServer = null;
		}
		if (text == null) {
			// Binds a free loopback port and closes it, leaving a port number where nothing
			// listens.
			ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			closed.close();
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			return;
		}
		// A new folder per call keeps one answer's file apart from the next.
		File root = temp.newFolder();
		File file = new File(root, VERSION_FILE);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		variantServer = new WwwServer(root);
		System.setProperty("http.proxyPort", String.valueOf(variantServer.getPort()));
	}

	/** Starts the app where the start check offers nothing, and lets that check finish. */
	private FileManagerActivity startSilently() {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// Gives the start check a second to finish before the test asserts it showed nothing.
		AppTestSupport.idleUntil(() -> false, 1000);
		assertFalse(updateShown(activity));
		return activity;
	}

	private FileManagerActivity startAndDismissStartDialog() {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// Tapping Cancel on the start offer lets later tests look for dialogs from the menu.
		tap(awaitOffer(null), DialogInterface.BUTTON_NEGATIVE);
		return activity;
	}

	private static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the looper so work posted by the click happens before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps "Check for updates" in the categories tab's menu; returns the dialog it shows. */
	private ProgressDialog clickCheckForUpdates(FileManagerActivity activity) {
		// The menu belongs to the activity in the current tab, which is the categories tab after
		// start.
		Activity tab = activity.getLocalActivityManager().getCurrentActivity();
		tab.onOptionsItemSelected(menuItem(tab, R.string.check_update));
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Finds the item by its title text rather than its id; throws an AssertionError if the tab's
	 * menu lacks it.
	 */
	private static MenuItem menuItem(Activity tab, int title) {
		RoboMenu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (tab.getString(title).equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + tab.getString(title));
	}

	/** Whether an update offer or an update toast has been shown. */
	private static boolean updateShown(Activity activity) {
		return offerShown(activity) || toastShown(activity, R.string.check_for_updates_fails)
				|| toastShown(activity, R.string.your_current_version_is_the_newest);
	}

	/**
	 * ProgressDialog is an AlertDialog too, so it is excluded; only an alert titled with the
	 * update string counts as an offer.
	 */
	private static boolean offerShown(Activity activity) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
					&& activity.getString(R.string.update).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	private static boolean toastShown(Activity activity, int text) {
		return ShadowToast.showedToast(activity.getString(text));
	}

	/** Waits for a shown alert dialog other than notThis. */
	private static AlertDialog awaitOffer(Dialog notThis) {
		assertTrue(AppTestSupport.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != notThis && d.isShowing();
		}, 5000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertOffersVersion4(Activity activity, AlertDialog offer) {
		ShadowAlertDialog shadow = shadowOf(offer);
		assertEquals(activity.getString(R.string.update), shadow.getTitle().toString());
		assertEquals("Current version: 3\nLatest version: 4\nVersion 1.3:\nFaster media scan.\nBrowsing inside tar archives.",
				shadow.getMessage().toString());
		assertEquals(activity.getString(R.string.update), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(android.R.string.cancel),
				offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	/**
	 * Taps the offer with the proxy at a server that sends the first half of a 20000-byte body at once and, once
	 * release opens, the rest (or, with reset, a reset of the connection); returns the server's thread.
	 */
	private Thread downloadInTwoHalves(AlertDialog offer, CountDownLatch release, boolean reset) throws Exception {
		// Opened once the first half is written; the caller waits on it so the download is surely
		// in progress.
		CountDownLatch halfSent = new CountDownLatch(1);
		// A backlog of 1 on loopback is enough for the single download connection.
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> serveInTwoHalves(slow, halfSent, release, reset));
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		tap(offer, DialogInterface.BUTTON_POSITIVE);
		// If the server thread fails before sending, this wait times out and the test fails.
		assertTrue(halfSent.await(5, TimeUnit.SECONDS));
		return server;
	}

	private static void serveInTwoHalves(ServerSocket slow, CountDownLatch halfSent, CountDownLatch release, boolean reset) {
		// Both the listening socket and the accepted connection close when this block ends, so the
		// port is freed.
		try (ServerSocket listening = slow; Socket socket = slow.accept()) {
			InputStream in = socket.getInputStream();
			int last = 0;
			// Each byte is shifted into last, which holds the last four bytes read; reading stops
			// at CR LF CR LF, the blank line that ends the request headers.
			for (int c; (c = in.read()) != -1;) {
				last = (last << 8 | c) & 0xFFFFFFFF;
				if (last == 0x0D0A0D0A) {
					break;
				}
			}
			OutputStream out = socket.getOutputStream();
			// The header announces 20000 bytes, so the client keeps waiting after the first 10000.
			out.write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.write(new byte[10000]);
			out.flush();
			halfSent.countDown();
			// Waits at most 5 s, so the thread ends even if the test never releases it.
			release.await(5, TimeUnit.SECONDS);
			if (reset) {
				// A linger time of 0 makes the close that follows send a reset instead of a normal
				// end of stream.
				socket.setSoLinger(true, 0);
				return;
			}
			out.write(new byte[10000]);
			out.flush();
		} catch (Exception e) {
			// the test sees a failure here as a half never sent
		}
	}
}
