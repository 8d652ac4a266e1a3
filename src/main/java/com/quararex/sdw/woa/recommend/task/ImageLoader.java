package com.quararex.sdw.woa.recommend.task;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads icons off the UI thread and keeps them in a soft cache.
 */
public final class ImageLoader {

	private static Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	/**
	 * Returns the cached drawable of url, or null; on a miss loads it on a
	 * thread and hands it to callback on the UI thread.
	 */
	public static Drawable loadDrawable(final String url, final ImageCallback callback) {
		SoftReference<Drawable> ref = imageCache.get(url);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				callback.onImageLoaded((Drawable) msg.obj, url);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable d = fetchDrawable(url);
				if (d != null) {
					imageCache.put(url, new SoftReference<Drawable>(d));
					handler.sendMessage(handler.obtainMessage(0, d));
				}
			}
		}.start();
		return null;
	}

	/** Reads the image at url; null when it cannot be fetched or decoded. */
	static Drawable fetchDrawable(String url) {
		InputStream in = null;
		try {
			in = openStream(url);
			return Drawable.createFromStream(in, url);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) { }
		}
	}

	static InputStream openStream(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setRequestProperty("User-Agent", "Mozilla/4.0");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.connect();
		return conn.getInputStream();
	}
}
