/*
 * Shows one category of recommended software as a list. The category id arrives as the "appID"
 * extra and keys the shared list cache. A cached non-empty list is shown straight away through
 * message 1; otherwise a loader is started and its callback posts the same message. A package
 * receiver, registered in onCreate and unregistered in onDestroy, refreshes install states and
 * redraws the rows when packages change.
 */
package com.quararex.sdw.woa.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.star.filemanager.R;
import com.quararex.sdw.woa.recommend.task.SoftListLoader;
import com.quararex.sdw.woa.recommend.util.AppCache;
import com.quararex.sdw.woa.recommend.util.SoftStateHelper;
import com.quararex.sdw.woa.recommend.receiver.PackageChangeListener;
import com.quararex.sdw.woa.recommend.receiver.PackageInfoReceiver;

import java.util.ArrayList;

public class PublicSoftWareListActivity extends Activity implements
		OnClickListener, PackageChangeListener {

	ListView listView;
	LinearLayout loadingLayout;
	/**
	 * Default category id, also used when the intent carries no "appID" extra.
	 */
	String appId = "0";
	Handler handler = new ListHandler(this);

	private PackageInfoReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appId = getIntent().getStringExtra("appID");
		if (appId == null) {
			appId = "0";
		}
		
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sdw_recommend_publicsoftlist_main);
		receiver = new PackageInfoReceiver(this);
		PackageInfoReceiver.register(this, receiver);

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadingLayout.setVisibility(View.VISIBLE);

		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		ArrayList list = AppCache.softListCache.get(appId);
		listView = (ListView) findViewById(R.id.softlist);
		listView.setOnItemClickListener(new ListItemClickListener(this));

		// Both branches end in message 1, so the handler builds the adapter either way; a null or
		// empty cache entry starts a fresh load.
		if (list != null && list.size() != 0) {

			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		} else {
			ListLoadCallback callback = new ListLoadCallback(this);
			SoftListLoader loader = new SoftListLoader(this, appId);
			loader.execute(callback);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public final void onPackageChanged() {

		SoftStateHelper.refreshSoftStates(this);
		// The adapter stays null until message 1 has been handled, so a package event during
		// loading only refreshes states.
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public final void onPackageRemoved() {

		SoftStateHelper.refreshSoftStates(this);
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

}
