/*
 * Turns clipboard changes into lookups while the service lives: onCreate registers it as the
 * clipboard's listener and onDestroy removes it, after which copies open nothing.
 */
package com.fenlerel.msdict.viewer.taptotranslate;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import com.fenlerel.msdict.viewer.MainActivity;

/**
 * While it runs, each text copied anywhere opens MainActivity with SHOW_LOOKUP and that text.
 */
public class TapToTranslateService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

	private ClipboardManager clipboard;

	@Override
	public void onCreate() {
		super.onCreate();
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.addPrimaryClipChangedListener(this);
	}

	@Override
	public void onDestroy() {
		clipboard.removePrimaryClipChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onPrimaryClipChanged() {
		ClipData clip = clipboard.getPrimaryClip();
		// An empty or cleared clipboard starts nothing.
		if (clip == null || clip.getItemCount() == 0)
			return;
		// A service has no task of its own, so NEW_TASK is required; only the first item is sent,
		// coerced to text.
		startActivity(new Intent(MainActivity.ACTION_SHOW_LOOKUP, null, this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(Intent.EXTRA_TEXT, clip.getItemAt(0).coerceToText(this).toString()));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; the service is only started.
		return null;
	}
}
