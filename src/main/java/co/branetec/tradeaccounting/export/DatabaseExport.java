package co.branetec.tradeaccounting.export;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import api.wireless.gdata.docs.client.DocsClient;
import api.wireless.gdata.docs.data.FolderEntry;
import api.wireless.gdata.parser.ParseException;
import api.wireless.gdata.util.AuthenticationException;
import api.wireless.gdata.util.ServiceException;

import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the database file into a ".bak" zip and uploads it to the backup folder of the online
 * documents account set in the preferences.
 */
public class DatabaseExport {

	private final Context context;
	private final SQLiteDatabase db;

	public DatabaseExport(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	/**
	 * Signs in to the account of the preferences; a missing login or password throws
	 * SettingsNotConfiguredException with "login" or "password".
	 */
	static DocsClient createDocsClient(Context context)
			throws SettingsNotConfiguredException, AuthenticationException, ServiceException, IOException {
		String login = TAPreferences.getBackupLogin(context);
		if (login.equals(""))
			throw new SettingsNotConfiguredException("login");
		String password = TAPreferences.getBackupPassword(context);
		if (password.equals(""))
			throw new SettingsNotConfiguredException("password");
		return new DocsClient(login, password);
	}

	/**
	 * Returns the text shown when the backup is uploaded. The file is named by the application
	 * version and the time, e.g. "backup_1.0_20240131_235959.bak".
	 */
	public String exportToFile() throws AuthenticationException, SettingsNotConfiguredException,
			ParseException, PackageManager.NameNotFoundException, ServiceException, IOException {
		String folderName = TAPreferences.getBackupFolder(context);
		if (folderName.equals(""))
			throw new SettingsNotConfiguredException("folder-is-null");
		DocsClient client = createDocsClient(context);
		FolderEntry folder = client.getFolderByTitle(folderName);
		if (folder == null)
			throw new SettingsNotConfiguredException("folder-not-found");

		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		String title = "backup_" + version + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".bak";

		// Moves what the write-ahead log holds into the database file before it is read.
		Cursor cursor = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
		cursor.moveToFirst();
		cursor.close();

		File dbFile = new File(db.getPath());
		File zip = new File(context.getCacheDir(), title);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		InputStream in = new FileInputStream(dbFile);
		try {
			out.putNextEntry(new ZipEntry(dbFile.getName()));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			out.closeEntry();
		} finally {
			in.close();
			out.close();
		}
		try {
			client.uploadFile(folder, title, zip);
		} finally {
			zip.delete();
		}
		return context.getString(R.string.msgBackupUploaded);
	}
}
