/*
 * Settings screen built from an XML preference set shown inside a custom layout with help and back
 * buttons. Each of the three checkboxes copies its state into a matching static flag on Global
 * when clicked, so Global holds the choice alongside the stored preference. Help opens
 * HelpActivity, and back finishes the screen.
 */
package net.calvirix.game;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.mobclick.android.MobclickAgent;

public class GameSetting extends PreferenceActivity {
	private Button btnHelp, btnBack;
	private CheckBoxPreference checkPref, promptPref, screenPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Preferences are added before setContentView. A custom PreferenceActivity layout has to
		// contain the list with id android.R.id.list that shows them.
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.gamesetting);

		btnHelp = (Button) findViewById(R.id.game_help);
		btnBack = (Button) findViewById(R.id.back);

		// These keys must match the ones in R.xml.settings; findPreference returns null for an
		// unknown key.
		checkPref = (CheckBoxPreference) findPreference("check_times");
		promptPref = (CheckBoxPreference) findPreference("prompt_times");
		screenPref = (CheckBoxPreference) findPreference("screen_flag");

		btnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(GameSetting.this, HelpActivity.class);
				GameSetting.this.startActivity(i);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回按钮事件
				finish();
			}
		});

		// A CheckBoxPreference toggles before its click listener runs, so isChecked gives the new
		// state. Returning false leaves the click unhandled, so the preference's default click
		// handling continues.
		checkPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (checkPref.isChecked()) {
					Global.CHECK_TIMES = true;
				} else {
					Global.CHECK_TIMES = false;
				}
				return false;
			}
		});
		promptPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (promptPref.isChecked()) {
							Global.PROMPT_TIMES = true;
						} else {
							Global.PROMPT_TIMES = false;
						}
						return false;
					}
				});
		screenPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (screenPref.isChecked()) {
							Global.SCREEN_FLAG = true;
						} else {
							Global.SCREEN_FLAG = false;
						}
						return false;
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟统计
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟统计
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
