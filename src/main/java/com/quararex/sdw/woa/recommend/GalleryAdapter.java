/*
 * Feeds the detail activity's screenshot list to a gallery, with one image view per soft reference
 * and recycled views reused. The item and the id are both just the position.
 */
package com.quararex.sdw.woa.recommend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.lang.ref.SoftReference;

public final class GalleryAdapter extends BaseAdapter {

	private SoftWareDetailActivity activity;
	private Context context;

	public GalleryAdapter(SoftWareDetailActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return activity.screenshotRefs.size();
	}

	@Override
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// The soft reference may already be cleared under memory pressure, and then the view is
		// given a null drawable and shows nothing.
		Drawable d = (Drawable) ((SoftReference) activity.screenshotRefs
				.get(position)).get();
		if (convertView == null)
			imageView = new ImageView(context);
		else
			imageView = (ImageView) convertView;
		imageView.setImageDrawable(d);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ScaleType.FIT_XY);

		// Cell width is chosen by exact screen size in pixels: 240x320 gets 85, 320x480 gets 100
		// and every other size gets 185. Height follows the image, since view bounds are adjusted.
		if (activity.screenWidth == 240 && activity.screenHeight == 320) {
			imageView.setLayoutParams(new Gallery.LayoutParams(85,
					Gallery.LayoutParams.WRAP_CONTENT));
		} else if (activity.screenWidth == 320 && activity.screenHeight == 480) {
			imageView.setLayoutParams(new Gallery.LayoutParams(100,
					Gallery.LayoutParams.WRAP_CONTENT));
		} else {
			imageView.setLayoutParams(new Gallery.LayoutParams(185,
					Gallery.LayoutParams.WRAP_CONTENT));
		}
		return imageView;
	}
}
