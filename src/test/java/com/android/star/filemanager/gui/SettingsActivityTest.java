/*
 * Robolectric tests of two switches on SettingsActivity, tapped as rows of its preference list,
 * and their effect on other screens. showicon decides whether FileManagerActivity's notification
 * 12354681 is posted or cancelled, and showthumb decides whether a file list gives a PNG a bitmap
 * icon.
 */
package com.android.star.filemanager.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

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

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private File storage;

	@After
	public void awaitAppThreads() {
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		// Gives the storage folder where the thumbnail test writes its picture.
		storage = AppTestSupport.registerStandIns();
	}

	/**
	 * Looks up notification id 12354681 through the shadow NotificationManager.
	 */
	private boolean notificationShown() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(12354681) != null;
	}

	/** Taps the preference row with the key, as the user does on the settings screen. */
	private static void tap(SettingsActivity settings, String key) {
		// Matches the preference to the adapter item by identity, then clicks that row so the
		// preference toggles as it does from the screen.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (settings.findPreference(key) == list.getAdapter().getItem(i)) {
				shadowOf(list).performItemClick(i);
			}
		}
	}

	@Test
	public void showIconOffCancelsTheNotificationAndOnShowsIt() throws Exception {
		Robolectric.buildActivity(FileManagerActivity.class).setup();
		assertTrue(notificationShown());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each tap flips showicon: off cancels the notification, on posts it again, and left off a
		// newly built FileManagerActivity posts none.
		tap(settings, "showicon");
		assertFalse(notificationShown());
		tap(settings, "showicon");
		assertTrue(notificationShown());
		tap(settings, "showicon");
		AppTestSupport.registerStandIns();
		Robolectric.buildActivity(FileManagerActivity.class).setup();
		assertFalse(notificationShown());
	}

	/** The icon of the picture in a file list opened on the storage, after the list is shown. */
	private Object pictureIcon() {
		// Opens the storage folder, then measures and lays out the window at 480 by 800 so list
		// rows are created; the idleUntil condition never holds, so it simply idles 300 ms for
		// icons to load.
		FilesBrowserActivity files = Robolectric
				.buildActivity(FilesBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(storage))).setup().get();
		View decor = files.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		AppTestSupport.idleUntil(() -> false, 300);
		ListView list = files.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FileInfo item = (FileInfo) list.getAdapter().getItem(i);
			if (item.getFile() != null && "picture.png".equals(item.getFile().getName())) {
				return item.getIcon();
			}
		}
		throw new AssertionError("picture.png not listed");
	}

	@Test
	public void showThumbOffLeavesListsWithoutThumbnailsAndOnBringsThemBack() throws Exception {
		// A 64 by 48 PNG gives the list a picture to thumbnail.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "picture.png"));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, "showthumb");
		// The first tap turns showthumb off; with it off the picture row has no icon, and after
		// the second tap its icon is a BitmapDrawable.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showthumb", true));
		assertNull(pictureIcon());
		tap(settings, "showthumb");
		assertTrue(pictureIcon() instanceof BitmapDrawable);
	}
}
