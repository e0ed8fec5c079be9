/*
 * Builds the app's top-level menu: a list of GrandMenuItem rows whose click position picks the
 * screen to open, plus an options menu for online backup, restore and preferences. Backup and
 * restore run in ImportExportAsyncTask subclasses that use a DocsClient from GDocs; their work
 * methods post string resource ids to the handler, which shows them as error popups, and then
 * rethrow. Restore first lists the configured backup folder and keeps only .bak zip entries. The
 * user picks one in a single-choice dialog, the choice is held in selectedOnlineBackupFile, and
 * the Restore button reads it. Returning from Preferences restarts the activity through reload.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import api.wireless.gdata.data.Feed;
import api.wireless.gdata.docs.client.DocsClient;
import api.wireless.gdata.docs.data.DocumentEntry;
import api.wireless.gdata.docs.data.FolderEntry;
import api.wireless.gdata.parser.ParseException;
import api.wireless.gdata.util.AuthenticationException;
import api.wireless.gdata.util.ServiceException;

import co.branetec.tradeaccounting.activities.lists.ListContractor;
import co.branetec.tradeaccounting.activities.lists.ListGood;
import co.branetec.tradeaccounting.adapters.DBAdapter;
import co.branetec.tradeaccounting.exceptions.SettingsNotConfiguredException;
import co.branetec.tradeaccounting.export.DatabaseExport;
import co.branetec.tradeaccounting.export.DatabaseImport;
import co.branetec.tradeaccounting.export.ImportExportAsyncTask;
import co.branetec.tradeaccounting.export.ImportExportAsyncTaskListener;
import co.branetec.tradeaccounting.utils.GDocs;
import co.branetec.tradeaccounting.utils.TAPreferences;
import co.branetec.tradeaccounting.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GrandMenuMain extends Activity {
	/**
	 * The order of rows here is the click position the listener matches on; the sixth row,
	 * position 5, exists only when the application type is 1.
	 */
	private ArrayList<GrandMenuItem> menuItems;
	/**
	 * Static, so it holds the list view of the most recently created instance.
	 */
	private static ListView lstMainMenu;
	/**
	 * Entries shown in the restore dialog; the dialog's row index maps directly into this list.
	 */
	private List<DocumentEntry> backupFiles;
	/**
	 * Stays null until the user taps a row, and is reset to null each time the restore dialog
	 * opens.
	 */
	private DocumentEntry selectedOnlineBackupFile;
	/**
	 * Request code for Preferences; only this code makes onActivityResult reload the menu.
	 */
	private static final int requestPreferences = 4;

	/**
	 * msg.what carries a string resource id, so task code running off the main thread can show an
	 * error popup on the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showErrorPopup(GrandMenuMain.this, msg.what);
		}
	};

	public GrandMenuMain() {
		menuItems = new ArrayList<GrandMenuItem>();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Theme and orientation are set before super.onCreate and setContentView so the layout is
    	// inflated with them.
    	Utils.setTheme(this);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_main);
        menuItems.add(new GrandMenuItem(R.string.mnuDocuments, R.drawable.ico_documents,
        		R.string.mnuAllDocumentsComment, true));
        menuItems.add(new GrandMenuItem(R.string.mnuGoods, R.drawable.ico_goods,
        		R.string.mnuGoodsComment, true));
        menuItems.add(new GrandMenuItem(R.string.mnuContractors, R.drawable.ico_clients,
        		R.string.mnuContractorsComment, true));
        menuItems.add(new GrandMenuItem(R.string.mnuReports, R.drawable.ico_reports,
        		R.string.mnuReportsComment, true));
        menuItems.add(new GrandMenuItem(R.string.mnuHelpAndFeedback, R.drawable.help,
        		R.string.mnuHelpAndFeedbackComment, true));

        // When the type is 1, a data exchange row is appended at position 5; other values leave
        // five rows.
        int appType = TAPreferences.getApplicationType(this);
        if (appType == 1) {
            menuItems.add(new GrandMenuItem(R.string.mnuTCUDataExchange, R.drawable.ico_database,
            		R.string.mnuTCUDataExchangeComment, true));
        }

        lstMainMenu = (ListView) findViewById(R.id.lstMainMenu);
        lstMainMenu.setAdapter(new GrandMenuAdapter(this, menuItems));

        try{
	        // Positions are checked with separate ifs against the fixed order of menuItems; an
	        // exception while starting a screen is shown in a message box instead of propagating.
	        lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
		 		       int position, long id) {
					try {
						// Documents
						if (position==0) {
							final Intent myIntent = new Intent(view.getContext(), GrandMenuDocuments.class);
							startActivityForResult(myIntent, 0);
						}
						// Goods
						if (position==1) {
							Bundle bundle = new Bundle();
							bundle.putInt("GoodsCategoryId", 0);
							bundle.putInt("Mode", 0);
							final Intent myIntent = new Intent(view.getContext(), ListGood.class);
							myIntent.putExtras(bundle);
				    		startActivityForResult(myIntent, 0);
						}
						// Contractors
						if (position==2) {
							Bundle bundle = new Bundle();
							bundle.putInt("ContractorGroupId", 0);
							bundle.putInt("Mode", 0);
							final Intent myIntent = new Intent(view.getContext(), ListContractor.class);
							myIntent.putExtras(bundle);
							startActivityForResult(myIntent, 0);
						}
						// Reports
						if (position==3) {
							final Intent myIntent = new Intent(view.getContext(), GrandMenuReports.class);
							startActivityForResult(myIntent, 0);
						}
						// Help and feedback
						if (position==4) {
							final Intent myIntent = new Intent(view.getContext(), GrandMenuHelp.class);
							startActivityForResult(myIntent, 0);
						}
						// Data exchange
						if (position==5) {
							// Started without a request code, so no result comes back; the other
							// rows use request code 0, which onActivityResult ignores.
							final Intent myIntent = new Intent(GrandMenuMain.this, GrandMenuDataExchanger.class);
							startActivity(myIntent);
						}

					} catch (Exception e) {
						Utils.msgBox(e.toString(), GrandMenuMain.this);
					}
				}
			});
        } catch (Exception e) {
        	AlertDialog.Builder adb = new AlertDialog.Builder(this);
        	adb.setTitle("setOnItemClickListener");
        	adb.setMessage(e.toString());
        	adb.setPositiveButton("Ok", null);
        	adb.show();
        }
    }

    /**
     * Finishing and relaunching the same intent runs onCreate again, so the theme and the
     * application-type row are rebuilt from current preferences.
     */
    public void reload() {
    	Intent intent = getIntent();
		finish();
		startActivity(intent);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestPreferences (4) reloads, whatever the resultCode; the menu rows' request
		// code 0 falls through.
		switch (requestCode) {
			case requestPreferences:
				reload();
				break;
		}
	}

    /**
     * The indeterminate progress dialog is handed to the export task; params are null because work
     * does not read them.
     */
    private void doBackupOnline() {
    	ProgressDialog d = ProgressDialog.show(this, null, getString(R.string.msgUploadToGoogleDocs), true);
    	new OnlineBackupExportTask(d).execute((String[]) null);
    }

    /**
     * message is a string resource id, as passed by the handler through msg.what.
     */
    protected void showErrorPopup(Context context, int message) {
    	new AlertDialog.Builder(context)
    		.setMessage(message)
    		.setTitle(R.string.error)
    		.setPositiveButton(R.string.btnOk, null)
    		.setCancelable(true)
    		.create()
    		.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.o_grand_menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ids are tested with separate ifs, and the method returns true even for an id that
		// matches none of them.
		if(item.getItemId() == R.id.mnuItemGoogleDocsBackup) {
			doBackupOnline();
		}

		if(item.getItemId() == R.id.mnuItemGoogleDocsRestore) {
			doImportFromGoogleDocs();
		}

		if(item.getItemId() == R.id.mnuItemPreferences) {
			Intent myIntent = new Intent(this, Preferences.class);
			startActivityForResult(myIntent, requestPreferences);
		}

		return true;
	}

	/**
	 * Titles keep the list order, so dialog row i names backupFiles.get(i).
	 */
	private String[] getTitles(List<DocumentEntry> backupFiles) {
		String[] titles = new String[backupFiles.size()];

		int count = titles.length;
		for(int i = 0; i < count; i++) {
			titles[i] = backupFiles.get(i).getTitle();
		}

		return titles;
	}

	/**
	 * The folder lookup and listing run on the calling thread before any dialog appears; each
	 * failure shows its own popup and returns without opening the dialog.
	 */
	private void doImportFromGoogleDocs() {
		FolderEntry fd = null;
		Feed<DocumentEntry> folderDocsListFeed;

		try {
			DocsClient docsClient = GDocs.createDocsClient(this);
			String folder = TAPreferences.getBackupFolder(this);
			// A null or empty folder name stops before any folder lookup.
			if((folder == null) || (folder.equals(""))) {
				GrandMenuMain.this.showErrorPopup(this, R.string.gdocs_folder_not_configured);
				return;
			}

			fd = docsClient.getFolderByTitle(folder);

			if((fd == null)) {
				GrandMenuMain.this.showErrorPopup(this, R.string.gdocs_folder_not_found);
				return;
			}

			folderDocsListFeed = docsClient.getFolderDocsListFeed(fd.getKey());

		} catch (AuthenticationException e) {
			GrandMenuMain.this.showErrorPopup(this, R.string.gdocs_login_failed);
			return;

		} catch (SettingsNotConfiguredException e) {
			// Both login and password map to the same text, and the popup goes through the
			// handler; any other message shows nothing and just returns.
			if(e.getMessage().equals("login")) {
				handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
			} else if(e.getMessage().equals("password")) {
				handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
			}

			return;

		} catch (ParseException e) {
			GrandMenuMain.this.showErrorPopup(this, R.string.gdocs_folder_error);
			return;

		} catch (ServiceException e) {
			GrandMenuMain.this.showErrorPopup(this, R.string.gdocs_service_error);
			return;

		} catch (IOException e) {
			GrandMenuMain.this.showErrorPopup(this, R.string.gdocs_io_error);
			return;

		} catch (Exception e) {
			// Specific exception types are caught first, so only other failures get the generic
			// connection message.
			GrandMenuMain.this.showErrorPopup(this, R.string.gdocs_connection_failed);
			return;
		}

		// Every catch above returns, so the feed is assigned whenever this point is reached.
		List<DocumentEntry> entries = folderDocsListFeed.getEntries();
		backupFiles = filterBackupFiles(entries);
		String[] backupFilesNames = getTitles(backupFiles);
		// A new dialog starts with no file chosen.
		selectedOnlineBackupFile = null;

		new AlertDialog.Builder(this)
			.setTitle(R.string.restore_database)
			.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing Restore with no row chosen starts no task, and the dialog just
					// closes.
					if(selectedOnlineBackupFile != null) {
						ProgressDialog d = ProgressDialog.show(GrandMenuMain.this, null, getString(R.string.restore_database_inprogress_gdocs), true);
						new OnlineBackupImportTask(d, selectedOnlineBackupFile).execute();
					}
					
				}
			})
			.setSingleChoiceItems(backupFilesNames, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The bounds check keeps the index inside backupFiles; with 3 backups, which =
					// 0 to 2 selects an entry.
					if(which >= 0 && which < backupFiles.size())
						selectedOnlineBackupFile = backupFiles.get(which);

				}
			    
				
			})
			.show();

	}

	/**
	 *  Filter out any non valid backup format files
	 */
	private List<DocumentEntry> filterBackupFiles(List<DocumentEntry> entries) {
		// Input order is kept; an empty folder gives an empty list, and the dialog then shows no
		// rows.
		List<DocumentEntry> backups = new ArrayList<DocumentEntry>();

		for(DocumentEntry entry : entries) {
			String title = entry.getTitle();
			String contentType = entry.getContentType();

			// Keep only zip files whose title ends with .bak
			if( title.endsWith(".bak") && contentType.equals("application/zip")) {
				backups.add(entry);
			}
		}
		return backups;
	}

	/**
	 * Uploads the database to the configured folder; it passes no listener to the base task.
	 */
	private class OnlineBackupExportTask extends ImportExportAsyncTask {

		public OnlineBackupExportTask(ProgressDialog dialog) {
			super(GrandMenuMain.this, dialog, null);
		}

		@Override
		protected Object work(Context context, DBAdapter dbAdapter, String... params) throws AuthenticationException, Exception {
			DatabaseExport export = new DatabaseExport(context, dbAdapter.getDatabase());

			try {
				String folderName = TAPreferences.getBackupFolder(context);
				// An empty folder is turned into a SettingsNotConfiguredException with
				// "folder-is-null", so the catch below maps it to gdocs_folder_not_configured.
				if(folderName == null || folderName.equals(""))
					throw new SettingsNotConfiguredException("folder-is-null");
				
				DocsClient googleDocsClient = GDocs.createDocsClient(context);
				// Whatever exportOnline returns becomes the success text through
				// getSuccessMessage.
				return export.exportOnline(googleDocsClient, folderName);

			} catch (AuthenticationException e) {
				// Each catch posts a matching resource id to the handler, then rethrows so the
				// failure still leaves work.
				handler.sendEmptyMessage(R.string.gdocs_login_failed);
				throw e;

			} catch (SettingsNotConfiguredException e) {
				if(e.getMessage().equals("login")) {
					handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
				} else if(e.getMessage().equals("password")) {
					handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
				} else if(e.getMessage().equals("folder-is-null")) {
					handler.sendEmptyMessage(R.string.gdocs_folder_not_configured);
				} else if(e.getMessage().equals("folder-not-found")) {
					handler.sendEmptyMessage(R.string.gdocs_folder_not_found);
				}

				throw e;

			} catch (ParseException e) {
				handler.sendEmptyMessage(R.string.gdocs_folder_error);
				throw e;

			} catch (PackageManager.NameNotFoundException e) {
				handler.sendEmptyMessage(R.string.package_info_error);
				throw e;

			} catch (ServiceException e) {
				handler.sendEmptyMessage(R.string.gdocs_service_error);
				throw e;

			} catch (IOException e) {
				handler.sendEmptyMessage(R.string.gdocs_io_error);
				throw e;
			}

		}

		@Override
		protected String getSuccessMessage(Object result) {
			// String.valueOf turns a null result into the text "null".
			return String.valueOf(result);
		}

	}

	/**
	 * Downloads and imports the one backup entry chosen in the restore dialog; its listener's
	 * onCompleted does nothing.
	 */
	private class OnlineBackupImportTask extends ImportExportAsyncTask {
		private final DocumentEntry entry;
		
		public OnlineBackupImportTask(ProgressDialog dialog, DocumentEntry entry) {
			super(GrandMenuMain.this, dialog, new ImportExportAsyncTaskListener() {
				@Override
				public void onCompleted() {
	
				}
			});

			this.entry = entry;
		}

		@Override
		protected Object work(Context context, DBAdapter dbAdapter, String... params) throws Exception, SettingsNotConfiguredException {
			
			try {
				DatabaseImport dbimport = new DatabaseImport(GrandMenuMain.this, dbAdapter, null);
				DocsClient googleDocsclient = GDocs.createDocsClient(context);
				dbimport.importOnlineDatabase(googleDocsclient, entry);
				// The true result is not read, since getSuccessMessage returns a fixed restored
				// message.
				return true;
					
			} catch (SettingsNotConfiguredException e) {
					// Unlike export there are no folder messages here; other messages post nothing
					// but are still rethrown, and exception types not caught below propagate
					// without a popup.
					if(e.getMessage().equals("login")) {
						handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
					} else if(e.getMessage().equals("password")) {
						handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
					}
	
					throw e;
	
			} catch (AuthenticationException e) {
				handler.sendEmptyMessage(R.string.gdocs_login_failed);
				throw e;
	
			} catch (ParseException e) {
				handler.sendEmptyMessage(R.string.gdocs_folder_error);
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
			return getString(R.string.msgDatabaseRestored);
		}
	}

}
