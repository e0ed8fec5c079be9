/*
 * Contractor list screen built on ListBase, used both to browse and edit contractors and to pick
 * one for a caller. The intent extras give the contractor group and the mode; each reload builds a
 * new loader with the current search text, scroll position and group. A tap either opens the
 * editor or, in selection mode, returns the contractor as this activity's result and finishes.
 * onActivityResult reloads after edits and, in selection mode, turns a contractor saved in the
 * editor into the selection.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderContractors;
import co.branetec.tradeaccounting.data.DataListContractors;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

public class ListContractor extends ListBase {

	//region Variables

	private static int listMode;
	/**
	 * Group filter handed to the loader; 0 when the intent carries none.
	 */
	int contractorGroupId = 0;

	//endregion

	//region Override methods

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		fabAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataListContractors.NewContractor(ListContractor.this);
			}
		});

	}

	@Override
	protected void inflateContextMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.o_contractor_list, menu);
	}

	@Override
	protected boolean onOptionsItemSelectedInner(MenuItem item) {
		return DataListContractors.onOptionsItemSelected(this, item, listMode);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		DataListContractors.onCreateContextMenu(this, menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The helper handles the item first; a delete then triggers a reload so the removed row
		// disappears. The result of super is ignored and the helper's answer returned.
		boolean res = DataListContractors.onContextItemSelected(this, item);
		if(item.getItemId() == R.id.mnuItemContractorDelete) {
			AsyncDownloadStart();
		}

		super.onContextItemSelected(item);

		return res;
	}
	
	//endregion

	//region Activity logic

	@Override
	protected void itemSelector(BaseEntityClass bec)
	{

		// A row with a non-positive Id starts a new contractor instead of opening an existing one.
		if (bec.Id <= 0)
			DataListContractors.NewContractor(this);
		else {
			// Only the View and Selection modes act on an existing contractor; any other mode
			// value does nothing on a tap.
			if(listMode == TAConstants.ListMode.View)
				DataListContractors.EditContractor(this, bec.Id);

			if(listMode == TAConstants.ListMode.Selection) {

				Intent returnIntent = new Intent(getApplicationContext(), ListContractor.class);
				Contractor contractor = (Contractor) bec;
				Bundle bundle = new Bundle();
				bundle.putSerializable("CONTRACTOR_ITEM", contractor);
				// The contractor's own group id travels back next to the serialized contractor.
				bundle.putInt("CATEGORY_FOR_SELECTION", contractor.ContractorGroupId);
				returnIntent.putExtras(bundle);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	@Override
	protected void handleIntentInner(Intent intent) {
		//Получаем данные из Activity
		Bundle bundle = intent.getExtras();
		contractorGroupId = bundle.getInt("ContractorGroupId", 0);
		// listMode is static, so the value read here is shared by every instance of this activity
		// until another intent sets it.
		listMode = bundle.getInt("Mode", 0);
	}
	
	public void AsyncDownloadStart() {

		// A fresh loader per call takes a snapshot of the query, position and group at this
		// moment.
		asyncDownloader = new ListAdapterAsyncLoaderContractors(this, listCurrentPosition, searchQuery, progressDownload, listView,
				layoutFilter,txtFilter, contractorGroupId);

		asyncDownloader.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == GrandMenuItem.requestEditCard) {
				if (resultCode == RESULT_OK)
					AsyncDownloadStart();
			}

			// In Selection mode a contractor saved in the editor with a positive returned Id is
			// read back from the database and selected at once, which sets the result and
			// finishes; an Id of 0 is ignored.
			if(requestCode == GrandMenuItem.requestEditCard){
				if (listMode == TAConstants.ListMode.View) {
					if (resultCode == RESULT_OK)
						AsyncDownloadStart();
				}
				if (listMode == TAConstants.ListMode.Selection) {
					if (resultCode == RESULT_OK) {
						Bundle extras = data.getExtras();
						int contractorId = extras.getInt("Id");
						if (contractorId > 0) {
							DBAdapter dbAdapter = new DBAdapter(this);
							dbAdapter.open();

							Contractor selectedContractor = dbAdapter.contractorAdapter.getItem(contractorId);
							dbAdapter.close();

							itemSelector(selectedContractor);
						}
					}
				}

			}

			// Reloads whatever the result code, unlike the editor case above.
			if (requestCode == GrandMenuItem.requestSettlement)
				AsyncDownloadStart();

			if (requestCode == GrandMenuItem.requestContractoruGroupFilter && resultCode == RESULT_OK)
				if (listMode == TAConstants.ListMode.Selection) {
					// Passes on the contractor returned under CONTRACTOR_ITEM as if the user had
					// tapped it here.
					itemSelector((Contractor) data.getExtras().get("CONTRACTOR_ITEM"));
				}

		} catch (Exception e) {
			// Any failure while handling a result is shown to the user instead of being thrown.
			Utils.msgBox(e.toString(), this);
		}
	}

	@Override
	protected String getCurrentTitile() {
		return getString(R.string.titleContractorList);
	}

	@Override
	protected BaseEntityClass getSelectedItem(int index) {
		// The click index is used directly on DataListContractors.ITEMS, so that list must hold
		// the rows in the order shown.
		return DataListContractors.ITEMS.get(index);
	}

	//endregion
}
