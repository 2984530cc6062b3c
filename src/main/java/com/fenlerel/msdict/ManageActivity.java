/*
 * Shows how much storage the offline database and the whole app data directory use, and offers two
 * destructive actions, each confirmed through a dialog. Sizes are computed once in onCreate by
 * walking the file system and are shown in megabytes. Deleting the database removes only the
 * top-level files in the directory that StorageManager reports. A full reset also empties
 * shared_prefs, keeping the preserved files, and deletes everything else in the data directory
 * except lib and shared_prefs. Both actions finish the activity and then end the process.
 */
package com.fenlerel.msdict;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.msdict.viewer.storage.StorageManager;

import java.io.File;

public class ManageActivity extends AppCompatActivity implements View.OnClickListener {

	private Button clearDatabaseButton;
	private Button clearAllButton;
	private TextView databaseSizeText;
	private TextView totalSizeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_activity);

		clearDatabaseButton = findViewById(R.id.btnClearDatabase);
		clearAllButton = findViewById(R.id.clear_all);
		databaseSizeText = findViewById(R.id.text_database);
		totalSizeText = findViewById(R.id.total_storage);

		final float databaseSize = getOfflineDatabaseSize();
		// The total adds the database size to the data directory's files, so a database
		// stored under the data directory can be counted twice.
		final float totalSize = databaseSize + getAppDataSize();

		// Both sizes are byte counts, and dividing by 1024 × 1024 gives megabytes, so 5,242,880
		// bytes shows as "5.00 MB". String.format uses the default locale, so the decimal
		// separator can be a comma.
		databaseSizeText.setText(String.format("%.2f",
						databaseSize / (1024f * 1024f)) + " MB");
		totalSizeText.setText(String.format("%.2f",
						totalSize / (1024f * 1024f)) + " MB");

		clearDatabaseButton.setOnClickListener(this);
		clearAllButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Buttons are matched by identity against the fields set in onCreate, and clicks on any
		// other view are ignored.
		if (v == clearDatabaseButton) {
			showDeleteDatabaseDialog();
		} else if (v == clearAllButton) {
			showResetDialog();
		}
	}

	/**
	 * The database files go first, then shared_prefs apart from the preserved files, then the rest
	 * of the data directory. That last step skips shared_prefs and lib, so the preserved
	 * preference files survive the reset.
	 */
	private void resetAllData() {
		deleteOfflineDatabase(this);
		clearPreferences();
		clearOtherAppFiles();

		finish();
		// Terminate the process after the data has been wiped.
		System.exit(0);
	}

	/**
	 * Deletes all files in the app data directory except lib and shared_prefs.
	 */
	public void clearOtherAppFiles() {
		File cacheDir = getCacheDir();
		// The data directory is taken to be the parent of the cache directory.
		File dataDir = new File(cacheDir.getParent());
		if (dataDir.exists()) {
			String files[] = dataDir.list();
			for (String file : files) {
				// shared_prefs is left to clearPreferences, which keeps the preserved files.
				if (!file.equals("lib") && !file.equals("shared_prefs"))
					deleteTree(new File(dataDir, file));
			}
		}

	}

	private void deleteOfflineDatabaseAndExit() {
		deleteOfflineDatabase(this);
		finish();
		// Terminate the process after the database has been deleted.
		System.exit(0);
	}


	/**
	 * Deletes all files from the offline database directory.
	 */
	public static void deleteOfflineDatabase(Context context) {
		String path = StorageManager.getInstance(context).getOfflineDatabasePath();

		File mainDirectory = new File(path);
		String files[] = mainDirectory.list();
		// list() returns null when the path is missing or is not a directory, and nothing is
		// deleted in that case.
		if (files != null) {
			for (String file : files) {
				File toDelete = new File(path + "/" + file);
				if (!toDelete.isDirectory()) // Do not delete subfolders.
					deleteTree(toDelete);
			}
		}
	}

	/**
	 * Only the shared_prefs entry of the data directory is handed on, and the other entries are
	 * left untouched.
	 */
	private void clearPreferences() {
		File cacheDir = getCacheDir();
		if (cacheDir != null && cacheDir.exists() && cacheDir.getParent() != null) {
			File dataDir = new File(cacheDir.getParent());
			if (dataDir.exists()) {
				String files[] = dataDir.list();
				if (files != null) {
					for (String file : files) {
						if (file.equals("shared_prefs")) {
							deleteFilesExceptPreserved(new File(dataDir, file));
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes all but a few permitted files from this directory.
	 */
	public void deleteFilesExceptPreserved(File file) {
		// Children are handled before the file itself, so a directory is emptied before its own
		// delete is tried. Because File.delete fails on a non-empty directory, shared_prefs itself
		// stays whenever a preserved file remains inside it.
		if (file != null && file.isDirectory()) {
			String [] children = file.list();
			if (children != null) {
				for (String child : children)
					deleteFilesExceptPreserved(new File(file, child));
			}
		}

		if (file != null && !isPreservedFile(file.getName()))
			file.delete();

	}

	/**
	 * Deletes the specified file, including its contents if it is a directory.
	 */
	public static boolean deleteTree(File file) {
		if (file != null && file.isDirectory()) {
			String children[] = file.list();
			if (children != null) {
				for (String child : children) {
					// Stops at the first child that cannot be deleted and returns false, leaving
					// the later siblings and the parent in place.
					boolean success = deleteTree(new File(file, child));
					if (!success)
						return false;
				}
			}
		}
		return file.delete();
	}

	/**
	 *  Returns the summed sizes of the files in this app's data directory, subfolders included.
	 */
	public int getAppDataSize() {
		File cacheDir = getCacheDir();
		int size = 0;
		if (cacheDir != null && cacheDir.exists() && cacheDir.getParent() != null) {
			File dataDir = new File(cacheDir.getParent());
			if (dataDir.exists()) {
				String files[] = dataDir.list();
				if (files != null) {
					for (String file : files) {
						// Each top-level entry adds its own size, and subdirectories are walked
						// through getTreeSize.
						size += getTreeSize(new File(dataDir, file));
					}
				}
			}
		}
		return size;
	}

	/**
	 * Returns the size of the specified file, including its contents if it is a directory.
	 */
	private static long getTreeSize(File file) {
		// list() returns null for a plain file, whose length is then its size. An empty directory
		// adds zero.
		String children[] = file.list();
		if (children == null)
			return file.length();
		long size = 0;
		for (String child : children)
			size += getTreeSize(new File(file, child));
		return size;
	}

	private int getOfflineDatabaseSize() {
		String path = StorageManager.getInstance(this).getOfflineDatabasePath();

		File mainDirectory = new File(path);
		String files[] = mainDirectory.list();
		int size = 0;
		if (files != null)
		{
			for (String file : files)
			{
				File f = new File(path + "/" + file);
				if (!f.isDirectory()) // Do not estimate the size of subfolders.
					size += f.length();
			}
		}
		return size;
	}

	/**
	 * These are the names of the preference files that survive clearPreferences. TRIAL_PREFS.xml
	 * is the file Android uses for the TRIAL_PREFS preferences that MSBackupAgent backs up.
	 */
	private boolean isPreservedFile(String name) {
		switch (name) {
			case "com.fenlerel.msdict.viewer.MSDictApp#billing.xml":
			case "TRIAL_PREFS.xml":
				return true;
			default:
				return false;
		}
	}

	private void showResetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete app data?");

		// The confirm button reuses the menu_remove_from_history string as its label. The cancel
		// listener is empty, so that button only closes the dialog.
		builder.setMessage("All this app's data will be deleted permanently. This " +
				"includes all favourites, recents, settings, offline database, etc.")
				.setPositiveButton(R.string.menu_remove_from_history, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						resetAllData();
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	private void showDeleteDatabaseDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The size is measured again when the dialog opens, so it counts the files present at that
		// moment rather than the figure from onCreate.
		final int size = getOfflineDatabaseSize();
		builder.setTitle("Delete offline database?");

		// The float cast comes before the division so the fraction is kept: 1,572,864 bytes gives
		// "1.50 MB".
		builder.setMessage((String.format("%.2f", (float) size /(1024 * 1024))) + " MB will be deleted.")
				.setPositiveButton(
						R.string.menu_remove_from_history,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteOfflineDatabaseAndExit();
							}
						})
				.setNegativeButton(
						R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();

		alert.show();
	}

}
