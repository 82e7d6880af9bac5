/*
 * Shows the preference screen built from R.xml.preferences and keeps the summaries of the line
 * size and theme list preferences equal to the label of their chosen entry. onCreate finds both
 * preferences using keys read from string resources. onResume sets both summaries and registers
 * this activity for preference changes, and onPause unregisters it, so the listener runs only
 * while the screen is in the foreground.
 */
package com.zalralix.Lines;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference _lineSizePreference;

	private String _lineSizePreferenceKey;

	private ListPreference _themePreference;

	private String _themePreferenceKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		_lineSizePreferenceKey = getString(R.string.line_size_preference);
		_themePreferenceKey = getString(R.string.theme_preference);

		_lineSizePreference = (ListPreference)getPreferenceScreen().findPreference(
				_lineSizePreferenceKey);

		_themePreference = (ListPreference)getPreferenceScreen().findPreference(
				_themePreferenceKey);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Summaries are refreshed here as well as in the listener because changes made while the
		// listener was unregistered are not reported; getEntry gives the label, not the stored
		// value.
		_lineSizePreference.setSummary(_lineSizePreference.getEntry());

		_themePreference.setSummary(_themePreference.getEntry());
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to any other key are ignored.
		if (key.equals(_lineSizePreferenceKey)) {
			_lineSizePreference.setSummary(_lineSizePreference.getEntry());

		} else if (key.equals(_themePreferenceKey)) {
			_themePreference.setSummary(_themePreference.getEntry());
		}
	}

}
