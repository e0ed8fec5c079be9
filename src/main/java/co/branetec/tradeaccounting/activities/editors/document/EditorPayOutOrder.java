/*
 * Editor for a pay-out order, built on EditorCashDocument. The document and its changed flag are
 * kept in static fields of DataEditorPayOutOrder, which the getters and setters use. onCreate lets
 * the base class set up the screen, then loads the data with the stored changed flag. A new order
 * gets its number from TAPreferences.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.DataEditorPayOutOrder;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.PayOutOrder;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class EditorPayOutOrder extends EditorCashDocument {

	@Override
	protected PayOutOrder getDocumentById(int id) {
		PayOutOrder result = null;
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		// An id above zero reads the stored order; any other id creates a new order with the next
		// number for its document type.
		if (id > 0) {
			result = dbAdapter.payOutOrderAdapter.getItem(id);
		} else {
			result = new PayOutOrder();
			result.DocumentNumber = TAPreferences.getNewDocNumber(this,
					result.DocumentType);
		}
		dbAdapter.close();
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.o_pay_out_order, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected PayOutOrder getDocumentFromBundle(Bundle bundle) {
		return (PayOutOrder) bundle.get("DOCUMENT");
	}

	@Override
	protected String getEditorTitle() {
		return this.getString(R.string.titlePayOutOrder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so loadData works on the views the base class set up.
		this.loadData(getDataChanged());
	}

	@Override
	public PayOutOrder getDataItem() {
		return DataEditorPayOutOrder.ITEM;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Utils.msgBox(e.toString(), this);
		}
	}

	@Override
	public void setDataItem(BaseEntityClass dataItem) {
		DataEditorPayOutOrder.ITEM = (PayOutOrder) dataItem;
		// Passing null clears both the item and its changed flag.
		if (dataItem == null) DataEditorPayOutOrder.dataChanged = false;
	}

	@Override
	protected boolean getDataChanged() {
		return DataEditorPayOutOrder.dataChanged;
	}

	@Override
	protected void setDataChanged(boolean value) {
		// The changed flag survives only while Status is 8; otherwise it is reset to false. The
		// title is updated either way.
		if (getDataItem().Status == 8) {
			DataEditorPayOutOrder.dataChanged = value;
		} else
			DataEditorPayOutOrder.dataChanged = false;
		setTitle(getEditorTitle());
	}

}
