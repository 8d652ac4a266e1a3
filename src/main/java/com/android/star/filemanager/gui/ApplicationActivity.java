/*
 * onCreate wires up the views, the filter spinner and the AppAdapter, then starts an
 * ApplicationLoader on its own thread. allApps holds every loaded package, while the adapter holds
 * the filtered subset. Both lists are kept sorted by the same sortComparator. Scroll callbacks
 * post message 3 to the handler, carrying the first visible row and the row count, so icons load
 * for the rows on screen. The loader is cancelled before a restart, on the back key and in onStop.
 */
package com.android.star.filemanager.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.AppAdapter;
import com.android.star.filemanager.adapter.AppInfo;
import com.android.star.filemanager.adapter.AppNameComparator;
import com.android.star.filemanager.adapter.SpinnerAdapter;
import com.android.star.filemanager.adapter.SpinnerItem;
import com.android.star.filemanager.util.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用程序界面: lists the installed packages loaded by an ApplicationLoader, filtered by the
 * spinner (0 all, 1 system, 2 user) and sorted by name; icons are loaded for the visible rows.
 */
public class ApplicationActivity extends Activity implements
		OnClickListener, OnScrollListener, OnItemSelectedListener {

	/**
	 * Bound to this activity. The scroll callbacks send it message 3 with the first visible row
	 * and the row count as arguments.
	 */
	Handler handler = new ApplicationHandler(this);
	AppAdapter appAdapter;
	/**
	 * Every loaded package; the adapter shows the ones that pass filterType.
	 */
	List<AppInfo> allApps = new ArrayList<AppInfo>();
	/**
	 * Spinner position, where 0 is all, 1 is system and 2 is user. It starts at 0, matching the
	 * spinner's first item, so selecting position 0 again never rebuilds the list.
	 */
	int filterType;
	/**
	 * Index into R.array.sortfile. updateSortImages shows 0 as name, 1 as size and 2 as time.
	 */
	int sortType;
	/**
	 * 0 means ascending and 1 means descending. The sort-order button toggles between them.
	 */
	int sortOrder;
	AppNameComparator sortComparator;
	private ApplicationLoader loader;
	private ListView appListView;
	private ImageView sortTypeImage;
	private ImageView sortOrderImage;
	/**
	 * Set on the first scroll-state change and never reset. After that, onScroll stops posting
	 * icon loads.
	 */
	private boolean scrolling;
	private int firstVisibleItem;
	private int visibleItemCount;

	/**
	 * Loads the icons of the visible rows that have none yet.
	 */
	final void updateItem(int start, int count) {
		// Clamps the range to the adapter's size. For example, start 10, count 8 and 15 items
		// loads rows 10 to 14. An icon is loaded only while the row has none, so each row is
		// loaded at most once.
		int end = Math.min(start + count, appAdapter.getCount());
		for (; start < end; start++) {
			AppInfo app = (AppInfo) appAdapter.getItem(start);
			if (app != null && app.icon == null) {
				app.icon = app.packageInfo.applicationInfo.loadIcon(getPackageManager());
				appAdapter.setApp(start, app);
			}
		}
	}

	/**
	 * updateSortImages reads the sortType and sortOrder fields rather than the parameters, so
	 * callers must set those fields first. onClick does this before calling.
	 */
	final void sortApplications(int type, int order) {
		updateSortImages();
		sortComparator = new AppNameComparator(type, order);
		Collections.sort(allApps, sortComparator);
		// Sorts the adapter's list in place through getApps. The list is not redrawn until
		// refreshList is called.
		Collections.sort(appAdapter.getApps(), sortComparator);
	}

	final void refreshList() {
		appAdapter.notifyDataSetChanged();
	}

	private void startLoader() {
		// Cancels the previous loader so that an earlier run stops before a new one starts.
		if (loader != null) {
			loader.cancel();
		}
		loader = new ApplicationLoader(this);
		new Thread(loader).start();
	}

	private void updateSortImages() {
		// A sortType outside 0 to 2 leaves the image as it was.
		if (sortType == 0)
			sortTypeImage.setImageResource(R.drawable.nameselector);
		else if (sortType == 2)
			sortTypeImage.setImageResource(R.drawable.timeselector);
		else if (sortType == 1)
			sortTypeImage.setImageResource(R.drawable.sizeselector);
		if (sortOrder == 0)
			sortOrderImage.setImageResource(R.drawable.ascendingselector);
		else
			sortOrderImage.setImageResource(R.drawable.descendingselector);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelayout);
		((TextView) findViewById(R.id.activityTitle)).setText(R.string.application);
		findViewById(R.id.loadingTextView).setVisibility(View.GONE);
		findViewById(R.id.backButton).setOnClickListener(this);
		sortTypeImage = (ImageView) findViewById(R.id.sortTypeImage);
		sortTypeImage.setOnClickListener(this);
		sortOrderImage = (ImageView) findViewById(R.id.sortImage);
		sortOrderImage.setOnClickListener(this);
		updateSortImages();
		// The comparator is built before any data arrives, so onItemSelected always has one to
		// sort with.
		sortComparator = new AppNameComparator(sortType, sortOrder);
		// The order sets filterType: all = 0, system = 1, user = 2.
		List<SpinnerItem> spinnerItems = new ArrayList<SpinnerItem>();
		spinnerItems.add(new SpinnerItem(getString(R.string.all)));
		spinnerItems.add(new SpinnerItem(getString(R.string.system_application)));
		spinnerItems.add(new SpinnerItem(getString(R.string.user_application)));
		SpinnerAdapter selectionAdapter = new SpinnerAdapter(this);
		selectionAdapter.setItems(spinnerItems);
		Spinner spinner = (Spinner) findViewById(R.id.fileSpinner);
		spinner.setAdapter(selectionAdapter);
		spinner.setOnItemSelectedListener(this);
		appAdapter = new AppAdapter(this);
		appListView = (ListView) findViewById(R.id.listview);
		appListView.setAdapter(appAdapter);
		appListView.setOnScrollListener(this);
		// Called last, because the loaded results go into appAdapter, which must exist by then.
		startLoader();
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backButton:
				onBackPressed();
				break;

			case R.id.sortTypeImage:
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				// Preselects the current sortType. The user's choice is handled by
				// ApplicationSortListener.
				ab.setSingleChoiceItems(
						getResources().getStringArray(R.array.sortfile),
						sortType,
						new ApplicationSortListener(this));
				ab.setTitle(R.string.choose_sort_type);
				ab.show();
				break;

			case R.id.sortImage:
				// Flips between 0 and 1, then sorts both lists again and redraws.
				sortOrder = sortOrder == 0 ? 1 : 0;
				sortApplications(sortType, sortOrder);
				refreshList();
				break;
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Rebuilds the shown list from allApps only when the position actually changes.
		if (filterType != position) {
			filterType = position;
			List<AppInfo> apps = new ArrayList<AppInfo>();
			for (AppInfo app : allApps) {
				boolean system = (app.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				// Position 1 keeps the apps whose system flag is set, and position 2 keeps those
				// where it is clear. For example, with position 2 and a system app, (false) ==
				// true is false, so the app is dropped.
				if (filterType == 0 || (filterType == 1) == system) {
					apps.add(app);
				}
			}
			// The new list is sorted separately because it is a fresh copy of allApps' members.
			Collections.sort(apps, sortComparator);
			appAdapter.setApps(apps);
			refreshList();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onScroll(AbsListView view, int first, int visible, int total) {
		firstVisibleItem = first;
		visibleItemCount = visible;
		// Covers the first display. While no scroll-state change has happened and the list is at
		// the top, the rows shown get their icons.
		if (!scrolling && first == 0 && visible > 0)
			HandlerUtil.sendMessageArgs(handler, 3, first, visible);
	}

	public void onScrollStateChanged(AbsListView view, int state) {
		scrolling = true;
		// When scrolling stops, loads icons for the last window that onScroll reported.
		if (state == SCROLL_STATE_IDLE && visibleItemCount > 0)
			HandlerUtil.sendMessageArgs(handler, 3, firstVisibleItem, visibleItemCount);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 4 is what onOptionsItemSelected checks to restart the loader.
		menu.add(0, 4, 1, R.string.refresh);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// refresh
		if (item.getItemId() == 4) {
			startLoader();
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels loading before super handles the key, so leaving with back stops the loader
		// thread's work.
		if (keyCode == KeyEvent.KEYCODE_BACK && loader != null) {
			loader.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onStop() {
		super.onStop();
		if (loader != null) {
			loader.cancel();
		}
	}
}
