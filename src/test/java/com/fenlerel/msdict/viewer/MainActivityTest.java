/*
 * Robolectric tests for MainActivity and the tap-to-translate settings it hosts. Settings are
 * opened through the toolbar menu and rows are tapped by key in the settings list, as a user
 * would. Outcomes are read back from TapToTranslateSettings, from the services and activities the
 * shadow application recorded as started or stopped, and from EventLogger lines captured by
 * ShadowLog; overlay permission and SDK level are forced through Robolectric shadows and
 * reflection.
 */
package com.fenlerel.msdict.viewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static com.fenlerel.msdict.viewer.taptotranslate.TapToTranslateSettings.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.msdict.R;
import com.fenlerel.msdict.viewer.taptotranslate.TapToTranslateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance per test, so each test starts with its own set-up MainActivity.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private TTTSettingsFragment settings;

	private void openSettings() {
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// Item 0 is the settings item onCreateOptionsMenu adds; the menu lives on the toolbar
		// because it is the support action bar.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		// Draining the looper lets the fragment transaction commit before the fragment is looked
		// up.
		shadowOf(getMainLooper()).idle();
		settings = (TTTSettingsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private Preference row(String key) {
		// Null when the settings removed that row, which the tests use to check absence.
		return settings.findPreference(key);
	}

	/** Taps the row in the list. */
	private void click(String key) {
		// Clicks through the list like a tap; a key not in the list clicks nothing and fails only
		// at later assertions.
		ListView list = settings.getPreferenceListView();
		for (int i = 0; i < list.getCount(); i++)
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
				list.performItemClick(null, i, 0);
		shadowOf(getMainLooper()).idle();
	}

	private boolean logged(String event) {
		return ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(log -> log.msg.equals(event));
	}

	private void copy(String text) {
		((ClipboardManager) app.getSystemService(ClipboardManager.class)).setPrimaryClip(ClipData.newPlainText("", text));
		// Lets work the clipboard change queued on the main looper run before the test checks.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startShowsToolbarSearchBarAndHeader() {
		// The launcher intent has no SHOW_LOOKUP action, so handleIntent leaves the screen
		// unchanged.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		assertTrue(main.findViewById(R.id.toolbar).isShown());
		assertTrue(main.getSearchBar().isShown());
		assertTrue(main.getHeaderView().isShown());
	}

	@Test
	public void settingsConfigureTheMainScreenUntilUp() {
		ActionBar bar = activity.getSupportActionBar();
		View toolbar = activity.findViewById(R.id.toolbar);
		int normalHeight = toolbar.getLayoutParams().height;
		openSettings();
		// Settings set the toolbar to 88 dp, converted with the test's display density.
		assertEquals((int) (88 * app.getResources().getDisplayMetrics().density), toolbar.getLayoutParams().height);
		assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertEquals("Settings", activity.getTitleView().getText().toString());
		assertTrue(activity.getTitleView().isShown());
		assertFalse(activity.getSearchBar().isShown() || activity.getHeaderView().isShown());

		// Home pops the back stack; onBackStackChanged then restores the saved height, search bar
		// and header.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertEquals(normalHeight, toolbar.getLayoutParams().height);
		assertTrue(activity.getSearchBar().isShown() && activity.getHeaderView().isShown());
		assertFalse(activity.getTitleView().isShown());
	}

	@Test
	@Config(qualifiers = "night")
	public void darkThemeListIsBlackWithSeparator() {
		// The night qualifier puts the app in dark mode for this test.
		openSettings();
		ListView list = settings.getPreferenceListView();
		assertEquals(Color.BLACK, ((ColorDrawable) list.getBackground()).getColor());
		assertEquals(app.getColor(R.color.color_pref_separator), ((ColorDrawable) list.getDivider()).getColor());
		assertEquals(3, list.getDividerHeight());
	}

	@Test
	public void onQTranslateSwitchRunsTheServiceAndCircleIsStored() {
		// With the permission granted, the switch turns on directly instead of going through the
		// pending flag.
		ShadowSettings.setCanDrawOverlays(true);
		openSettings();
		// At this test's SDK level the prompt type row is absent and the circle row stays disabled
		// while translation is off.
		assertNull(row("ttt_prompt_type"));
		assertFalse(row("ttt_circle_switch").isEnabled());

		click("ttt_translate_switch");
		assertTrue(isTranslateEnabled(app));
		// getNextStartedService takes the recorded start off the queue.
		assertEquals(TapToTranslateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(logged("TTT_Settings_Enabled"));
		click("ttt_circle_switch");
		assertTrue(isCircleEnabled(app));

		click("ttt_translate_switch");
		assertFalse(isTranslateEnabled(app));
		assertEquals(TapToTranslateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(logged("TTT_Settings_Disabled"));
		// Turning translation off disables the circle row again.
		assertFalse(row("ttt_circle_switch").isEnabled());
	}

	@Test
	public void belowQPromptTypeIsStoredAndCircleRemoved() {
		// 28 is below Q: the circle row goes and the prompt type row appears.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try {
			openSettings();
			assertNull(row("ttt_circle_switch"));
			click("ttt_prompt_type");
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
			shadowOf(getMainLooper()).idle();
			// Picking item 1 of the dialog stored notification in place of the popup default.
			assertEquals("notification", getPromptType(app));
			assertTrue(logged("TTT_Settings_Prompt_Type_Changed"));
		} finally {
			// Set back to 35 even when an assertion fails.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void rowsUseThemeColoursAndDisabledColour() {
		openSettings();
		int title = ThemeUtils.getAttrColor(activity, R.attr.color_text_preference_title);
		int summary = ThemeUtils.getAttrColor(activity, R.attr.color_text_preference_summary);
		int disabled = ThemeUtils.getDisabledTextColor(activity);
		// Enabled and disabled colours must differ, or the row checks below could not tell the
		// states apart.
		assertNotEquals(title, disabled);
		ListView list = settings.getPreferenceListView();
		for (int i = 0; i < list.getCount(); i++) {
			Preference row = (Preference) list.getItemAtPosition(i);
			// Builds each row's view to read the colours it actually applies.
			View view = row.getView(null, list);
			assertEquals(row.isEnabled() ? title : disabled, ((TextView) view.findViewById(android.R.id.title)).getCurrentTextColor());
			assertEquals(row.isEnabled() ? summary : disabled, ((TextView) view.findViewById(android.R.id.summary)).getCurrentTextColor());
		}
	}

	@Test
	public void withoutOverlayPermissionMainActivityAsksForItThenTurnsOn() {
		openSettings();
		click("ttt_translate_switch");
		// Without the overlay permission the switch stays off and the settings start MainActivity
		// with SHOW_LOOKUP instead.
		assertFalse(isTranslateEnabled(app));
		Intent lookup = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.ACTION_SHOW_LOOKUP, lookup.getAction());

		// A second MainActivity handles that intent and, with the pending flag set, opens the
		// overlay permission screen for this package.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, lookup).setup();
		Intent permission = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
		assertEquals("package:com.fenlerel.msdict", permission.getDataString());
		// Resuming while the permission is still missing changes nothing.
		main.pause().resume();
		assertFalse(isTranslateEnabled(app));

		ShadowSettings.setCanDrawOverlays(true);
		// Once granted, onResume clears the flag and turns translation on.
		main.pause().resume();
		assertTrue(isTranslateEnabled(app));
		assertFalse(isOverlayPermissionPending(app));
	}

	@Test
	public void copiedTextOpensLookupOnlyWhileTheServiceRuns() {
		ShadowSettings.setCanDrawOverlays(true);
		openSettings();
		click("ttt_translate_switch");
		// Robolectric runs no started service by itself; building one from the recorded intent and
		// calling create registers its clipboard listener.
		ServiceController<TapToTranslateService> service =
				Robolectric.buildService(TapToTranslateService.class, shadowOf(app).getNextStartedService()).create();
		copy("word");
		// The activity the service asked to start fills its search bar with the copied text.
		MainActivity shown = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("word", shown.getSearchBar().getText().toString());

		click("ttt_translate_switch");
		assertNotNull(shadowOf(app).getNextStoppedService());
		// Destroying the controller removes the listener, so the next copy starts nothing.
		service.destroy();
		copy("other");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
