/*
 * Takes the detail record from the result map's "softDetail" entry and stores it on the activity.
 * It then posts message 2, so the handler fills the views on its own thread.
 */
package com.quararex.sdw.woa.recommend;

import android.os.Message;

import com.quararex.sdw.woa.recommend.callback.ResultCallback;
import com.quararex.sdw.woa.recommend.model.RecommendItem;

import java.util.Map;

final class DetailLoadCallback extends ResultCallback {

	private SoftWareDetailActivity activity;

	DetailLoadCallback(SoftWareDetailActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onResult(Map result) {

		activity.detailInfo = (RecommendItem) result.get("softDetail");

		Message message = new Message();
		message.what = 2;

		if (activity.handler == null) {
			return;
		}

		activity.handler.sendMessage(message);
	}

}
