/*
 * Editor for a sales invoice, built on EditorGoodsDocument, with the document held on the
 * TradeAccountingApplication object. loadDetail adds the tax figures and hides the discount and
 * tax rows when their values are zero. Prepayments are bound by BindPrepaymentsClient, which can
 * be started from the menu. In TradeAccounting mode it can also start after approval, when
 * matching pay-in slips exist and the user agrees. The task binds in the background, reports the
 * count, rereads the invoice from the database and reloads the screen. In other app types,
 * approval may upload the invoice at once.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.branetec.agclasses.exceptions.BindPrepaymentsException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

public class EditorSalesInvoice extends EditorGoodsDocument {

	BindPrepaymentsClient bindPrepaymentsClient;

	@Override
	protected String getEditorTitle() {
		return this.getString(R.string.titleSalesInvoice);
	}

	@Override
	public SalesInvoice getDataItem() {
		return ((TradeAccountingApplication) this.getApplicationContext())
				.getSalesInvoice();
	}

	@Override
	public void setDataItem(BaseEntityClass dataItem) {
		((TradeAccountingApplication) this.getApplicationContext())
				.setSalesInvoice((SalesInvoice) dataItem);
	}

	@Override
	protected SalesInvoice getDocumentById(int id) {
		SalesInvoice result = null;
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		if (id > 0) {
			result = dbAdapter.salesInvoiceAdapter.getItem(id);
		} else {
			result = new SalesInvoice();
			result.DocumentNumber = TAPreferences.getNewDocNumber(this,
					result.DocumentType);
			// A new invoice takes the default tax rate from preferences; a stored invoice keeps
			// its own rate.
			result.TaxRate = TAPreferences.getTaxRate(this);
		}
		dbAdapter.close();
		return result;
	}

	@Override
	protected SalesInvoice getDocumentFromBundle(Bundle bundle) {
		return (SalesInvoice) bundle.get("DOCUMENT");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData(getDataChanged());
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
	protected void loadDetail() {
		// The base class fills the shared fields first, then the sales-only tax and discount rows
		// are set.
		super.loadDetail();
		SalesInvoice salesInvoice = getDataItem();

		txtTaxRate.setText(salesInvoice.getTaxRateFormatted());
		txtTaxAmount.setText(salesInvoice.getTaxAmountWithMoneyName());
		// Each pair of rows is shown only when its value is non-zero; for example, a discount of 0
		// hides both discount rows.
		if (salesInvoice.getDiscount() == 0) {
			rowDiscountPercent.setVisibility(View.GONE);
			rowDiscountSum.setVisibility(View.GONE);
		} else {
			rowDiscountPercent.setVisibility(View.VISIBLE);
			rowDiscountSum.setVisibility(View.VISIBLE);
		}

		if (salesInvoice.TaxAmount == 0) {
			rowTaxAmount.setVisibility(View.GONE);
			rowTaxRate.setVisibility(View.GONE);
		} else {
			rowTaxAmount.setVisibility(View.VISIBLE);
			rowTaxRate.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.mnuItemPrepaymentBinding:
			bindPrepaymentsClient = new BindPrepaymentsClient();
			bindPrepaymentsClient.execute((Void) null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void approvePostExecute() {
		// In TradeAccounting mode, it looks up pay-in slips that could be prepayments for this
		// invoice. If there are any, it asks whether to bind them, and Yes starts the same task as
		// the menu item. In other app types, the invoice is uploaded when immediate upload is
		// turned on.
		if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting) {
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			ArrayList<PayInSlip> prePaymentDocumentList = dbAdapter.payInSlipAdapter
					.getPrePaymentDocumentList(getDataItem());
			dbAdapter.close();
			if (prePaymentDocumentList != null && prePaymentDocumentList.size() > 0) {
				new AlertDialog.Builder(this, R.style.AlertDialogTheme)
						.setMessage(R.string.msgPrepaymentsExist)
						.setPositiveButton(R.string.txtYes,
								dialogBindPrepaymentsListener)
						.setNegativeButton(R.string.txtNo,
								dialogBindPrepaymentsListener).show();
			}
		} else if (TAPreferences.getDocumentUploadImmediately(this)) {
			uploadDocument();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Markup editing does not apply to sales invoices. Prepayment binding is also removed when
		// the app type is TCUMobile.
		menu.removeItem(R.id.mnuItemSetMarkup);
		if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile)
			menu.removeItem(R.id.mnuItemPrepaymentBinding);
		return true;
	}

	DialogInterface.OnClickListener dialogBindPrepaymentsListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				bindPrepaymentsClient = new BindPrepaymentsClient();
				bindPrepaymentsClient.execute((Void) null);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// No closes the dialog without binding anything.
				break;
			}
		}
	};

	/**
	 * Shows a progress dialog, binds prepayments on a background thread with its own DBAdapter,
	 * then reports the result. The Long result is always null; the count and any error message are
	 * passed through fields instead.
	 */
	public class BindPrepaymentsClient extends AsyncTask<Void, Integer, Long> {

		public ProgressDialog dialog;
		Context ctx = EditorSalesInvoice.this;
		String errorMessage = "";
		int paymentsCounter = 0;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			dialog.setMessage(getString(R.string.msgBindingPrepayments));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected Long doInBackground(Void... params) {
			DBAdapter dbAdapter = new DBAdapter(EditorSalesInvoice.this);
			dbAdapter.open();
			try {
				// On success, the counter is the number bound and the message is empty. A
				// BindPrepaymentsException gives its message and the count in allreadyBinded. The
				// adapter is closed on both paths.
				paymentsCounter = getDataItem().bindPrepayments(
						EditorSalesInvoice.this, dbAdapter.getDatabase());
				errorMessage = "";
			} catch (BindPrepaymentsException e) {
				errorMessage = e.getMessage();
				paymentsCounter = e.allreadyBinded;
			} finally {
				dbAdapter.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			dialog.dismiss();
			// A non-empty message shows the error with the bound count on the next line; otherwise
			// only the count message is shown.
			if (errorMessage != "") {
				Utils.msgBox(errorMessage
						+ "\n"
						+ String.format(
								getString(R.string.msgPrepaymentsBinded),
								paymentsCounter), EditorSalesInvoice.this);
			} else {
				Utils.msgBox(R.string.msgPrepaymentsBinded,
						EditorSalesInvoice.this, paymentsCounter);
			}
			super.onPostExecute(result);
			// Заново прочитать документ из базы данных.
			setDataItem(getDocumentById(getDataItem().Id));
			// Passing false redisplays the reread invoice without marking it as changed, since it
			// now matches the stored copy.
			loadData(false);
		}
	}

}
