/*
 * Receives a drawable together with the URL it was requested for, so a receiver can check that the
 * URL still matches. ScreenshotLoader may pass a null drawable.
 */
package com.quararex.sdw.woa.recommend.task;

import android.graphics.drawable.Drawable;

public interface ImageCallback {
	void onImageLoaded(Drawable d, String url);
}
