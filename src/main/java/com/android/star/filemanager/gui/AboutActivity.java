/*
 * Shows the about screen: onCreate inflates its layout, routes the back button to the standard
 * back behaviour, and sets the text view to the app name followed by " V" and the version name
 * returned by VersionUtils.
 */
package com.android.star.filemanager.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.star.filemanager.R;
import com.android.star.filemanager.util.VersionUtils;

public class AboutActivity extends Activity implements View.OnClickListener{
	private Button backButton;
	private TextView versionText;
	
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutlayout);
        backButton = (Button)findViewById(R.id.backButton);
    	backButton.setOnClickListener(this);
    	versionText = (TextView)findViewById(R.id.filemanagerText);
    	versionText.setText(getString(R.string.app_name)+" V"+VersionUtils.getVersionName(this));

    }
    /**
     * The search key is consumed by returning true, so it does nothing here; every other key falls
     * through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backButton:
			onBackPressed();
			break;
		}
	}
}
