/*
 * execute(callback) fetches DETAIL_URL + appId + ".json" in the background and converts it with
 * toItem. It then hands the result to the callback on the UI thread, in a map under "softDetail".
 * Any failure while reading or parsing yields null in that map. readJson and toItem are also used
 * by SoftListLoader.
 */
package com.quararex.sdw.woa.recommend.task;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.sdw.woa.recommend.callback.ResultCallback;
import com.quararex.sdw.woa.recommend.model.RecommendItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the detail of one app and passes it under "softDetail" (null when
 * it could not be loaded).
 */
public final class SoftDetailLoader extends AsyncTask<ResultCallback, Void, RecommendItem> {

	private static final String DETAIL_URL = "http://apps.example/recommend/detail/";

	private String appId;
	private ResultCallback callback;

	public SoftDetailLoader(Context context, String appId) {
		// The context argument is not kept.
		this.appId = appId;
	}

	@Override
	protected RecommendItem doInBackground(ResultCallback... params) {
		// Kept so that onPostExecute can reach it. The callback must be passed as the first
		// argument to execute.
		callback = params[0];
		try {
			// For example, appId "abc" gives DETAIL_URL + "abc.json". Any exception becomes a null
			// result.
			return toItem(readJson(DETAIL_URL + appId + ".json"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(RecommendItem item) {
		Map result = new HashMap();
		result.put("softDetail", item);
		callback.onResult(result);
	}

	/**
	 * Reads the whole response into memory, decodes it as UTF-8 and parses it as one JSON object.
	 * The stream is closed in every case. Read and parse errors reach the caller.
	 */
	static JSONObject readJson(String url) throws Exception {
		InputStream in = ImageLoader.openStream(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			try {
				in.close();
			} catch (IOException e) { }
		}
	}

	/** Reads one app of the served JSON into a RecommendItem. */
	static RecommendItem toItem(JSONObject o) {
		RecommendItem item = new RecommendItem();
		// optString returns an empty string for a missing key, so absent fields become "" rather
		// than null. optInt gives 0 for a missing "rotate".
		item.setName(o.optString("name"));
		item.setIconUrl(o.optString("icon"));
		item.setDownloads(o.optString("downloads"));
		item.setAuthor(o.optString("author"));
		item.setDescription(o.optString("description"));
		item.setDate(o.optString("date"));
		item.setVersion(o.optString("version"));
		item.setSize(o.optString("size"));
		item.setLanguage(o.optString("language"));
		// Screenshot URLs are joined with ';'. For example, ["a.png","b.png"] becomes
		// "a.png;b.png", and a missing array becomes "".
		StringBuilder shots = new StringBuilder();
		JSONArray array = o.optJSONArray("screenshots");
		for (int i = 0; array != null && i < array.length(); i++) {
			if (i > 0)
				shots.append(';');
			shots.append(array.optString(i));
		}
		item.setScreenshotUrls(shots.toString());
		item.setRotation(o.optInt("rotate"));
		item.setApkUrl(o.optString("apk"));
		item.setApkPackage(o.optString("package"));
		// The app id is taken from "package", the same value as apkPackage.
		item.setAppId(o.optString("package"));
		item.setVersionCode(o.optString("versionCode"));
		return item;
	}
}
