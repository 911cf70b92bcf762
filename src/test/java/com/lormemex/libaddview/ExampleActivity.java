/*
 * Plays a game's side of the library. onCreate stores the URL from its intent under AppList's list
 * URL key in the default shared preferences, each resume hands this activity to AppList, and each
 * pause calls stop(). The URL is therefore in place before the first resume.
 */
package com.lormemex.libaddview;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The example: a game's side of the library. It points AppList at the list server that its intent
 * names (the stand-in in stubs/), and lets AppList show the games dialog now and then.
 */
public class ExampleActivity extends Activity {

	public static final String EXTRA_LIST_URL = "listUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// commit() writes synchronously, so the URL is there before onResume runs.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(AppList.inHouseAddListUrlKey, getIntent().getStringExtra(EXTRA_LIST_URL)).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppList.instance().setActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// AppListTest relies on this to cancel a load in flight.
		AppList.instance().stop();
	}
}
