/*
 * Robolectric tests of the recommended-apps screens: the boutique tile on the main activity's tab
 * opens PublicSoftWareListActivity, whose rows open SoftWareDetailActivity, and BoutiqueActivity
 * shows a web page. Data comes over HTTP through the JVM property http.proxyPort. To make the
 * server unreachable or slow, tests point that property at a closed port or at a socket that never
 * answers, and restore it in finally so later tests reach the server again. setUp installs notes
 * at version 12 and weather at 10 through ShadowPackageManager, and each row's install state is
 * checked against them. Helpers poll the main looper for rows, screenshots or started activities,
 * since the screens fill in after setup returns.
 */
package com.quararex.sdw.woa.recommend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.android.star.filemanager.AppTestSupport;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.gui.BoutiqueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

	/**
	 * This path is relative to the working directory; the apk files in its apk folder are compared
	 * byte for byte with what the app downloads.
	 */
	private static final String SERVED = "stubs/www/apps.example/recommend/";

	private Application app;
	private ShadowPackageManager packages;

	@After
	public void awaitAppThreads() {
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.registerStandIns();
		app = RuntimeEnvironment.getApplication();
		packages = shadowOf(app.getPackageManager());
		// With these versions the tests expect notes to show Installed and weather Update, while
		// chess, not installed here, shows Download.
		install("com.example.notes", 12);
		install("com.example.weather", 10);
	}

	private void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		packages.installPackage(info);
		// The MAIN/LAUNCHER filter on pkg.Main lets a launch intent for the package resolve, and
		// the Installed-button test checks that component.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	private void broadcast(String action, String pkg) {
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		// A condition that is never true makes idleUntil just run the looper up to the 200 ms
		// limit, giving receivers time to react; its result is ignored.
		AppTestSupport.idleUntil(() -> false, 200);
	}

	/** Taps the boutique tile of the categories tab and opens the screen it starts, waiting for its rows. */
	private PublicSoftWareListActivity openListFromTile() {
		FileManagerActivity main = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// Robolectric records started activities instead of launching them, so the intent is taken
		// from the shadow application and the list is built from it.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.boutiqueLinearLayout).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PublicSoftWareListActivity.class.getName(), intent.getComponent().getClassName());
		PublicSoftWareListActivity list = Robolectric.buildActivity(PublicSoftWareListActivity.class, intent).setup()
				.get();
		// Three rows are expected, for notes, weather and chess in that order.
		assertTrue(AppTestSupport.idleUntil(() -> list.listView.getChildCount() == 3, 10000));
		return list;
	}

	private String[] row(PublicSoftWareListActivity list, int i) {
		View row = list.listView.getChildAt(i);
		return new String[] { text(row, R.id.appName), text(row, R.id.appAuthor), text(row, R.id.appState) };
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps row i of the list and opens the detail screen it starts, waiting for its screenshots. */
	private SoftWareDetailActivity openDetail(PublicSoftWareListActivity list, int i) {
		list.listView.performItemClick(list.listView.getChildAt(i), i, i);
		Intent intent = shadowOf(list).getNextStartedActivity();
		SoftWareDetailActivity detail = Robolectric.buildActivity(SoftWareDetailActivity.class, intent).setup().get();
		// Two screenshots are expected for every app opened here; a null adapter means the detail
		// data has not arrived yet.
		assertTrue(AppTestSupport.idleUntil(() -> detail.gallery.getAdapter() != null
				&& detail.gallery.getAdapter().getCount() == 2, 10000));
		return detail;
	}

	/** Whether the view shows a 48x48 bitmap other than the placeholder icon, i.e. the served icon. */
	private boolean showsServedIcon(ImageView view) {
		Drawable d = view.getDrawable();
		// Comparing constant states tells the placeholder R.drawable.icon apart from a downloaded
		// bitmap even when both are 48x48.
		return d instanceof BitmapDrawable && d.getIntrinsicWidth() == 48 && d.getIntrinsicHeight() == 48
				&& d.getConstantState() != app.getDrawable(R.drawable.icon).getConstantState();
	}

	private static int[] shotSize(SoftWareDetailActivity detail, int i) {
		// Asks the adapter for a fresh view with no recycled one, so the size read is that of the
		// drawable the adapter sets.
		Drawable d = ((ImageView) detail.gallery.getAdapter().getView(i, null, detail.gallery)).getDrawable();
		return new int[] { d.getIntrinsicWidth(), d.getIntrinsicHeight() };
	}

	/** Waits for the activity to start the next activity, as a download does when it is done. */
	private static Intent awaitStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found, since a lambda
		// cannot assign a local; if nothing starts within 10 s, the method returns null.
		AppTestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
		return started[0];
	}

	private static void assertInstallerStartedFor(Intent intent, String pkg) throws Exception {
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The file at the intent's data path must hold the same bytes as the served apk for pkg,
		// which shows the installer gets the whole download.
		assertArrayEquals(Files.readAllBytes(new File(SERVED + "apk/" + pkg + ".apk").toPath()),
				Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
	}

	@Test
	public void boutiqueTileListsServedAppsWithIconAndInstallState() throws Exception {
		PublicSoftWareListActivity list = openListFromTile();

		assertEquals(View.GONE, list.loadingLayout.getVisibility());
		// Each row reads name, author and state, and the state follows the versions installed in
		// setUp.
		assertEquals(Arrays.asList("Notes", "Example Labs", "Installed"), Arrays.asList(row(list, 0)));
		assertEquals(Arrays.asList("Weather", "Sunny Apps", "Update"), Arrays.asList(row(list, 1)));
		assertEquals(Arrays.asList("Chess", "Board Games Co.", "Download"), Arrays.asList(row(list, 2)));
		ImageView icon = (ImageView) list.listView.getChildAt(2).findViewById(R.id.appIcon);
		// The icon is polled because it can arrive after the row text.
		assertTrue(AppTestSupport.idleUntil(() -> showsServedIcon(icon), 10000));
	}

	@Test
	public void secondOpenShowsCachedListWithoutServer() throws Exception {
		openListFromTile();
		// The property is saved so finally can restore it. With the proxy aimed at a port nobody
		// listens on, the second list can only come from what the first open kept.
		String port = System.getProperty("http.proxyPort");
		try {
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			PublicSoftWareListActivity again = openListFromTile();
			assertEquals("Weather", row(again, 1)[0]);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void tappingRowShowsDetailWithIconAndTurnedScreenshots() throws Exception {
		SoftWareDetailActivity detail = openDetail(openListFromTile(), 2);

		List<String> texts = AppTestSupport.screenTexts(detail.getWindow().getDecorView());
		for (String expected : new String[] { "Chess", "Board Games Co.", "下载量:2975",
				"Play chess against the phone or a friend, with five levels.", "2011-11-20", "3.1", "3.7 MB",
				"English", "Download" }) {
			assertTrue(expected + " in " + texts, texts.contains(expected));
		}
		assertTrue(AppTestSupport.idleUntil(() -> showsServedIcon(detail.appIcon), 10000));
		// chess is flagged for turning: its 48x32 shots show as 32x48
		assertArrayEquals(new int[] { 32, 48 }, shotSize(detail, 0));
		assertArrayEquals(new int[] { 32, 48 }, shotSize(detail, 1));
	}

	@Test
	public void screenshotsWithoutRotationFlagStayUnturned() {
		SoftWareDetailActivity detail = openDetail(openListFromTile(), 0);

		// Notes has no turning flag, so its shot keeps the 32x48 size it is served at.
		assertArrayEquals(new int[] { 32, 48 }, shotSize(detail, 0));
	}

	@Test
	public void downloadButtonFetchesApkAndStartsInstaller() throws Exception {
		SoftWareDetailActivity detail = openDetail(openListFromTile(), 2);
		assertEquals("Download", detail.downloadButton.getText().toString());

		detail.downloadButton.performClick();

		// The only sign that the download finished is the installer intent the detail screen
		// starts.
		assertInstallerStartedFor(awaitStarted(detail), "com.example.chess");
	}

	@Test
	public void buttonOpensInstalledAppAndUpdatesOlderOne() throws Exception {
		PublicSoftWareListActivity list = openListFromTile();
		SoftWareDetailActivity notes = openDetail(list, 0);
		assertEquals("Installed", notes.downloadButton.getText().toString());
		notes.downloadButton.performClick();
		// For an installed app, the button starts the launcher component that install set up, and
		// the test expects that right after the click with no wait.
		Intent launch = shadowOf(notes).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launch.getComponent());

		SoftWareDetailActivity weather = openDetail(list, 1);
		assertEquals("Update", weather.downloadButton.getText().toString());
		weather.downloadButton.performClick();
		// Update downloads and hands the apk to the installer the same way Download does.
		assertInstallerStartedFor(awaitStarted(weather), "com.example.weather");
	}

	@Test
	public void installingOrRemovingPackageUpdatesOpenListAndDetail() {
		PublicSoftWareListActivity list = openListFromTile();
		SoftWareDetailActivity weather = openDetail(list, 1);

		// The package manager changes first, so the state the screens re-read when the broadcast
		// arrives already reflects the removal.
		packages.removePackage("com.example.weather");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.weather");
		assertEquals("Download", weather.downloadButton.getText().toString());
		assertEquals("Download", row(list, 1)[2]);

		// Weather returns at version 20 and chess at 31, but only chess's broadcast is sent.
		// Weather's detail must still show Installed, so one package broadcast is expected to
		// refresh other apps' state too.
		install("com.example.weather", 20);
		install("com.example.chess", 31);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chess");
		assertEquals("Installed", weather.downloadButton.getText().toString());
		assertEquals("Installed", row(list, 2)[2]);
	}

	@Test
	public void packageChangeWhileListAndDetailStillLoadThenBothFinish() throws Exception {
		String port = System.getProperty("http.proxyPort");
		PublicSoftWareListActivity list;
		SoftWareDetailActivity detail;
		// A backlog of 5 on loopback means connections are queued by the socket but never accepted
		// or answered, so requests through the proxy hang while the broadcast arrives.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		try {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			list = Robolectric.buildActivity(PublicSoftWareListActivity.class,
					new Intent(app, PublicSoftWareListActivity.class).putExtra("appID", "YOUR_APP_ID")).setup().get();
			detail = Robolectric.buildActivity(SoftWareDetailActivity.class,
					new Intent(app, SoftWareDetailActivity.class).putExtra("appid", "com.example.chess")).setup().get();
			broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chess");
			// Nothing has loaded yet, so the broadcast reaches a list with no adapter and a detail
			// screen with no data, and this must not crash either screen.
			assertNull(list.listView.getAdapter());
			assertNull(detail.detailInfo);
		} finally {
			// With the port restored and the silent socket closed, both screens are expected to
			// finish: the list hides its loading layout and the detail shows Chess.
			System.setProperty("http.proxyPort", port);
			silent.close();
		}
		assertTrue(AppTestSupport.idleUntil(() -> list.loadingLayout.getVisibility() == View.GONE, 10000));
		SoftWareDetailActivity shown = detail;
		assertTrue(AppTestSupport.idleUntil(() -> shown.findViewById(R.id.content).getVisibility() == View.VISIBLE, 10000));
		assertEquals("Chess", shown.appName.getText().toString());
	}

	@Test
	public void backButtonClosesEachScreen() {
		PublicSoftWareListActivity list = openListFromTile();
		SoftWareDetailActivity detail = openDetail(list, 2);
		BoutiqueActivity boutique = Robolectric.buildActivity(BoutiqueActivity.class,
				new Intent(app, BoutiqueActivity.class)).setup().get();

		// Each screen's own back control is expected to finish its activity, which isFinishing
		// then confirms.
		detail.findViewById(R.id.back).performClick();
		list.findViewById(R.id.back).performClick();
		boutique.findViewById(R.id.backButton).performClick();

		assertTrue(detail.isFinishing());
		assertTrue(list.isFinishing());
		assertTrue(boutique.isFinishing());
	}

	@Test
	public void boutiqueLoadsItsPageWithProgressBar() {
		BoutiqueActivity boutique = Robolectric.buildActivity(BoutiqueActivity.class,
				new Intent(app, BoutiqueActivity.class)).setup().get();
		WebView web = (WebView) boutique.findViewById(R.id.boutiqueWebview);
		ProgressBar progress = (ProgressBar) boutique.findViewById(R.id.web_progressBar);

		// The WebView shadow records the URL instead of fetching it, so progress is driven by
		// calling the chrome client by hand.
		assertEquals("http://market.vendor.example/recommend_apk/index.php", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, progress.getProgress());
		// At 40 the bar stays visible with that value; at 100 it hides.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void unreachableServerEndsListLoadingEmptyAndDetailWithoutCrash() throws Exception {
		String port = System.getProperty("http.proxyPort");
		try {
			// A port with no listener refuses at once, unlike the silent socket in the earlier
			// test.
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			PublicSoftWareListActivity list = Robolectric.buildActivity(PublicSoftWareListActivity.class,
					new Intent(app, PublicSoftWareListActivity.class).putExtra("appID", "YOUR_APP_ID")).setup().get();
			assertTrue(AppTestSupport.idleUntil(() -> list.loadingLayout.getVisibility() == View.GONE, 10000));
			assertEquals(0, list.listView.getCount());

			SoftWareDetailActivity detail = Robolectric.buildActivity(SoftWareDetailActivity.class,
					new Intent(app, SoftWareDetailActivity.class).putExtra("appid", "com.example.chess")).setup().get();
			// Only runs the looper for the one-second limit, since a failed detail load leaves no
			// loaded state to wait for.
			AppTestSupport.idleUntil(() -> false, 1000);
			assertNull(detail.detailInfo);
			assertEquals(View.GONE, detail.findViewById(R.id.content).getVisibility());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	private static int closedPort() throws Exception {
		// Binding port 0 picks a free port, and try-with-resources closes it before the number is
		// returned, so nothing listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
