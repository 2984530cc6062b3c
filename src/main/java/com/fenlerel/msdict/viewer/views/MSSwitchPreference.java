/*
 * A switch preference that draws its title and summary in the theme's preference text colours,
 * switching both to the disabled text colour while the switch is disabled.
 */
package com.fenlerel.msdict.viewer.views;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.msdict.R;
import com.fenlerel.msdict.viewer.ThemeUtils;

public class MSSwitchPreference extends SwitchPreference {

	private int titleColor;
	private int summaryColor;

	/**
	 * Colours are resolved once from the context's theme attributes, so they match the theme in
	 * use when the preference is inflated.
	 */
	public MSSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		titleColor = ThemeUtils.getAttrColor(context, R.attr.color_text_preference_title);
		summaryColor = ThemeUtils.getAttrColor(context, R.attr.color_text_preference_summary);
	}


	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Colours are set again each time a row is bound, including a recycled convertView, so
		// they follow the current enabled state.
		View view = super.getView(convertView, parent);
		TextView title = view.findViewById(android.R.id.title);
		TextView summary = view.findViewById(android.R.id.summary);

		title.setTextColor(isEnabled() ? titleColor : ThemeUtils.getDisabledTextColor(getContext()));
		summary.setTextColor(isEnabled() ? summaryColor : ThemeUtils.getDisabledTextColor(getContext()));
		return view;
	}
}
