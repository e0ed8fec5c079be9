/*
 * Document list screen built on ListBase, filtered by the contractor, document type and top
 * document id read from the intent extras. The document type also picks the options menu and the
 * type of a new document: a fixed type uses it directly, while AnyDocument chooses by application
 * type. Every reload builds a loader with these filters plus the current search text and scroll
 * position. The list reloads after a document editor returns and after a new view period is stored
 * in the application object.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderDocumens;
import co.branetec.tradeaccounting.data.DataListDocument;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class ListDocument extends ListBase {

	//region Variables

	int ContractorId;
	int filterDocumentType;
	int topDocumentId;

	double contractorInputSaldo = 0;
	double contractorOutputSaldo = 0;
	
	//endregion

	//region Override methods

	@Override
	protected void inflateContextMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.o_document_list, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base call inflates the menu and wires search before items are removed here.
		super.onCreateOptionsMenu(menu);

        // A fixed document type keeps only the single new-document item; AnyDocument keeps only
        // the submenu of document types.
        if (filterDocumentType != TAConstants.DocumentType.AnyDocument)
            menu.removeItem(R.id.mnuItemNewDocumentSub);
        else {
            menu.removeItem(R.id.mnuItemNewDocument);

			// Positional: hides the first entry in the submenu of the menu's second item, so it
			// depends on the item order in the menu resource.
			if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile)
				menu.getItem(1).getSubMenu().getItem(0).setVisible(false);
		}

		return true;
	}

	@Override
	protected boolean onOptionsItemSelectedInner(MenuItem item) {
		return DataListDocument.onOptionsItemSelected(this, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		DataListDocument.onCreateContextMenu(this, menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The helper acts first; a delete then reloads the list so the row disappears. super's
		// result is ignored.
		boolean res = DataListDocument.onContextItemSelected(this, item);
		if(item.getItemId() == R.id.mnuItemDocumentDelete) {
			AsyncDownloadStart();
		}

		super.onContextItemSelected(item);

		return res;
	}
	
	//endregion

	//region Activity logic

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fabAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewDocument();
			}
		});
	}

	private void addNewDocument(){
		// Uses the type filter this screen was opened with.
		addNewDocument(this, filterDocumentType);
	}

	/** Also used by the split menu's documents pane. */
	public static void addNewDocument(Activity activity, int filterDocumentType){

        // A fixed type is created as is; with AnyDocument a TCUMobile application starts a
        // customer order and any other application type a purchase invoice.
        if (filterDocumentType != TAConstants.DocumentType.AnyDocument)
            DataListDocument.NewDocument(activity, filterDocumentType);
        else {
			if (TAPreferences.getApplicationType(activity) == TAConstants.ApplicationType.TCUMobile)
				DataListDocument.NewDocument(activity, TAConstants.DocumentType.CustomerOrder);
			else
				DataListDocument.NewDocument(activity, TAConstants.DocumentType.PurchaseInvoice);
        }
	}

	@Override
	protected void handleIntentInner(Intent intent) {
		//Получаем данные из Activity
		Bundle bundle = intent.getExtras();
		// Each filter falls back to 0 when its extra is absent.
		ContractorId = bundle.getInt("ContractorId", 0);
		filterDocumentType = bundle.getInt("DocumentType", 0);
		topDocumentId = bundle.getInt("TopDocumentId", 0);
	}

	@Override
	protected void itemSelector(BaseEntityClass bec){
		// A row with a non-positive Id starts a new document instead of opening one.
		if (bec.Id <= 0)
			addNewDocument();
		else
			DataListDocument.EditDocument(this, (Document) bec);
	}
	
	public void AsyncDownloadStart() {

		// The three intent filters go to the loader along with the shared query, position and
		// views.
		asyncDownloader = new ListAdapterAsyncLoaderDocumens(this, listCurrentPosition, searchQuery, progressDownload,
				listView, layoutFilter, txtFilter, ContractorId, filterDocumentType, topDocumentId);

		asyncDownloader.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			// Reloads when the editor reports OK, and also when the application object flags that
			// the document list must be reloaded.
			if (requestCode == GrandMenuItem.requestEditCard)
				if (resultCode == RESULT_OK || ((TradeAccountingApplication) getApplicationContext()).getNeedToReloadDocumentList())
					AsyncDownloadStart();

			if (requestCode == GrandMenuItem.requestViewPeriod) {
				if (resultCode == RESULT_OK) {
					// A returned period is stored in the application object before the reload; a
					// missing period leaves the list as it is.
					ViewPeriod viewPeriod = (ViewPeriod) data.getExtras().get("VIEW_PERIOD");
					if (viewPeriod != null) {

						((TradeAccountingApplication) getApplicationContext()).setViewPeriod(viewPeriod);
						AsyncDownloadStart();
					}
				}
			}

		} catch (Exception e) {
			Utils.msgBox(e.toString(), this);
		}
	}

	@Override
	protected String getCurrentTitile() {
		return getString(R.string.titleFullDocumentList);
	}

	@Override
	protected BaseEntityClass getSelectedItem(int index) {
		// Indexes DataListDocument.ITEMS by the clicked row, so that list must match the rows
		// shown.
		return DataListDocument.ITEMS.get(index);
	}

	//endregion
}
