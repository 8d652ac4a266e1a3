/*
 * Handles message 1, which means the cached list for the activity's category is ready: it hides
 * the loading layout and binds a new adapter built from the cache entry for that id. Other
 * messages go only to the base handler.
 */
package com.quararex.sdw.woa.recommend;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quararex.sdw.woa.recommend.adapter.SoftListAdapter;
import com.quararex.sdw.woa.recommend.util.AppCache;

final class ListHandler extends Handler {

	private PublicSoftWareListActivity activity;

	ListHandler(PublicSoftWareListActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			activity.loadingLayout.setVisibility(View.GONE);
			SoftListAdapter adapter = new SoftListAdapter(activity.appId,
					activity, AppCache.softListCache.get(activity.appId));
			activity.listView.setAdapter(adapter);
			break;
		}
		super.handleMessage(msg);
	}
}
