package com.fenlerel.msdict.viewer.storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the offline database is the folder offline in the app's external
 * files dir.
 */
public class StorageManager {

	private static StorageManager instance;

	private final Context context;

	private StorageManager(Context context) {
		// Keeps the application context so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized StorageManager getInstance(Context context) {
		if (instance == null)
			instance = new StorageManager(context);
		return instance;
	}

	public String getOfflineDatabasePath() {
		// Builds the path only; nothing creates the folder here.
		return new File(context.getExternalFilesDir(null), "offline").getPath();
	}
}
