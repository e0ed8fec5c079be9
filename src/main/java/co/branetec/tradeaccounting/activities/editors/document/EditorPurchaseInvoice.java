/*
 * Editor for a purchase invoice, built on EditorGoodsDocument, with the document held on the
 * TradeAccountingApplication object. It hides the discount, tax and delivery-point parts of the
 * shared layout and drops the print, prepayment and discount menu items. It adds markup editing
 * instead: openMarkupEditor starts EditorDiscount with the current markup percent or profit.
 * onActivityResult applies the returned value and reloads the screen marked as changed. Both steps
 * refuse a document that is already approved.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class EditorPurchaseInvoice extends EditorGoodsDocument {

	@Override
	protected String getEditorTitle() {
		return this.getString(R.string.titlePurchaseInvoice);
	}

	@Override
	public PurchaseInvoice getDataItem() {
		return ((TradeAccountingApplication) this.getApplicationContext())
				.getPurchaseInvoice();
	}

	@Override
	public void setDataItem(BaseEntityClass dataItem) {
		((TradeAccountingApplication) this.getApplicationContext())
				.setPurchaseInvoice((PurchaseInvoice) dataItem);
	}

	@Override
	protected PurchaseInvoice getDocumentById(int id) {
		PurchaseInvoice result = null;
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		if (id > 0) {
			result = dbAdapter.purchaseInvoiceAdapter
					.getItem(id);
		} else {
			result = new PurchaseInvoice();
			result.DocumentNumber = TAPreferences.getNewDocNumber(this,
					result.DocumentType);
		}
		dbAdapter.close();
		return result;
	}

	@Override
	protected PurchaseInvoice getDocumentFromBundle(Bundle bundle) {
		return (PurchaseInvoice) bundle.get("DOCUMENT");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These rows are fields of the base class, so they can only be hidden after super.onCreate
		// has set them up.
		rowDiscountSum.setVisibility(View.GONE);
		rowDiscountPercent.setVisibility(View.GONE);
		rowTaxRate.setVisibility(View.GONE);
		rowTaxAmount.setVisibility(View.GONE);
		
		txtDeliveryPoint.setVisibility(View.GONE);
		tlDeliveryPoint.setVisibility(View.GONE);

		// Data is loaded last, once the unused rows are hidden.
		loadData(getDataChanged());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base class builds the full menu, and the removals below take out the items that do
		// not apply to purchase invoices.
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.mnuItemSendToPrintServer);
		menu.removeItem(R.id.mnuItemPrepaymentBinding);
		menu.removeItem(R.id.mnuItemPrintPreview);
		menu.removeItem(R.id.mnuItemSetDiscount);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.mnuItemSetMarkupAmount:
			openMarkupEditor(false);
			return true;
		case R.id.mnuItemSetMarkupPercent:
			openMarkupEditor(true);
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With valueOrPercent true, it sends the current markup percent; with false, it sends the
	 * profit amount. DISCOUNT_OR_MARKUP set to true tells EditorDiscount that it is editing a
	 * markup.
	 */
	protected void openMarkupEditor(boolean valueOrPercent) {
		// Bit 1 of the status marks an approved document
		if ((getDataItem().Status & TAConstants.Status.Approved) > 0) {
			Utils.msgBox(R.string.msgAllreadyApproved, this);
			return;
		}

		Bundle arguments = new Bundle();
		arguments.putBoolean("VALUE_OR_PERCENT", valueOrPercent);
		if (valueOrPercent)
			arguments.putDouble("DISCOUNT_VALUE", getDataItem()
					.getMarkupPercent());
		else
			arguments.putDouble("DISCOUNT_VALUE", getDataItem().getProfit());

		arguments.putBoolean("DISCOUNT_OR_MARKUP", true);

		Intent intent = new Intent(this, EditorDiscount.class);
		intent.putExtras(arguments);
		startActivityForResult(intent, GrandMenuItem.RequestMarkup);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle result;
		boolean valueOrPercent;
		double discountValue;
		try {
			// The base class handles its own request codes first; this method only acts on
			// RequestMarkup.
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case GrandMenuItem.RequestMarkup:
				if (resultCode == RESULT_OK) {
					// The approval check is repeated on return, so a value is not applied to an
					// approved document.
					if ((getDataItem().Status & TAConstants.Status.Approved) > 0) {
						Utils.msgBox(R.string.msgAllreadyApproved, this);
						return;
					}
					result = data.getExtras();
					valueOrPercent = result.getBoolean("VALUE_OR_PERCENT");
					// A missing value defaults to 0.
					discountValue = result.getDouble("DISCOUNT_VALUE", 0);
					// The VALUE_OR_PERCENT flag comes back from the editor and chooses setMarkup
					// for the percent case and setProfit for the amount case.
					if (valueOrPercent) {
						getDataItem().setMarkup(discountValue);
					} else {
						getDataItem().setProfit(discountValue);
					}
					// Passing true redisplays the invoice and marks it as changed.
					this.loadData(true);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Utils.msgBox(e.toString(), this);
		}
	}

}
