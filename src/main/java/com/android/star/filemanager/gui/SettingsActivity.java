/*
 * Shows the preference screen defined in R.xml.settings and reacts when the "showicon" checkbox is
 * tapped, showing or cancelling a notification through ToolUtil. The search key is swallowed on
 * this screen.
 */
package com.android.star.filemanager.gui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.android.star.filemanager.R;
import com.android.star.filemanager.util.ToolUtil;

/**
 * 设置界面
 */
public class SettingsActivity extends PreferenceActivity {

	private CheckBoxPreference showIconPref;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		this.setTitle(R.string.settings);
		// The key "showicon" must name a CheckBoxPreference in the XML, or this cast fails.
		showIconPref = (CheckBoxPreference) this
				.findPreference("showicon");

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search is consumed here, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A CheckBoxPreference toggles itself before this callback runs, so isChecked already holds
	 * the new state. Checked shows the notification; unchecked cancels it.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,

	Preference preference) {
		if ("showicon".equals(preference.getKey())) {
			if (showIconPref.isChecked()) {
				ToolUtil.showNotification(this);
			} else {
				ToolUtil.cancelNotification(this);
			}

		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);

	}
}
