package com.android.star.filemanager;

import android.content.Context;

import com.android.star.filemanager.adapter.task.MediaScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: mvn -q test -Dtest=FileManagerStart [-Dfiles=DIR]. Copies DIR into the emulated external storage,
 * starts FileManagerActivity as Android would, waits for the media scan, prints the screen's texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerStart {

	@Test
	public void start() throws Exception {
		File storage = AppTestSupport.registerStandIns();
		String files = System.getProperty("files");
		if (files != null && !files.isEmpty()) {
			AppTestSupport.copyTree(new File(files), storage);
		}
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		Context context = RuntimeEnvironment.getApplication();
		AppTestSupport.idleUntil(() -> false, 1000);
		AppTestSupport.idleUntil(() -> !MediaScanner.getInstance(context).isScanning(), 30000);
		for (String text : AppTestSupport.screenTexts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		File png = new File("target/start.png");
		AppTestSupport.savePng(activity, png);
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
