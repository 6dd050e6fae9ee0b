/*
 * Preference screen built from the customersettings XML; each creation also starts
 * CompaniesLoadTask on a new thread.
 */
package com.Dralelia;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class CustomerSettings extends SherlockPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.customersettings);
		new Thread(new CompaniesLoadTask(this)).start();
	}
}
