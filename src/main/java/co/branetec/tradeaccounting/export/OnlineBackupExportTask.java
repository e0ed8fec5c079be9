/*
 * Runs a DatabaseExport over the task's open database and returns its result, which
 * getSuccessMessage shows as text. Each known failure sends the handler an empty message whose
 * what field is a string resource id, then is rethrown so the base task still sees the failure.
 */
package co.branetec.tradeaccounting.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import api.wireless.gdata.parser.ParseException;
import api.wireless.gdata.util.AuthenticationException;
import api.wireless.gdata.util.ServiceException;

import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;

import java.io.IOException;

public class OnlineBackupExportTask extends ImportExportAsyncTask {

	public OnlineBackupExportTask(Context context, ProgressDialog dialog,
			Handler handler) {
		super(context, dialog, null, handler);
	}

	@Override
	protected Object work(DBAdapter dbAdapter,
			String... param) throws AuthenticationException, Exception {
		DatabaseExport manager = new DatabaseExport(this.context, dbAdapter.getDatabase());
		try {
			return manager.exportToFile();
		} catch (AuthenticationException e) {
			this.handler.sendEmptyMessage(R.string.gdocs_login_failed);
			throw e;
		} catch (SettingsNotConfiguredException e) {
			// The exception message selects the text: login and password share one message, and
			// any other message sends nothing before the rethrow.
			if(e.getMessage().equals("login")){
				this.handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
			} else if(e.getMessage().equals("password")){
				this.handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
			} else if(e.getMessage().equals("folder-is-null")){
				this.handler.sendEmptyMessage(R.string.gdocs_folder_not_configured);
			} else if(e.getMessage().equals("folder-not-found")){
				this.handler.sendEmptyMessage(R.string.gdocs_folder_not_found);
			}
			throw e;
		} catch (ParseException e) {
			this.handler.sendEmptyMessage(R.string.gdocs_folder_error);
			throw e;
		} catch (PackageManager.NameNotFoundException e) {
			this.handler.sendEmptyMessage(R.string.package_info_error);
			throw e;
		} catch (ServiceException e) {
			this.handler.sendEmptyMessage(R.string.gdocs_service_error);
			throw e;
		} catch (IOException e) {
			this.handler.sendEmptyMessage(R.string.gdocs_io_error);
			throw e;
		}
	}

	@Override
	protected String getSuccessMessage(Object result) {
		// String.valueOf turns a null result into "null" instead of throwing.
		return String.valueOf(result);
	}

}
