/*
 * Each value sits under a fixed key in a private SharedPreferences file and has one getter and one
 * setter; a key never written reads as false, or as popup for the prompt type. Setters use apply,
 * which updates the in-memory values at once and writes the file in the background. The
 * overlay-pending flag is read by MainActivity, which clears it once the overlay permission is
 * granted.
 */
package com.fenlerel.msdict.viewer.taptotranslate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tap-to-translate settings, in a preferences file of their own under keys of their own.
 */
public class TapToTranslateSettings {

	private static final String PREFS_NAME = "tap_to_translate";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isTranslateEnabled(Context context) {
		return getPrefs(context).getBoolean("translate_enabled", false);
	}

	public static void setTranslateEnabled(Context context, boolean enabled) {
		getPrefs(context).edit().putBoolean("translate_enabled", enabled).apply();
	}

	public static boolean isCircleEnabled(Context context) {
		return getPrefs(context).getBoolean("circle_enabled", false);
	}

	public static void setCircleEnabled(Context context, boolean enabled) {
		getPrefs(context).edit().putBoolean("circle_enabled", enabled).apply();
	}

	public static String getPromptType(Context context) {
		return getPrefs(context).getString("prompt_type", "popup");
	}

	public static void setPromptType(Context context, String promptType) {
		getPrefs(context).edit().putString("prompt_type", promptType).apply();
	}

	public static boolean isOverlayPermissionPending(Context context) {
		return getPrefs(context).getBoolean("overlay_permission_pending", false);
	}

	public static void setPendingOverlayPermission(Context context, boolean pending) {
		getPrefs(context).edit().putBoolean("overlay_permission_pending", pending).apply();
	}
}
