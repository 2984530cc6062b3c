/*
 * Converts density-independent pixels to pixels using the system display density.
 */
package com.fenlerel.msdict.utils;

import android.content.res.Resources;

public class DensityUtils {

	public static float dpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
