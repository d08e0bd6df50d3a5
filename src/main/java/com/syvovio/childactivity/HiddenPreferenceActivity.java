/*
 * Shows a preference screen with one hidden-mode checkbox loaded from XML, under a custom title
 * layout. Both the back button and the title area close the activity. The activity listens for
 * shared-preference changes only between onResume and onPause. onPreferenceChange returns true so
 * the new value is stored, and onPreferenceClick returns false so the default click handling still
 * runs.
 */
package com.syvovio.childactivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvovio.synergystorage.R;

@SuppressWarnings("deprecation")
public class HiddenPreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG_LOG = "HiddenSwitchPreferenceActivity";

	/**
	 * Must match the preference key declared in the hiddenmodepreferences XML for findPreference
	 * to locate the checkbox.
	 */
	private static final String HIDDEN_MODE_KEY = "hidden_mode_setting";
	
	private  CheckBoxPreference mCheckBoxPreference;
	private LinearLayout mLinearLayout;
	
	 Button back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.hiddenmodepreferences);
		
		setContentView(R.layout.mode_setting_title);
		
		mLinearLayout = (LinearLayout)findViewById(R.id.mode_stv_title);
		back = (Button)findViewById(R.id.mode_set_back);
		
		   back.setOnClickListener(new  View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}

			});
			mLinearLayout.setOnClickListener(new  View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}

					});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	

	private void init() {

		mCheckBoxPreference = (CheckBoxPreference) findPreference(HIDDEN_MODE_KEY);
		mCheckBoxPreference.setOnPreferenceChangeListener(this);
		mCheckBoxPreference.setOnPreferenceClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharePreferences = getPreferenceScreen().getSharedPreferences();
		// Registered here and removed in onPause, so change callbacks arrive only while the screen
		// is in the foreground.
		sharePreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (HIDDEN_MODE_KEY.equals(key)) {
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true accepts the new value, so the checkbox state is written to shared
		// preferences.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false marks the click as unhandled, so the preference keeps its default toggle
		// behaviour.
		return false;
	}

	public static String getHiddenModeState(Preference mode) {
		// String.valueOf turns a null key into the text "null" rather than returning null.
		return String.valueOf(mode.getKey());
	}

}
