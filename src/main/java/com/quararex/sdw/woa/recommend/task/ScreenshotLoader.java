package com.quararex.sdw.woa.recommend.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

/**
 * Loads one screenshot; execute(callback, url). The callback gets the
 * drawable, or null when it could not be loaded.
 */
public final class ScreenshotLoader extends AsyncTask<Object, Void, Drawable> {

	private ImageCallback callback;
	private String url;

	@Override
	protected Drawable doInBackground(Object... params) {
		callback = (ImageCallback) params[0];
		url = (String) params[1];
		return ImageLoader.fetchDrawable(url);
	}

	@Override
	protected void onPostExecute(Drawable d) {
		callback.onImageLoaded(d, url);
	}
}
