package com.fenlerel.msdict.viewer;

import com.fenlerel.msdict.R;

/**
 * The app's resource ids by kind, as aapt writes them in R.
 */
public final class AppResources {

	public static final class XmlRes {
		public static final int settings_clipboard = R.xml.settings_clipboard;
	}

	public static final class ColorRes {
		public static final int color_pref_separator = R.color.color_pref_separator;
	}

	public static final class StringRes {
		public static final int title_settings = R.string.title_settings;
		public static final int menu_remove_from_history = R.string.menu_remove_from_history;
		public static final int btn_cancel = R.string.btn_cancel;
	}

	public static final class LayoutRes {
		public static final int main_activity = R.layout.main_activity;
		public static final int manage_activity = R.layout.manage_activity;
	}

	public static final class IdRes {
		public static final int btnClearDatabase = R.id.btnClearDatabase;
		public static final int clear_all = R.id.clear_all;
		public static final int text_database = R.id.text_database;
		public static final int total_storage = R.id.total_storage;
		public static final int toolbar = R.id.toolbar;
		public static final int toolbar_title = R.id.toolbar_title;
		public static final int search_bar = R.id.search_bar;
		public static final int header = R.id.header;
		public static final int fragment_container = R.id.fragment_container;
	}

	public static final class AttrRes {
		public static final int color_text_preference_title = R.attr.color_text_preference_title;
		public static final int color_text_preference_summary = R.attr.color_text_preference_summary;
	}
}
