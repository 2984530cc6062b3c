/*
 * Registers a backup helper so Android's backup service saves and restores the TRIAL_PREFS shared
 * preferences.
 */
package com.fenlerel.msdict.registration;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MSBackupAgent extends BackupAgentHelper {

	@Override
	public void onCreate() {
		addHelper("MS_PREFS_BACKUP_KEY", new SharedPreferencesBackupHelper(this,
				"TRIAL_PREFS"));
	}
}
