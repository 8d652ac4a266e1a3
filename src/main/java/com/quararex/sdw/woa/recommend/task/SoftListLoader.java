/*
 * execute(callback) fetches LIST_URL + appId + ".json" in the background. Each entry of its "apps"
 * array becomes a RecommendItem with an install state. onPostExecute then stores the list in
 * AppCache.softListCache under appId and passes it to the callback under "softList".
 */
package com.quararex.sdw.woa.recommend.task;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.sdw.woa.recommend.callback.ResultCallback;
import com.quararex.sdw.woa.recommend.model.RecommendItem;
import com.quararex.sdw.woa.recommend.util.AppCache;
import com.quararex.sdw.woa.recommend.util.SoftStateHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the recommended apps of an app id, stores them in
 * AppCache.softListCache (empty when the list could not be loaded) and then
 * calls back.
 */
public final class SoftListLoader extends AsyncTask<ResultCallback, Void, ArrayList<RecommendItem>> {

	private static final String LIST_URL = "http://apps.example/recommend/list/";

	private Context context;
	private String appId;
	private ResultCallback callback;

	public SoftListLoader(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	protected ArrayList<RecommendItem> doInBackground(ResultCallback... params) {
		callback = params[0];
		ArrayList<RecommendItem> list = new ArrayList<RecommendItem>();
		// A SoftStateHelper is constructed before any getSoftState call. The instance itself is
		// not kept.
		new SoftStateHelper(context);
		try {
			JSONArray apps = SoftDetailLoader.readJson(LIST_URL + appId + ".json").getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				RecommendItem item = SoftDetailLoader.toItem(apps.getJSONObject(i));
				// The state is looked up from the item's app id and version code.
				item.setSoftState(SoftStateHelper.getSoftState(item.getAppId(), item.getVersionCode()));
				list.add(item);
			}
		} catch (Exception e) {
			// A failure partway through drops the items read so far, so an empty list is returned
			// and cached instead of a partial one.
			list.clear();
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<RecommendItem> list) {
		// Replaces any earlier list for this appId, including with an empty list after a failure.
		AppCache.softListCache.put(appId, list);
		Map result = new HashMap();
		result.put("softList", list);
		callback.onResult(result);
	}
}
