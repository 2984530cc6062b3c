/*
 * Hosts the tap-to-translate settings screen inside MainActivity, loading preferences from
 * settings_clipboard and keeping them in step with TapToTranslateSettings. Every onResume restyles
 * the host's toolbar and reads the stored values back into the switches and the prompt-type list,
 * so outside changes, such as a newly granted overlay permission, appear on return. Changes come
 * back through onPreferenceChange, which stores the new value. For the translate switch it also
 * enables or disables the circle switch. On Android 10 (Q) and later, turning translation on first
 * needs the overlay permission.
 */
package com.fenlerel.msdict.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.monetization.EventLogger;
import com.fenlerel.msdict.R;
import com.fenlerel.msdict.utils.DensityUtils;
import com.fenlerel.msdict.viewer.taptotranslate.TapToTranslateSettings;
import com.fenlerel.msdict.viewer.views.MSSwitchPreference;

public class TTTSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

	public static TTTSettingsFragment newInstance() {
		Bundle args = new Bundle();
		TTTSettingsFragment fragment = new TTTSettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_clipboard);
		setHasOptionsMenu(false);
	}

	/**
	 * The host must be a MainActivity, and it is told that settings are open before the list view
	 * is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).onSettingsOpened();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The translate switch sets up the circle switch too, using its own checked state to
		// enable or grey out that option.
		configureMainActivity();
		initTranslateSwitch();
		initPromptTypePreference();
		// In the dark theme the list is painted black, with 3-pixel dividers in the separator
		// colour.
		if (ThemeUtils.isDarkTheme(getActivity())) {
			getPreferenceListView().setBackgroundColor(Color.BLACK);
			getPreferenceListView().setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.color_pref_separator)));
			getPreferenceListView().setDividerHeight(3);
		}
	}

	private void initPromptTypePreference() {
		ListPreference promptType = (ListPreference) findPreference("ttt_prompt_type");
		// On Q and later the prompt-type entry is removed from the screen, yet the same object
		// still gets its value and listener below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && promptType != null)
			getPreferenceScreen().removePreference(promptType);
		if (promptType != null) {
			promptType.setValue(TapToTranslateSettings.getPromptType(getActivity()));
			promptType.setOnPreferenceChangeListener(this);
		}
	}

	private void initTranslateSwitch() {
		Preference translatePreference = findPreference("ttt_translate_switch");
		if (translatePreference instanceof MSSwitchPreference) {
			MSSwitchPreference translateSwitch = (MSSwitchPreference) translatePreference;

			translateSwitch.setOnPreferenceChangeListener(this);
			translateSwitch.setChecked(TapToTranslateSettings.isTranslateEnabled(getActivity()));

			// Without overlay permission on Q and later the switch shows as off, while the stored
			// setting is left as it was.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(getActivity())) {
				translateSwitch.setChecked(false);
			}
			initCircleSwitch(translateSwitch.isChecked());
		}
	}

	private void initCircleSwitch(boolean enabled) {
		Preference circleSwitch = findPreference("ttt_circle_switch");
		// Below Q the circle option is hidden. From Q on, it mirrors the stored value and is
		// greyed out unless translation is on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (getPreferenceScreen() != null && circleSwitch != null)
				getPreferenceScreen().removePreference(circleSwitch);
		} else {
			if (circleSwitch instanceof MSSwitchPreference) {
				MSSwitchPreference circleSwitchPreference = (MSSwitchPreference) circleSwitch;
				circleSwitchPreference.setChecked(TapToTranslateSettings.isCircleEnabled(getActivity()));
				circleSwitchPreference.setEnabled(enabled);
				circleSwitchPreference.setOnPreferenceChangeListener(this);
			}
		}
	}

	private void handlePromptTypeChange(Preference preference, Object newValue) {
		TapToTranslateSettings.setPromptType(getActivity(), newValue.toString());

		EventLogger.logEvent(getActivity(), "TTT_Settings_Prompt_Type_Changed");
	}

	/**
	 * Assumes the host is MainActivity. The toolbar height is 88 dp converted to pixels, and the
	 * header view is hidden so the title shows instead.
	 */
	protected void configureMainActivity() {
		((MainActivity) getActivity()).showToolbar();
		((MainActivity) getActivity()).setBackArrowEnabled(true);
		((MainActivity) getActivity()).getSearchBar().setVisibility(View.GONE);
		((MainActivity) getActivity()).setToolbarHeight((int) DensityUtils.dpToPx(88));
		((MainActivity) getActivity()).setTitleVisible(true);
		getActivity().setTitle(getString(R.string.title_settings));
		((MainActivity) getActivity()).getHeaderView().setVisibility(View.GONE);
		((MainActivity) getActivity()).getTitleView().setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is read through toString, so Boolean.valueOf gives true only for "true",
		// ignoring case.
		switch (preference.getKey()) {
			case "ttt_circle_switch":
				TapToTranslateSettings.setCircleEnabled(getActivity(), Boolean.valueOf(newValue.toString()));
				break;
			case "ttt_prompt_type":
				handlePromptTypeChange(preference, newValue);
				break;
			case "ttt_translate_switch":
				boolean checked = Boolean.valueOf(newValue.toString());
				initCircleSwitch(checked);
				setTapToTranslateEnabled(getActivity(), checked);
				break;
		}

		// Returning true for every key lets the preference accept the change.
		return true;
	}

	/**
	 * Uses only the given context, so it can be called without this fragment. Turning translation
	 * off, or on with permission or below Q, stores the value, refreshes the service and logs the
	 * change. Turning it on without permission leaves the stored setting unchanged.
	 */
	public static void setTapToTranslateEnabled(Context context, boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && enabled
				&& !Settings.canDrawOverlays(context)) {
			// Overlay permission is missing: open the main screen and remember the pending request.
			context.startActivity(new Intent("com.fenlerel.msdict.intent.action.SHOW_LOOKUP", null, context, MainActivity.class));
			TapToTranslateSettings.setPendingOverlayPermission(context, true);
		} else {
			TapToTranslateSettings.setTranslateEnabled(context, enabled);
			MSDictApp.updateTapToTranslateService(context);

			if (enabled)
				EventLogger.logEvent(context, "TTT_Settings_Enabled");
			else
				EventLogger.logEvent(context, "TTT_Settings_Disabled");
		}
	}
}
