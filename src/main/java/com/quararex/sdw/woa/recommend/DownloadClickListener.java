/*
 * On a tap, hands the activity's install state, download address, list tag, position, package and
 * handler to the download helper; the handler attaches this listener only after detailInfo is
 * loaded.
 */
package com.quararex.sdw.woa.recommend;

import android.view.View;
import android.view.View.OnClickListener;

import com.quararex.sdw.woa.recommend.task.DownloadHelper;

final class DownloadClickListener implements OnClickListener {

	private DetailHandler handler;

	DownloadClickListener(DetailHandler handler) {

		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {

		DownloadHelper.handleDownload(handler.activity.softState, handler.activity.detailInfo.getApkUrl(),
				handler.activity.tag, handler.activity.position,
				handler.activity.detailInfo.getApkPackage(),
				handler.activity, handler.activity.handler);
	}
}
