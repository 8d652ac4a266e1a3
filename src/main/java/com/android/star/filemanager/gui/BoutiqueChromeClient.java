/*
 * Chrome client for the boutique page that confirms JavaScript alerts without showing them and
 * drives the activity's progress bar from page load progress.
 */
package com.android.star.filemanager.gui;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 应用精选的Web浏览器Chrome客户端
 * 
 * 
 */
final class BoutiqueChromeClient extends WebChromeClient {

	/**
	 * 应用精选活动
	 */
	private BoutiqueActivity activity;

	/**
	 * 创建应用精选的Web浏览器Chrome客户端
	 * 
	 * @param activity
	 *            应用精选活动
	 */
	BoutiqueChromeClient(BoutiqueActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Confirming and returning true marks the alert as handled, so WebView shows no dialog of
		// its own.
		result.confirm();
		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// 加载完成
		if (newProgress == 100) {
			this.activity.progressBar.setVisibility(View.GONE);

		}
		// 开始加载
		else if (newProgress == 1) {
			this.activity.progressBar.setVisibility(View.VISIBLE);
		}
		// 正在加载
		else {
			this.activity.progressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
