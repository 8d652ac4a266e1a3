/*
 * Starts FileManagerActivity after registerStandIns has reset shared state, runs the main looper
 * briefly, and checks from the window's visible texts that the categories tab is selected and
 * shows all eight category labels with counts.
 */
package com.android.star.filemanager;

import static org.junit.Assert.assertTrue;

import com.android.star.filemanager.ui.TabButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

	@After
	public void awaitAppThreads() {
		AppTestSupport.awaitBackgroundThreads();
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.registerStandIns();
	}

	@Test
	public void startShowsCategoriesTabWithItsEightCategories() {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// The condition is never true, so the looper runs for the full 300 ms, giving posted work
		// time to fill in the counts.
		AppTestSupport.idleUntil(() -> false, 300);

		assertTrue(((TabButton) activity.findViewById(R.id.categoriesBarButton)).isChecked());
		List<String> texts = AppTestSupport.screenTexts(activity.getWindow().getDecorView());
		int[] labels = { R.string.document, R.string.music, R.string.video, R.string.archive, R.string.photo,
				R.string.apk, R.string.application, R.string.favorites };
		for (int label : labels) {
			// The label is a regex prefix, so the label followed by " (7)" matches, while the bare
			// label or " ()" does not.
			String expected = activity.getString(label) + " \\(\\d+\\)";
			assertTrue(expected + " in " + texts, texts.stream().anyMatch(text -> text.matches(expected)));
		}
	}
}
