package com.quararex.sdw.woa.recommend;

import android.graphics.drawable.Drawable;

import com.quararex.sdw.woa.recommend.task.ImageCallback;

final class IconLoadCallback implements ImageCallback {

	IconLoadCallback(DetailHandler handler1) {

		handler = handler1;
	}

	private DetailHandler handler;

	@Override
	public final void onImageLoaded(Drawable imgdr, String imageUrl) {

		handler.activity.appIcon.setImageDrawable(imgdr);
	}
}
