/*
 * Loads the document list in the background, filtered by query, contractor, document type and top
 * document id. It then installs a ListAdapterDocuments. After the base filter and position
 * handling, it sets the title from DataListDocument.title and clears the application's flag that
 * asks for the document list to be reloaded.
 */
package co.branetec.tradeaccounting.activities.lists.adapters.async_loaders;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.activities.lists.adapters.ListAdapterDocuments;
import co.branetec.tradeaccounting.data.DataListDocument;

public class ListAdapterAsyncLoaderDocumens extends ListAdapterAsyncLoaderBase {
	protected int contractorId;
	protected int filterDocumentType;
	protected int topDocumentId;
	public ListAdapterAsyncLoaderDocumens(Activity activity, int listCurrentPosition, String query,
			LinearLayout progressDownload, ListView listView, TableLayout layoutFilter, TextView txtFilter, int contractorId, int filterDocumentType, int topDocumentId) {
		super(activity, listCurrentPosition, query, progressDownload, listView, layoutFilter, txtFilter);
		this.contractorId = contractorId;
		this.filterDocumentType = filterDocumentType;
		this.topDocumentId = topDocumentId;
	}

	@Override
	protected Long doInBackground(Object... params) {
		// Every filter value is passed through unchanged, and the Long result is unused, so null
		// is returned.
		DataListDocument.loadData(activity, this.query, this.contractorId, this.filterDocumentType, this.topDocumentId);
		return null;
	}

	@Override
	protected void setAdapter() {
		listView.setAdapter(new ListAdapterDocuments(activity));
		
	}
	
	@Override	
	protected void afterLoad(){
		super.afterLoad();
		// The reload flag is cleared only once the new list is on screen, so a load that never
		// completes leaves it as it was.
		activity.setTitle(DataListDocument.title);
		((TradeAccountingApplication) activity.getApplicationContext()).setNeedToReloadDocumentList(false);
	}
	

}
