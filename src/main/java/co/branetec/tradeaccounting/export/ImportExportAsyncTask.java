package co.branetec.tradeaccounting.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import co.branetec.tradeaccounting.data.adapters.DBAdapter;

/**
 * Runs work() in the background on an opened database. On success the text of
 * getSuccessMessage is shown; failures are reported by the subclass through the handler. The
 * progress dialog is dismissed and the listener told in both cases.
 */
public abstract class ImportExportAsyncTask extends AsyncTask<String, Void, Object> {

	protected Context context;
	protected ProgressDialog progressDialog;
	protected ImportExportAsyncTaskListener listener;
	protected Handler handler;
	private Exception error;

	public ImportExportAsyncTask(Context context, ProgressDialog progressDialog,
			ImportExportAsyncTaskListener listener, Handler handler) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.listener = listener;
		this.handler = handler;
	}

	protected abstract Object work(DBAdapter dbAdapter, String... params) throws Exception;

	protected abstract String getSuccessMessage(Object result);

	@Override
	protected Object doInBackground(String... params) {
		DBAdapter dbAdapter = new DBAdapter(context);
		try {
			dbAdapter.open();
			return work(dbAdapter, params);
		} catch (Exception e) {
			Log.w("ImportExportAsyncTask", e);
			error = e;
			return null;
		} finally {
			dbAdapter.close();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (error == null)
			Toast.makeText(context, getSuccessMessage(result), Toast.LENGTH_LONG).show();
		if (listener != null)
			listener.onCompleted();
	}
}
