/*
 * Editor for a pay-in slip, built on EditorCashDocument. The document being edited and its changed
 * flag are kept in static fields of DataEditorPayInSlip, and the getters and setters read and
 * write them there. onCreate lets the base class set up the screen, then calls loadData with the
 * stored changed flag. A new slip gets a fresh number from TAPreferences. After approval, the slip
 * is uploaded at once when the app type is TCUMobile and immediate upload is turned on.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.DataEditorPayInSlip;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class EditorPayInSlip extends EditorCashDocument {

	@Override
	protected boolean getDataChanged() {
		return DataEditorPayInSlip.dataChanged;
	}

	@Override
	protected void setDataChanged(boolean value) {
		// The changed flag is kept only while Status equals 8; any other status forces it to
		// false. The title is refreshed in both cases.
		if (getDataItem().Status == 8) {
			DataEditorPayInSlip.dataChanged = value;
		} else
			DataEditorPayInSlip.dataChanged = false;
		setTitle(getEditorTitle());
	}

	@Override
	public PayInSlip getDataItem() {
		return DataEditorPayInSlip.ITEM;
	}

	@Override
	public void setDataItem(BaseEntityClass dataItem) {
		DataEditorPayInSlip.ITEM = (PayInSlip) dataItem;
		// Clearing the item also clears the changed flag, so the next slip opened does not start
		// out marked as changed.
		if (dataItem == null) DataEditorPayInSlip.dataChanged = false;
	}

	@Override
	protected PayInSlip getDocumentById(int id) {
		PayInSlip result = null;
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		// An id above zero loads the saved slip. Zero or a negative id creates a new slip numbered
		// for its document type. The adapter is opened before the lookup and closed after it.
		if (id > 0) {
			result = dbAdapter.payInSlipAdapter.getItem(id);
		} else {
			result = new PayInSlip();
			result.DocumentNumber = TAPreferences.getNewDocNumber(this,
					result.DocumentType);
		}
		dbAdapter.close();
		return result;
	}

	@Override
	protected PayInSlip getDocumentFromBundle(Bundle bundle) {
		return (PayInSlip) bundle.get("DOCUMENT");
	}

	@Override
	protected String getEditorTitle() {
		return this.getString(R.string.titlePayInSlip);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadData(getDataChanged());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception from the base class's result handling is shown in a message box instead of
		// being thrown on.
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Utils.msgBox(e.toString(), this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.o_pay_in_slip, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void approvePostExecute() {

		if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile
				&& TAPreferences.getDocumentUploadImmediately(this)) {
			uploadDocument();
		}
	}

}
