package com.android.star.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.MediaStoreProvider;
import stubs.WwwServer;

/** What the start and the tests share: the stand-ins, the storage, waiting, and reading the screen. */
public final class AppTestSupport {

	private static WwwServer server;

	private AppTestSupport() {
	}

	/**
	 * Clears the app's singletons left by an earlier test, mounts external storage and registers the media
	 * provider and the server stand-ins.
	 */
	public static File registerStandIns() throws IOException {
		resetStatic("com.android.star.filemanager.adapter.task.MediaScanner", "instance");
		resetStatic("com.android.star.filemanager.adapter.task.ShareHelper", "instance");
		resetStatic("com.android.star.filemanager.receiver.ScanListenerHolder", "instance");
		resetStatic("com.android.star.filemanager.database.DatabaseHolder", "helper");
		resetStatic("com.android.star.filemanager.database.DatabaseHolder", "appContext");
		resetStatic("com.android.star.filemanager.observer.FileEventObserver", "sharedInstance");
		resetStatic("com.android.star.filemanager.FileManagerActivity", "instance");
		com.quararex.sdw.woa.recommend.util.AppCache.softListCache.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		for (File partition : new File[] { storage, Environment.getDataDirectory(), Environment.getRootDirectory() }) {
			File disk = new File(System.getProperty("java.io.tmpdir"));
			ShadowStatFs.registerStats(partition, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
				.getFreeMemorySize();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		if (server == null) {
			server = WwwServer.startAsProxy();
		}
		return storage;
	}

	private static void resetStatic(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Copies the files under from into the folder to. */
	public static void copyTree(File from, File to) throws IOException {
		Path source = from.toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}

	/**
	 * Runs the main looper, moving its clock on 50 ms a round, until done says so or millis of real time pass;
	 * returns done's last answer.
	 */
	public static boolean idleUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Waits, at most 10 s in all, for the threads that the app started (plain threads, named Thread-N) to end, so
	 * that none of them posts to the main looper once the next test has begun.
	 */
	public static void awaitBackgroundThreads() {
		long end = System.currentTimeMillis() + 10000;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().matches("Thread-\\d+")) {
				try {
					thread.join(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** The texts of the shown text views below view, in layout order. */
	public static List<String> screenTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Lays out the activity's window at 480x800 and writes it as a PNG. */
	public static void savePng(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
