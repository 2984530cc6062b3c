package com.fenlerel.msdict.viewer;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

/**
 * PreferenceFragment with the helpers the settings screens use.
 */
public class BasePreferenceFragment extends PreferenceFragment {

	protected void addPreferencesFromXml(int xmlRes) {
		addPreferencesFromResource(xmlRes);
	}

	protected Preference findPreferenceByKey(String key) {
		return findPreference(key);
	}

	protected PreferenceScreen getPreferenceRoot() {
		return getPreferenceScreen();
	}

	protected ListView getPreferenceListView() {
		return (ListView) getView().findViewById(android.R.id.list);
	}
}
