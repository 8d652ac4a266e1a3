/*
 * Tests the installed-apps screen under Robolectric by installing packages into the shadow package
 * manager and then reading the labels of the rows the list has laid out. The first test reaches
 * the screen from the home categories tile. It checks the ascending order, the version text and
 * the icons, then filtering through the spinner, reversing with the sort button and the sort-type
 * dialog, and finally the count on the tile after home is paused and resumed. The second test
 * checks that repeated reloads from the menu never duplicate rows, and that back on a fresh screen
 * finishes it.
 */
package com.android.star.filemanager.gui;

import static com.android.star.filemanager.AppTestSupport.idleUntil;
import static com.android.star.filemanager.AppTestSupport.screenTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.star.filemanager.AppTestSupport;
import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {

	@After
	public void awaitAppThreads() {
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.registerStandIns();
	}

	@Test
	public void listsFiltersAndSortsTheInstalledPackagesAndCountsThemOnTheHomeTile() {
		ActivityController<FileManagerActivity> home = Robolectric.buildActivity(FileManagerActivity.class).setup();
		CategoriesBrowserActivity categories = (CategoriesBrowserActivity) home.get().getLocalActivityManager().getCurrentActivity();
		// The categories scan must first show its progress bar and then hide it before any package
		// is installed. The three installs below therefore reach the tile count only through the
		// later pause and resume.
		assertTrue(idleUntil(() -> categories.scanProgressBar.getVisibility() == View.VISIBLE, 30000));
		assertTrue(idleUntil(() -> categories.scanProgressBar.getVisibility() == View.GONE, 60000));
		install("com.example.zeta", "Zeta", 0);
		// Only alpha carries FLAG_SYSTEM, so filter position 1 later shows just alpha and position
		// 2 shows the other three.
		install("com.example.alpha", "alpha", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.beta", "Beta", 0);
		categories.findViewById(R.id.appLinearLayout).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ApplicationActivity.class.getName(), intent.getComponent().getClassName());
		ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class, intent).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.listview);
		// Ascending order ignores case here: "alpha" comes before "Beta" although plain String
		// order would put it after. "File Manager" appears with no install call.
		List<String> all = Arrays.asList("alpha", "Beta", "File Manager", "Zeta");
		assertTrue(idleUntil(() -> labels(list).equals(all), 10000));
		// The row text comes from versionName "2.0" set in install, shown as "Version V2.0".
		assertEquals("Version V2.0", ((TextView) list.getChildAt(0).findViewById(R.id.appInfo)).getText().toString());
		// Icons arrive after the rows, so this waits until the first AppInfo has an icon and the
		// row's ImageView holds that same Drawable object.
		assertTrue(idleUntil(() -> ((AppInfo) list.getItemAtPosition(0)).icon != null
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.appIcon)).getDrawable() == ((AppInfo) list.getItemAtPosition(0)).icon, 3000));

		Spinner filter = (Spinner) apps.findViewById(R.id.fileSpinner);
		filter.setSelection(1);
		assertTrue(idleUntil(() -> labels(list).equals(Arrays.asList("alpha")), 3000));
		filter.setSelection(2);
		assertTrue(idleUntil(() -> labels(list).equals(Arrays.asList("Beta", "File Manager", "Zeta")), 3000));
		// Within the non-system filter, the sort button reverses the order to Zeta, File Manager,
		// Beta.
		apps.findViewById(R.id.sortImage).performClick();
		assertTrue(idleUntil(() -> labels(list).equals(Arrays.asList("Zeta", "File Manager", "Beta")), 3000));
		filter.setSelection(0);
		// Switching back to the full filter keeps the descending order and adds alpha at the end.
		assertTrue(idleUntil(() -> labels(list).equals(Arrays.asList("Zeta", "File Manager", "Beta", "alpha")), 3000));
		// This second click reverses the order again. Picking the first entry of the sort-type
		// dialog must then leave the full ascending list.
		apps.findViewById(R.id.sortImage).performClick();
		apps.findViewById(R.id.sortTypeImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(idleUntil(() -> labels(list).equals(all), 3000));

		// Pausing and resuming home makes the categories tile recount, giving "(4)": the three
		// installs plus File Manager.
		home.pause().resume();
		String tile = apps.getString(R.string.application) + " (4)";
		assertTrue(idleUntil(() -> screenTexts(categories.getWindow().getDecorView()).contains(tile), 5000));
	}

	@Test
	public void refreshReloadsEachPackageOnceAndBackWhileLoadingStopsWithoutACrash() {
		// Opened directly with no Intent, the list starts with the single File Manager row.
		ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.listview);
		assertTrue(idleUntil(() -> labels(list).equals(Arrays.asList("File Manager")), 10000));
		install("com.example.beta", "Beta", 0);
		// Menu item 4 reloads the list, which must now pick up Beta.
		shadowOf(apps).clickMenuItem(4);
		assertTrue(idleUntil(() -> labels(list).size() == 2, 10000));
		// The condition is always false, so this is a fixed 500 ms wait that lets any late
		// duplicate rows arrive before the check.
		idleUntil(() -> false, 500);
		assertEquals(Arrays.asList("Beta", "File Manager"), labels(list));
		// Each further reload is awaited to its end. Two more reloads must still leave two rows
		// and two entries in allApps.
		for (int i = 0; i < 2; i++) {
			shadowOf(apps).clickMenuItem(4);
			AppTestSupport.awaitBackgroundThreads();
		}
		idleUntil(() -> false, 300);
		assertEquals(Arrays.asList("Beta", "File Manager"), labels(list));
		assertEquals(2, apps.allApps.size());

		// This fresh screen gets back down and up while its load may still be running. It must be
		// finishing, and the fixed wait lets the load end afterwards without a crash.
		ApplicationActivity leaving = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
		leaving.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		leaving.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(leaving.isFinishing());
		idleUntil(() -> false, 500);
	}

	/**
	 * Registers a package whose nonLocalizedLabel is the text its row shows. The flags decide
	 * whether the system filter counts it.
	 */
	private static void install(String name, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = "2.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Only attached child views are read, so every assertion relies on all rows fitting on screen.
	 */
	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.appText)).getText().toString());
		}
		return labels;
	}
}
