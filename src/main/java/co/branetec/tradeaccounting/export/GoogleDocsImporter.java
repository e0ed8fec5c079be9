/*
 * Signs in with the backup login, finds the backup folder named in the preferences and lists its
 * ".bak" zip entries in a single-choice dialog. Pressing restore with an entry chosen starts
 * OnlineBackupImportTask, which downloads that entry and replaces the database through
 * DatabaseImport. Each failure before the dialog posts an empty message to the handler, whose what
 * is a string resource id, and ends the call. The dialog's two listeners share backupFiles and
 * selectedOnlineBackupFile, so a tap on a title sets what the restore button later uses.
 */
package co.branetec.tradeaccounting.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import api.wireless.gdata.data.Feed;
import api.wireless.gdata.docs.client.DocsClient;
import api.wireless.gdata.docs.data.DocumentEntry;
import api.wireless.gdata.docs.data.FolderEntry;
import api.wireless.gdata.parser.ParseException;
import api.wireless.gdata.util.AuthenticationException;
import api.wireless.gdata.util.ServiceException;

import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores the database from a backup in the online documents account: lists the backups of the
 * backup folder, lets the user pick one and restores it in the background. Failures are posted to
 * the handler as string resource ids.
 */
public class GoogleDocsImporter {

	private final Activity activity;
	private final Handler handler;
	/**
	 * Set on each doImportFromGoogleDocs call. The dialog's titles come from this same list, so
	 * the index the item listener gets maps straight back to an entry here.
	 */
	private List<DocumentEntry> backupFiles;
	/**
	 * Stays null until the user taps a title in the dialog.
	 */
	private DocumentEntry selectedOnlineBackupFile;

	public GoogleDocsImporter(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	private String[] getTitles(List<DocumentEntry> backupFiles) {
		String[] titles = new String[backupFiles.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = backupFiles.get(i).getTitle();
		}
		return titles;
	}

	public void doImportFromGoogleDocs() {
		Feed<DocumentEntry> folderDocsListFeed;

		try {
			// createDocsClient throws before the folder name is read, so missing credentials are
			// reported ahead of a missing folder.
			DocsClient docsClient = DatabaseExport.createDocsClient(activity);
			String folder = TAPreferences.getBackupFolder(activity);
			if (folder.equals("")) {
				handler.sendEmptyMessage(R.string.gdocs_folder_not_configured);
				return;
			}

			FolderEntry fd = docsClient.getFolderByTitle(folder);
			// A null result means no folder has that title, which is reported as not found rather
			// than as an error.
			if (fd == null) {
				handler.sendEmptyMessage(R.string.gdocs_folder_not_found);
				return;
			}

			folderDocsListFeed = docsClient.getFolderDocsListFeed(fd.getKey());

		} catch (AuthenticationException e) {
			handler.sendEmptyMessage(R.string.gdocs_login_failed);
			return;
		} catch (SettingsNotConfiguredException e) {
			// createDocsClient names only "login" or "password".
			handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
			return;
		} catch (ParseException e) {
			handler.sendEmptyMessage(R.string.gdocs_folder_error);
			return;
		} catch (ServiceException e) {
			handler.sendEmptyMessage(R.string.gdocs_service_error);
			return;
		} catch (IOException e) {
			handler.sendEmptyMessage(R.string.gdocs_io_error);
			return;
		} catch (Exception e) {
			handler.sendEmptyMessage(R.string.gdocs_connection_failed);
			return;
		}

		// Index i of the dialog's titles is backupFiles.get(i), because getTitles builds the
		// titles from this filtered list.
		backupFiles = filterBackupFiles(folderDocsListFeed.getEntries());

		new AlertDialog.Builder(activity)
			.setTitle(R.string.restore_database)
			.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no title chosen, pressing restore only closes the dialog.
					if (selectedOnlineBackupFile != null) {
						ProgressDialog d = ProgressDialog.show(activity, null,
								activity.getString(R.string.restore_database_inprogress_gdocs), true);
						// The task dismisses this progress dialog in onPostExecute, whether the
						// restore succeeds or fails.
						new OnlineBackupImportTask(d, selectedOnlineBackupFile).execute();
					}
				}
			})
			.setSingleChoiceItems(getTitles(backupFiles), -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog starts with no item checked (-1). The range check keeps the index
					// inside backupFiles.
					if (which >= 0 && which < backupFiles.size())
						selectedOnlineBackupFile = backupFiles.get(which);
				}
			})
			.show();
	}

	/**
	 * Keeps only zip files whose title ends with ".bak".
	 */
	private List<DocumentEntry> filterBackupFiles(List<DocumentEntry> entries) {
		List<DocumentEntry> backups = new ArrayList<DocumentEntry>();
		for (DocumentEntry entry : entries) {
			// Both tests must pass. A title such as "backup_1.0_20240131_235959.bak" of type
			// "application/zip" is kept, while the same title with another content type is
			// dropped.
			if (entry.getTitle().endsWith(".bak") && entry.getContentType().equals("application/zip"))
				backups.add(entry);
		}
		return backups;
	}

	/**
	 * Downloads the chosen backup and replaces the database with it. Errors are reported through
	 * the handler and then rethrown.
	 */
	private class OnlineBackupImportTask extends ImportExportAsyncTask {
		private final DocumentEntry entry;

		public OnlineBackupImportTask(ProgressDialog dialog, DocumentEntry entry) {
			// The listener is null, so no completion callback runs. The handler is passed on and
			// is also the one the catches in work post to.
			super(activity, dialog, null, GoogleDocsImporter.this.handler);
			this.entry = entry;
		}

		@Override
		protected Object work(DBAdapter dbAdapter, String... params) throws Exception {
			// Runs on the background thread with the adapter the base task opened. DatabaseImport
			// closes that adapter before it swaps the file.
			try {
				DocsClient docsClient = DatabaseExport.createDocsClient(context);
				new DatabaseImport(context, dbAdapter).importOnlineDatabase(docsClient, entry);
				return true;
			} catch (SettingsNotConfiguredException e) {
				handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
				throw e;
			} catch (AuthenticationException e) {
				handler.sendEmptyMessage(R.string.gdocs_login_failed);
				throw e;
			} catch (IOException e) {
				handler.sendEmptyMessage(R.string.gdocs_io_error);
				throw e;
			} catch (ServiceException e) {
				handler.sendEmptyMessage(R.string.gdocs_service_error);
				throw e;
			}
		}

		@Override
		protected String getSuccessMessage(Object result) {
			// Shown only when work returned without throwing.
			return context.getString(R.string.msgDatabaseRestored);
		}
	}
}
