/*
 * Opens the detail screen for the tapped row. It passes the row's install state, position and
 * title, the list's category id as "tag", and the app id read from the tag stored on the row's
 * author view.
 */
package com.quararex.sdw.woa.recommend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.android.star.filemanager.R;
import com.quararex.sdw.woa.recommend.util.AppCache;

final class ListItemClickListener implements OnItemClickListener {

	private PublicSoftWareListActivity activity;

	ListItemClickListener(PublicSoftWareListActivity listActivity) {

	activity = listActivity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int pos, long id) {

		Intent intent = new Intent(activity, SoftWareDetailActivity.class);

		// Indexes the cached list by row position, so the cache must still hold the same list the
		// adapter shows.
		int softState = AppCache.softListCache.get(activity.appId).get(pos).getSoftState();
		String appId = ((TextView) v.findViewById(R.id.appAuthor)).getTag()
				.toString();
		intent.putExtra("softstate", softState);
		intent.putExtra("appid", appId);
		intent.putExtra("position", pos);
		intent.putExtra("tag", activity.appId);
		intent.putExtra("title", AppCache.softListCache.get(activity.appId).get(pos).getName());
		activity.startActivity(intent);
	}
}
