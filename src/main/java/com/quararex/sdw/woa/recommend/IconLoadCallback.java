/*
 * Sets the detail activity's icon view when the image loader delivers the icon later, reaching the
 * activity through the handler that created this callback.
 */
package com.quararex.sdw.woa.recommend;

import android.graphics.drawable.Drawable;

import com.quararex.sdw.woa.recommend.task.ImageCallback;

final class IconLoadCallback implements ImageCallback {

	IconLoadCallback(DetailHandler handler) {

		this.handler = handler;
	}

	private DetailHandler handler;

	@Override
	public final void onImageLoaded(Drawable drawable, String imageUrl) {

		handler.activity.appIcon.setImageDrawable(drawable);
	}
}
