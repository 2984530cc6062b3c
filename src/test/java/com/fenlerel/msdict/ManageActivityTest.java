/*
 * Robolectric tests of ManageActivity: its size rows for the offline database folder and total
 * storage, and its two confirm dialogs, which delete data and then end the process. setUp clears
 * the StorageManager singleton so the database path comes from this test's application. Files are
 * planted zero-filled at chosen sizes, since only sizes matter, and confirmUntilExit turns the
 * exit into an exception it checks.
 */
package com.fenlerel.msdict;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.msdict.registration.MSBackupAgent;
import com.fenlerel.msdict.viewer.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File database;
	private File dataDir;
	private ManageActivity activity;

	@Before
	public void setUp() {
		// Each test has its own app and files; the singleton must not keep the last one's.
		ReflectionHelpers.setStaticField(StorageManager.class, "instance", null);
		database = new File(StorageManager.getInstance(app).getOfflineDatabasePath());
		// The parent of the cache dir is the app's data dir, which holds shared_prefs, lib and
		// databases here.
		dataDir = app.getCacheDir().getParentFile();
	}

	private static File write(File file, int size) throws IOException {
		// Creates subfolders such as index so nested files can be planted.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	private AlertDialog open(int button) {
		activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
		activity.findViewById(button).performClick();
		// The dialog the click just opened is the latest one shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Confirms the dialog; ManageActivity then ends the process, which a SecurityManager stops here. */
	private void confirmUntilExit(AlertDialog dialog) {
		// checkExit throws instead of letting System.exit stop the test JVM; the empty
		// checkPermission lets every other check pass, including removing this manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs tasks the click posted to the main looper, so an exit made from one of them is
			// reached before fail.
			shadowOf(getMainLooper()).idle();
			fail("the process did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsDatabaseAndTotalSizes() throws IOException {
		activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
		assertEquals("0.00 MB", text(R.id.text_database));

		// 3145728 bytes is 3 × 1048576, so this top-level file alone gives 3.00 MB; the 1048576
		// bytes in index/ are not counted.
		write(new File(database, "words.db"), 3145728);
		write(new File(database, "index/part.db"), 1048576);
		// Built again so the sizes are read with the files present.
		activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
		assertEquals("3.00 MB", text(R.id.text_database));
		// Total storage includes at least the database, so its number must be 3 or more.
		assertTrue(Float.parseFloat(text(R.id.total_storage).replace(" MB", "")) >= 3f);
	}

	@Test
	public void clearDatabaseDeletesTopLevelFilesOnlyOnConfirm() throws IOException {
		File words = write(new File(database, "words.db"), 3145728);
		File part = write(new File(database, "index/part.db"), 10);
		AlertDialog dialog = open(R.id.btnClearDatabase);
		assertEquals("3.00 MB will be deleted.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Cancelling deletes nothing and keeps the activity open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(words.exists());
		assertFalse(activity.isFinishing());

		confirmUntilExit(open(R.id.btnClearDatabase));
		assertFalse(words.exists());
		// Only files directly in the database folder go; index/part.db stays.
		assertTrue(part.exists());
	}

	@Test
	public void resetDeletesAllDataButPreservedPreferencesAndLib() throws IOException {
		File words = write(new File(database, "words.db"), 10);
		File prefs = new File(dataDir, "shared_prefs");
		write(new File(prefs, "TRIAL_PREFS.xml"), 10);
		write(new File(prefs, "com.fenlerel.msdict.viewer.MSDictApp#billing.xml"), 10);
		write(new File(prefs, "tap_to_translate.xml"), 10);
		write(new File(dataDir, "lib/libdict.so"), 10);
		write(new File(dataDir, "databases/recents.db"), 10);
		confirmUntilExit(open(R.id.clear_all));

		assertFalse(words.exists());
		String[] kept = prefs.list();
		Arrays.sort(kept);
		// Of the planted preferences only these two survive; tap_to_translate.xml is deleted.
		assertArrayEquals(new String[] {"TRIAL_PREFS.xml", "com.fenlerel.msdict.viewer.MSDictApp#billing.xml"}, kept);
		String[] left = dataDir.list();
		Arrays.sort(left);
		// databases goes with everything else but lib and shared_prefs.
		assertArrayEquals(new String[] {"lib", "shared_prefs"}, left);
	}

	@Test
	public void backupAgentIsTheManifests() {
		assertEquals(MSBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
	}
}
