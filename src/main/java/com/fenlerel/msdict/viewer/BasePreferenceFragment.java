package com.fenlerel.msdict.viewer;

import android.preference.PreferenceFragment;
import android.widget.ListView;

/**
 * PreferenceFragment with the list view helper the settings screens use.
 */
public class BasePreferenceFragment extends PreferenceFragment {

	/**
	 * Valid only once the fragment's view exists; getView() is null before.
	 */
	protected ListView getPreferenceListView() {
		return getView().findViewById(android.R.id.list);
	}
}
