/*
 * Reads night mode from the uiMode bits of the configuration and resolves colour attributes
 * against the given context's theme; the disabled text colour is the theme's hint colour.
 */
package com.fenlerel.msdict.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;

/**
 * Colours and night mode of the current theme.
 */
public class ThemeUtils {

	public static boolean isDarkTheme(Context context) {
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES;
	}

	public static int getAttrColor(Context context, int attr) {
		TypedArray values = context.obtainStyledAttributes(new int[] {attr});
		// An attribute the theme leaves undefined yields 0.
		int color = values.getColor(0, 0);
		values.recycle();
		return color;
	}

	public static int getDisabledTextColor(Context context) {
		return getAttrColor(context, android.R.attr.textColorHint);
	}
}
