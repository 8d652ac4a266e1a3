/*
 * Adapter for a list of RecommendItem rows. getView reuses a recycled row when one is given, fills
 * in name and author, picks the state button's look from softState, and shows the icon. If the
 * icon is cached it is shown at once. Otherwise a placeholder is shown and the image arrives later
 * through an ImageCallback, which checks the view's tag before setting it.
 */
package com.quararex.sdw.woa.recommend.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.star.filemanager.R;
import com.quararex.sdw.woa.recommend.model.RecommendItem;
import com.quararex.sdw.woa.recommend.task.ImageCallback;
import com.quararex.sdw.woa.recommend.task.ImageLoader;
import com.quararex.sdw.woa.recommend.util.AppCache;

import java.util.List;

/**
 * Rows of the recommended-apps list: icon, name, author (tagged with the
 * app's id) and install state.
 */
public final class SoftListAdapter extends BaseAdapter {

	private Context context;
	private List list;
	private LayoutInflater inflater;

	public SoftListAdapter(String appId, Context context, List list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so getItem and getView are not called for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public final Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.sdw_recommend_softlist_item, parent, false);
		}
		RecommendItem item = (RecommendItem) list.get(position);

		((TextView) v.findViewById(R.id.appName)).setText(item.getName());
		TextView author = (TextView) v.findViewById(R.id.appAuthor);
		author.setText(item.getAuthor());
		// The author view carries the item's app id as its tag, for code that reads it back from
		// the row.
		author.setTag(item.getAppId());

		TextView state = (TextView) v.findViewById(R.id.appState);
		// State 2 shows as installed on a gray button, state 3 as an update, and any other value
		// as a download.
		if (item.getSoftState() == 2) {
			state.setBackgroundResource(R.drawable.sdw_recommend_btn_background_gray_normal);
			state.setTextColor(AppCache.installedTextColor);
			state.setText(R.string.installed);
		} else if (item.getSoftState() == 3) {
			state.setBackgroundResource(R.drawable.sdw_recommend_btn_update_style);
			state.setTextColor(AppCache.normalTextColor);
			state.setText(R.string.update);
		} else {
			state.setBackgroundResource(R.drawable.sdw_recommend_btn_download_style);
			state.setTextColor(AppCache.normalTextColor);
			state.setText(R.string.download);
		}

		final ImageView icon = (ImageView) v.findViewById(R.id.appIcon);
		// The item's icon path is appended to the fixed host. The URL is stored as the view's tag
		// before loading, so the callback can tell whether the row still shows this app.
		String iconUrl = "http://apps.example" + item.getIconUrl();
		icon.setTag(iconUrl);
		// Returns the cached drawable at once, or null and loads it on another thread.
		Drawable d = ImageLoader.loadDrawable(iconUrl, new ImageCallback() {
			@Override
			public void onImageLoaded(Drawable loaded, String url) {
				// the row may show another app by now
				if (url.equals(icon.getTag())) {
					icon.setImageDrawable(loaded);
				}
			}
		});
		if (d != null) {
			icon.setImageDrawable(d);
		} else {
			// On a cache miss, the app's own icon stands in until the callback sets the loaded
			// one.
			icon.setImageResource(R.drawable.icon);
		}
		return v;
	}
}
