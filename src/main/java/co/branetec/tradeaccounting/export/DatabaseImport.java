package co.branetec.tradeaccounting.export;

import android.content.Context;

import api.wireless.gdata.docs.client.DocsClient;
import api.wireless.gdata.docs.data.DocumentEntry;

import co.branetec.tradeaccounting.data.adapters.DBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Replaces the database with the one packed in a backup that DatabaseExport uploaded. The adapter
 * is closed on the way; open a new one afterwards.
 */
public class DatabaseImport {

	private final Context context;
	private final DBAdapter dbAdapter;

	public DatabaseImport(Context context, DBAdapter dbAdapter) {
		this.context = context;
		this.dbAdapter = dbAdapter;
	}

	public void importOnlineDatabase(DocsClient client, DocumentEntry entry) throws IOException {
		File dbFile = new File(dbAdapter.getDatabase().getPath());
		File restored = new File(dbFile.getPath() + ".restore");
		ZipInputStream in = new ZipInputStream(client.getFileContent(entry));
		try {
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null && !zipEntry.getName().equals(dbFile.getName())) {
			}
			if (zipEntry == null)
				throw new IOException(entry.getTitle() + " holds no database");
			OutputStream out = new FileOutputStream(restored);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		dbAdapter.close();
		// Removes the file with its journal and write-ahead log, which belong to the old data.
		context.deleteDatabase(dbFile.getName());
		if (!restored.renameTo(dbFile))
			throw new IOException("The database can not be replaced by " + entry.getTitle());
	}
}
