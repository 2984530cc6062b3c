/*
 * Shows the toolbar, search bar and header, and fills the search bar from SHOW_LOOKUP intents,
 * whether they start the activity or reach it later through onNewIntent. The menu item puts
 * TTTSettingsFragment into fragment_container on the back stack. The public setters let other code
 * change the toolbar height, title and back arrow, and onBackStackChanged restores the main look
 * once the stack is empty. The overlay-pending flag links handleIntent, which opens the system
 * overlay permission screen, to onResume, which turns tap-to-translate on once that permission is
 * granted.
 */
package com.fenlerel.msdict.viewer;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.msdict.R;
import com.fenlerel.msdict.viewer.taptotranslate.TapToTranslateSettings;

/**
 * Main screen with the toolbar, search bar and header. It hosts the settings and takes the
 * SHOW_LOOKUP intent of tap-to-translate.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

	/**
	 * Started by TapToTranslateService with the copied text as EXTRA_TEXT; handleIntent ignores
	 * every other action.
	 */
	public static final String ACTION_SHOW_LOOKUP = "com.fenlerel.msdict.intent.action.SHOW_LOOKUP";

	private Toolbar toolbar;
	private TextView titleView;
	private EditText searchBar;
	private View headerView;
	/**
	 * The layout's own height, saved before any resize so onBackStackChanged can put it back.
	 */
	private int toolbarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		toolbar = findViewById(R.id.toolbar);
		titleView = findViewById(R.id.toolbar_title);
		searchBar = findViewById(R.id.search_bar);
		headerView = findViewById(R.id.header);
		toolbarHeight = toolbar.getLayoutParams().height;

		setSupportActionBar(toolbar);
		// The title is shown in titleView instead, fed by onTitleChanged.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getFragmentManager().addOnBackStackChangedListener(this);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Calling equals on the constant also covers intents with no action, such as a plain
		// launch.
		if (!ACTION_SHOW_LOOKUP.equals(intent.getAction()))
			return;
		if (intent.hasExtra(Intent.EXTRA_TEXT))
			searchBar.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
		// Tap-to-translate was turned on without the overlay permission: ask for it.
		if (TapToTranslateSettings.isOverlayPermissionPending(this))
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before enabling, so later resumes do not enable again.
		if (TapToTranslateSettings.isOverlayPermissionPending(this) && Settings.canDrawOverlays(this)) {
			TapToTranslateSettings.setPendingOverlayPermission(this, false);
			TTTSettingsFragment.setTapToTranslateEnabled(this, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added without an id, so onOptionsItemSelected treats every item but home as this one.
		menu.add(R.string.title_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			getFragmentManager().popBackStack();
		else
			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, TTTSettingsFragment.newInstance())
					.addToBackStack(null).commit();
		return true;
	}

	/**
	 * Brings back the main screen's look once the settings are left.
	 */
	@Override
	public void onBackStackChanged() {
		// Only the pop that empties the stack restores the main look.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			setBackArrowEnabled(false);
			setTitleVisible(false);
			setToolbarHeight(toolbarHeight);
			searchBar.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		titleView.setText(title);
	}

	public void onSettingsOpened() {
		searchBar.clearFocus();
	}

	public void showToolbar() {
		toolbar.setVisibility(View.VISIBLE);
	}

	public void setBackArrowEnabled(boolean enabled) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
	}

	public void setToolbarHeight(int height) {
		toolbar.getLayoutParams().height = height;
		// Changing the params alone does not resize the view until a new layout pass.
		toolbar.requestLayout();
	}

	public void setTitleVisible(boolean visible) {
		titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public EditText getSearchBar() {
		return searchBar;
	}

	public View getHeaderView() {
		return headerView;
	}

	public TextView getTitleView() {
		return titleView;
	}
}
