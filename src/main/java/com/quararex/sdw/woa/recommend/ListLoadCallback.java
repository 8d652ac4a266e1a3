/*
 * Ignores the result map and posts message 1; the list handler then reads the list from the cache
 * on its own thread.
 */
package com.quararex.sdw.woa.recommend;

import android.os.Message;

import com.quararex.sdw.woa.recommend.callback.ResultCallback;

import java.util.Map;

final class ListLoadCallback extends ResultCallback {

	private PublicSoftWareListActivity activity;

	ListLoadCallback(PublicSoftWareListActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onResult(Map result) {

		Message message = new Message();

		message.what = 1;

		activity.handler.sendMessage(message);
	}
}
