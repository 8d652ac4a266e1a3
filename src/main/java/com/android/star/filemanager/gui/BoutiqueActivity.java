/*
 * Shows a remote web page in a WebView with JavaScript on and zoom off, and attaches a
 * BoutiqueChromeClient built with this activity. The progress bar is shown at 1 before the page
 * loads, and the back button performs the standard back behaviour.
 */
package com.android.star.filemanager.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.star.filemanager.R;

public class BoutiqueActivity extends Activity implements View.OnClickListener{
	ProgressBar progressBar;
	private Button backButton;
	private WebView webView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boutiquelayout);
		progressBar = (ProgressBar)findViewById(R.id.web_progressBar);
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		webView = (WebView)findViewById(R.id.boutiqueWebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired and goes to the
		// network only when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new BoutiqueChromeClient(this));
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(1);
		webView.loadUrl("http://market.vendor.example/recommend_apk/index.php");
		
	}
	public void onClick(View v) {
			switch(v.getId()){
			case R.id.backButton:
				onBackPressed();
				break;
		
		}
	}
}
