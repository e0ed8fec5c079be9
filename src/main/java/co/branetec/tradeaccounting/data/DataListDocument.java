/*
 * Keeps the document list, its filters, the contractor balances and the totals in static fields,
 * and handles the menu actions of the document list screens. loadData picks one of two queries
 * over the app-wide view period: a filtered list by Query, ContractorId and document type, or,
 * when topDocumentId is nonzero, the payment documents for that document. It then sets the title,
 * reads a contractor's opening and closing balances when one is selected, and sums the approved
 * documents into Incoming or Expence. The menu handlers index ITEMS by list row and open the
 * editor that matches each document's class, with startActivityForResult.
 */
package co.branetec.tradeaccounting.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.activities.ViewPeriodActivity;
import co.branetec.tradeaccounting.activities.editors.document.EditorCustomerOrder;
import co.branetec.tradeaccounting.activities.editors.document.EditorPayInSlip;
import co.branetec.tradeaccounting.activities.editors.document.EditorPayOutOrder;
import co.branetec.tradeaccounting.activities.editors.document.EditorPurchaseInvoice;
import co.branetec.tradeaccounting.activities.editors.document.EditorSalesInvoice;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.PayOutOrder;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DataListDocument {
	public static ArrayList<Document> ITEMS = new ArrayList<Document>();
	public static Map<String, Document> ITEM_MAP = new HashMap<String, Document>();
	public static int ContractorId;
	public static double contractorInputSaldo;
	public static double contractorOutputSaldo;
	public static int filterDocumentType;
	public static int topDocumentId;
	public static String Query = "";
	public static String title = "";
	public static double Incoming;
	public static double Expence;

	/**
	 * The view period is stored on the application object, so every screen shares it; this cast
	 * throws if the application is not a TradeAccountingApplication.
	 */
	public static ViewPeriod getViewPeriod(Context context) {
		return ((TradeAccountingApplication) context.getApplicationContext()).getViewPeriod();
	}

	/**
	 * Rebuilds the map keyed by document Id as text; among duplicate Ids the last one wins.
	 */
	public static void setItems() {
		ITEM_MAP = new HashMap<String, Document>();
		for (Document k : ITEMS)
			ITEM_MAP.put(Integer.toString(k.Id), k);
	}

	public static void loadData(Context context) {
		ViewPeriod vPeriod = getViewPeriod(context);
		DBAdapter db = new DBAdapter(context);
		db.open();
		// Only 0 selects the filtered query. Any other value, negative ones included, selects the
		// payment list.
		if (topDocumentId == 0) {
			ITEMS = db.documentAdapter.getList(Query, ContractorId, filterDocumentType, vPeriod.getStartDate(),
					vPeriod.getEndDate(), 0, true);
		} else {
			ITEMS = db.documentAdapter.getPaymentDocumentList(topDocumentId, vPeriod.getStartDate(),
					vPeriod.getEndDate(), false, true);
		}
		// There is no default branch, so a type not listed here leaves title at whatever value the
		// previous load set.
		switch (filterDocumentType) {
		case TAConstants.DocumentType.AnyDocument:
			title = context.getString(R.string.titleFullDocumentList);
			break;
		case TAConstants.DocumentType.SalesInvoice:
			title = context.getString(R.string.titleSalesInvoiceList);
			break;
		case TAConstants.DocumentType.PurchaseInvoice:
			title = context.getString(R.string.titlePurchaseInvoiceList);
			break;
		case TAConstants.DocumentType.CustomerOrder:
			title = context.getString(R.string.titleCustomerOrderList);
			break;
		case TAConstants.DocumentType.PayInSlip:
			title = context.getString(R.string.titlePayInSlipList);
			break;
		case TAConstants.DocumentType.PayOutOrder:
			title = context.getString(R.string.titlePayOutList);
			break;
		}
		// The contractor title replaces the type title. The opening balance is taken as of the day
		// before the period starts, so a period starting on the 1st of a month uses the balance at
		// the end of the previous month. When ContractorId is 0, both balance fields keep their
		// earlier values.
		if (ContractorId > 0) {
			Contractor contractor = db.contractorAdapter.getItem(ContractorId);
			title = context.getString(R.string.titleSettlementCard) + " " + contractor.Name;
			Calendar cal = Calendar.getInstance();
			cal.setTime(vPeriod.getStartDate());
			cal.add(Calendar.DATE, -1);
			contractorInputSaldo = db.contractorAdapter.getSaldo(ContractorId, cal.getTime());
			contractorOutputSaldo = db.contractorAdapter.getSaldo(ContractorId, vPeriod.getEndDate());
		}
		// The payment-list title takes precedence over both earlier titles, but only for a
		// positive id.
		if (topDocumentId > 0) {
			title = context.getString(R.string.titlePaymentList);
		}
		// The database is closed only after the contractor and balance reads, which need it open.
		db.close();

		// The totals are reset on every load, so they describe only the current ITEMS.
		Expence = 0D;
		Incoming = 0D;
		for (Document k : ITEMS) {
			// only conducted documents are summed
			if ((k.Status & TAConstants.Status.Approved) > 0) {
				// For example, two approved documents, one with Amount 100 whose direction is true
				// and one with Amount 40 whose direction is false, give Incoming 100 and Expence
				// 40.
				if (k.getDirection() == false)
					Expence += k.Amount;
				else
					Incoming += k.Amount;
			}
		}
	}

	public static void loadData(Activity activity, String query, int contractorId, int filterDocumentType,
			int topDocumentId) {
		ContractorId = contractorId;
		Query = query;
		// The parameters have the same names as the fields, so the class name is needed to assign
		// the static fields.
		DataListDocument.filterDocumentType = filterDocumentType;
		DataListDocument.topDocumentId = topDocumentId;
		loadData(activity);
	}

	/**
	 * The instanceof checks are independent, and all of them share one bundle. A Document of none
	 * of these classes starts no activity.
	 */
	public static void EditDocument(Activity activity, Document doc) {
		Bundle bundle = new Bundle();
		bundle.putInt("Id", doc.Id);
		if (doc instanceof PurchaseInvoice) {
			Intent intent = new Intent(activity, EditorPurchaseInvoice.class);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, GrandMenuItem.requestEditCard);
		}
		if (doc instanceof CustomerOrder) {
			Intent intent = new Intent(activity, EditorCustomerOrder.class);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, GrandMenuItem.requestEditCard);
		}
		if (doc instanceof SalesInvoice) {
			Intent intent = new Intent(activity, EditorSalesInvoice.class);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, GrandMenuItem.requestEditCard);
		}
		if (doc instanceof PayInSlip) {
			Intent intent = new Intent(activity, EditorPayInSlip.class);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, GrandMenuItem.requestEditCard);
		}
		if (doc instanceof PayOutOrder) {
			Intent intent = new Intent(activity, EditorPayOutOrder.class);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, GrandMenuItem.requestEditCard);
		}
	}

	/**
	 * Builds a new object only so that EditDocument can choose the editor by its class; the editor
	 * gets whatever Id the new object holds. Any other type, such as AnyDocument, leaves doc null
	 * and nothing opens.
	 */
	public static void NewDocument(Activity activity, int filterDocumentType) {
		Document doc = null;
		switch (filterDocumentType) {
		case TAConstants.DocumentType.PayInSlip:
			doc = new PayInSlip();
			break;
		case TAConstants.DocumentType.CustomerOrder:
			doc = new CustomerOrder();
			break;
		case TAConstants.DocumentType.PurchaseInvoice:
			doc = new PurchaseInvoice();
			break;
		case TAConstants.DocumentType.SalesInvoice:
			doc = new SalesInvoice();
			break;
		case TAConstants.DocumentType.PayOutOrder:
			doc = new PayOutOrder();
			break;
		}
		if (doc != null) {
			EditDocument(activity, doc);
		}
	}

	public static void openViewPeriod(Activity activity) {
		Intent intent = new Intent(activity, ViewPeriodActivity.class);
		ViewPeriod viewPeriod = ((TradeAccountingApplication) activity.getApplicationContext()).getViewPeriod();
		Bundle bundle = new Bundle();
		// The dialog gets the shared ViewPeriod, and its result comes back under
		// requestViewPeriod.
		bundle.putSerializable("VIEW_PERIOD", viewPeriod);
		intent.putExtras(bundle);
		// request code of the view period dialog
		activity.startActivityForResult(intent, GrandMenuItem.requestViewPeriod);
	}

	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuItemNewDocument:
			// This uses the current list filter, so on the full list, where the filter is
			// AnyDocument, NewDocument opens nothing.
			NewDocument(activity, filterDocumentType);
			return true;
		case R.id.mnuItemSalesInvoice:
			NewDocument(activity, TAConstants.DocumentType.SalesInvoice);
			return true;
		case R.id.mnuItemPurchaseInvoice:
			NewDocument(activity, TAConstants.DocumentType.PurchaseInvoice);
			return true;
		case R.id.mnuItemCustomerOrder:
			NewDocument(activity, TAConstants.DocumentType.CustomerOrder);
			return true;
		case R.id.mnuItemPayInSlip:
			NewDocument(activity, TAConstants.DocumentType.PayInSlip);
			return true;
		case R.id.mnuItemPayOutOrder:
			NewDocument(activity, TAConstants.DocumentType.PayOutOrder);
			return true;
		case R.id.mnuItemViewPeriod:
			openViewPeriod(activity);
			return true;
		}
		return false;
	}

	public static void onCreateContextMenu(Activity activity, ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.c_document_list, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu header shows the number of the document at the pressed row.
		menu.setHeaderTitle(activity.getString(R.string.txtDocumentNumber) + " " + ITEMS.get((int) info.id).DocumentNumber);
	}

	public static boolean onContextItemSelected(Activity activity, MenuItem item) {
		try {
			// As in the contractor list, info.id is used as a position in ITEMS; index and delete
			// errors end in the message box below.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.mnuItemDocumentEdit:
				EditDocument(activity, ITEMS.get((int) info.id));
				return true;
			case R.id.mnuItemDocumentDelete:
				DeleteDocument(activity, ITEMS.get((int) info.id));
				return true;
			}
		} catch (Exception ex) {
			Utils.msgBox(ex.getMessage(), activity);
			return true;
		}
		return false;
	}

	/**
	 * The finally block closes the database even if deleteItem throws; the exception goes to the
	 * caller, and ITEMS is not updated here.
	 */
	public static void DeleteDocument(Activity activity, Document document) throws DeleteItemException {
		DBAdapter db = new DBAdapter(activity);
		db.open();
		try {
			db.documentAdapter.deleteItem(document);
		} finally {
			db.close();
		}
	}
}
