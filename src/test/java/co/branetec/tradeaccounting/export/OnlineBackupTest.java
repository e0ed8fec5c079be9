/*
 * Drives online backup and restore through the main menu's options. setUp points the gdata.root
 * system property at a temporary folder and creates an account folder named shop, holding a
 * .password file and a Backups folder. It stores matching login, password and folder settings,
 * then starts GrandMenuMain. Tests save UOM rows, trigger an option, and check toasts, messages
 * and the files in the folder. The helpers open and close their own DBAdapter on each call.
 */
package co.branetec.tradeaccounting.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.main_menu.GrandMenuMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Online backup and restore, run from the main menu's options. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBackupTest {

	/**
	 * The rule makes a new folder for each test, so each one starts with an empty Backups folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GrandMenuMain activity;
	private File folder;

	@Before
	public void setUp() throws Exception {
		// Cleared in tearDown so that the property does not carry into other tests run in the same
		// JVM.
		System.setProperty("gdata.root", tmp.getRoot().getPath());
		File account = tmp.newFolder("shop");
		// A BackupPassword setting that differs from this file's content makes the login fail, as
		// the last case of backupReportsEachMissingSetting expects.
		try (FileWriter w = new FileWriter(new File(account, ".password"))) {
			w.write("secret\n");
		}
		folder = new File(account, "Backups");
		folder.mkdir();
		setting("BackupLogin", "shop");
		setting("BackupPassword", "secret");
		setting("BackupFolder", "Backups");
		activity = Ui.start(GrandMenuMain.class, new Intent());
	}

	@After
	public void tearDown() {
		System.clearProperty("gdata.root");
	}

	private void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString(key, value).commit();
	}

	/**
	 * Returns uom.Id as it stands after update, so an id the adapter gives a new row (id 0)
	 * reaches the caller.
	 */
	private int saveUom(int id, String name) throws Exception {
		DBAdapter db = new DBAdapter(activity).open();
		UOM uom = new UOM();
		uom.Id = id;
		uom.Name = name;
		db.uOMAdapter.update(uom);
		db.close();
		return uom.Id;
	}

	private String uomName(int id) {
		DBAdapter db = new DBAdapter(activity).open();
		String name = db.uOMAdapter.getItem(id).Name;
		db.close();
		return name;
	}

	@Test
	public void backupPutsZippedDatabaseInAccountFolder() throws Exception {
		saveUom(0, "Kilogram");
		Ui.option(activity, R.id.mnuItemGoogleDocsBackup);
		assertEquals("The backup was uploaded.", ShadowToast.getTextOfLatestToast());
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		// The name is backup_1.0_ followed by eight digits, an underscore, six digits and .bak.
		assertTrue(files[0].getName().matches("backup_1\\.0_\\d{8}_\\d{6}\\.bak"));
		try (ZipFile zip = new ZipFile(files[0])) {
			// The zip must hold a non-empty entry named Trade_Accounting.
			assertTrue(zip.getEntry("Trade_Accounting").getSize() > 0);
		}
	}

	@Test
	public void restoreBringsBackBackedUpData() throws Exception {
		int id = saveUom(0, "Kilogram");
		Ui.option(activity, R.id.mnuItemGoogleDocsBackup);
		// Renaming after the backup makes the restore observable: Kilogram must come back.
		saveUom(id, "Pound");
		Ui.option(activity, R.id.mnuItemGoogleDocsRestore);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the single backup in the folder.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ui.idle lets the pending restore work run before the toast is read.
		Ui.idle();
		assertEquals("The database was restored from the backup.", ShadowToast.getTextOfLatestToast());
		assertEquals("Kilogram", uomName(id));
	}

	@Test
	public void backupReportsEachMissingSetting() {
		// Each row gives a setting key, a bad value for it and the expected message.
		String[][] cases = {
				{"BackupLogin", "", "The backup account login or password is not set."},
				{"BackupPassword", "", "The backup account login or password is not set."},
				{"BackupFolder", "", "The backup folder is not set."},
				{"BackupFolder", "Archive", "The backup folder was not found in the account."},
				{"BackupPassword", "wrong", "Login to the backup account failed."}};
		for (String[] c : cases) {
			// All three settings are reset to working values before each case, so every case
			// breaks exactly one of them.
			setting("BackupLogin", "shop");
			setting("BackupPassword", "secret");
			setting("BackupFolder", "Backups");
			setting(c[0], c[1]);
			Ui.option(activity, R.id.mnuItemGoogleDocsBackup);
			// The key=value pair labels a failing assertion.
			assertEquals(c[0] + "=" + c[1], c[2], Ui.message());
		}
		// No failing case may leave a file in the folder.
		assertEquals(0, folder.listFiles().length);
	}

	@Test
	public void restoreReportsMissingCredentialsAndAFailedLogin() {
		setting("BackupLogin", "");
		Ui.option(activity, R.id.mnuItemGoogleDocsRestore);
		assertEquals("The backup account login or password is not set.", Ui.message());
		setting("BackupLogin", "shop");
		setting("BackupPassword", "wrong");
		Ui.option(activity, R.id.mnuItemGoogleDocsRestore);
		assertEquals("Login to the backup account failed.", Ui.message());
	}

	@Test
	public void restoreListsOnlyZipBackupsAndKeepsDataWhenOneHoldsNoDatabase() throws Exception {
		int id = saveUom(0, "Kilogram");
		// a.bak and c.zip are valid zips that hold no database; b.bak, written below, is plain
		// text.
		for (String name : new String[] {"a.bak", "c.zip"}) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, name)))) {
				zip.putNextEntry(new ZipEntry("notes.txt"));
				zip.write("not a database".getBytes());
			}
		}
		try (FileWriter w = new FileWriter(new File(folder, "b.bak"))) {
			w.write("plain text");
		}
		Ui.option(activity, R.id.mnuItemGoogleDocsRestore);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a.bak, the one file that is both a zip and named .bak, may appear in the list.
		assertEquals(1, dialog.getListView().getCount());
		assertEquals("a.bak", dialog.getListView().getItemAtPosition(0));
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle();
		// Restoring a zip with no database reports this error and leaves the saved Kilogram row in
		// place.
		assertEquals("The backup file could not be read or written.", Ui.message());
		assertEquals("Kilogram", uomName(id));
	}
}
