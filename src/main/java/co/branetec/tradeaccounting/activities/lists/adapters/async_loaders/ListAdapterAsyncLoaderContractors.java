/*
 * Loads the contractor list for the query and contractor group in the background. It then installs
 * a ListAdapterContractors and, after the base filter and position handling, sets the activity
 * title from DataListContractors.title.
 */
package co.branetec.tradeaccounting.activities.lists.adapters.async_loaders;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.tradeaccounting.activities.lists.adapters.ListAdapterContractors;
import co.branetec.tradeaccounting.data.DataListContractors;

public class ListAdapterAsyncLoaderContractors extends ListAdapterAsyncLoaderBase {
	int contractorGroupId = 0;
	public ListAdapterAsyncLoaderContractors(Activity activity, int listCurrentPosition, String query, LinearLayout progressDownload,
			ListView listView, TableLayout layoutFilter, TextView txtFilter, int contractorGroupId) {
		super(activity, listCurrentPosition, query, progressDownload, listView, layoutFilter, txtFilter);
		this.contractorGroupId = contractorGroupId;
	}

	@Override
	protected Long doInBackground(Object... params) {
		// The Long result is not read by the base class, so null is returned.
		DataListContractors.loadData(activity, this.query, contractorGroupId);
		return null;
	}

	@Override
	protected void setAdapter() {
		listView.setAdapter(new ListAdapterContractors(activity));
	}
	
	@Override	
	protected void afterLoad(){
		super.afterLoad();
		// The title is read after loading, so it matches the data just loaded.
		activity.setTitle(DataListContractors.title);
	}

}
