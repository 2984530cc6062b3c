package com.fenlerel.msdict.viewer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.msdict.viewer.taptotranslate.TapToTranslateService;
import com.fenlerel.msdict.viewer.taptotranslate.TapToTranslateSettings;

public class MSDictApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs at every process start so the service follows the stored setting.
		updateTapToTranslateService(this);
	}

	/**
	 * Runs the tap-to-translate service while the feature is on, and stops it while it is off.
	 */
	public static void updateTapToTranslateService(Context context) {
		// Start and stop use the same component intent, so both reach the one service.
		Intent service = new Intent(context, TapToTranslateService.class);
		if (TapToTranslateSettings.isTranslateEnabled(context))
			context.startService(service);
		else
			context.stopService(service);
	}
}
