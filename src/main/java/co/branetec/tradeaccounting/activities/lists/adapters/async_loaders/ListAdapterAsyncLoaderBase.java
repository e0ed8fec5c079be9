/*
 * Background loader base for list screens, run as an AsyncTask. onPreExecute detaches the list's
 * adapter and shows the progress panel. The subclass's doInBackground then loads the data, and
 * onPostExecute, on the UI thread, calls setAdapter, hides the progress panel and runs afterLoad.
 * afterLoad shows or hides the filter bar for the query and restores the saved scroll position.
 * Subclasses supply doInBackground and setAdapter, and may extend afterLoad.
 */
package co.branetec.tradeaccounting.activities.lists.adapters.async_loaders;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

public abstract class ListAdapterAsyncLoaderBase  extends AsyncTask<Object, Integer, Long>{
	protected ListView listView;
	protected Activity activity;
	protected String query = "";
	protected TextView txtFilter;
	protected LinearLayout progressDownload;
	protected TableLayout layoutFilter;
	public int listCurrentPosition = 0;
	
	public ListAdapterAsyncLoaderBase(Activity activity, int listCurrentPosition, String query, LinearLayout progressDownload, ListView listView
			, TableLayout layoutFilter, TextView txtFilter){
		this.activity = activity;
		this.query = query;
		this.progressDownload = progressDownload;
		this.listView = listView;
		this.layoutFilter = layoutFilter;
		this.txtFilter = txtFilter;
		this.listCurrentPosition = listCurrentPosition;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		if (listView != null)
			listView.setAdapter(null);
		this.progressDownload.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPostExecute(Long result){
		super.onPostExecute(result);
		setAdapter();
		this.progressDownload.setVisibility(View.GONE);
		afterLoad();
	}
	
	protected abstract void setAdapter();
	
	protected void afterLoad(){
		// A null query is not equal to "", so it takes the visible branch.
		if ("".equals(this.query))
			this.layoutFilter.setVisibility(View.GONE);
		else{
			this.layoutFilter.setVisibility(View.VISIBLE);
			this.txtFilter.setText(this.query);
		}
		
		if (this.listView != null)
		{
			// The saved position is restored only if it still fits the new row count. For example,
			// position 10 with 8 rows leaves the selection unchanged.
			if (listCurrentPosition < listView.getCount()){
				listView.setSelection(listCurrentPosition);
			}
		}
	}

}
