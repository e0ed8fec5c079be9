/*
 * Keeps the contractor list, its filter and its title in static fields, and handles the menu
 * actions of the contractor list screen. loadData reads contractors from the database into ITEMS
 * using the stored Query and ContractorGroupId. setItems builds ITEM_MAP from ITEMS and is the
 * only place the map is rebuilt, so the map reflects ITEMS as of its last call. The context-menu
 * handlers read the list row's info.id and use it as an index into ITEMS, so rows must appear in
 * the same order as ITEMS. Edit, new, settlement and group actions start other activities for a
 * result under the request codes in GrandMenuItem.
 */
package co.branetec.tradeaccounting.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.Import.ContactsImporter;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorContractor;
import co.branetec.tradeaccounting.activities.lists.ListContractorGroup;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataListContractors {
	/////////////////////////////////////////
	// static members
	/////////////////////////////////////////
	public static boolean onlyExists;
	public static String Query = "";
	public static String title = "";
	public static int ContractorGroupId;
	public static int goodType;
	//////////////////////////////////////////
	// collection of Contractors for listview
	//////////////////////////////////////////
	public static ArrayList<Contractor> ITEMS = new ArrayList<Contractor>();
	public static Map<String, Contractor> ITEM_MAP = new HashMap<String, Contractor>();

	/**
	 * Replaces the map rather than clearing it, keying each contractor by its Id as text, so Id 7
	 * is stored under "7"; if two contractors share an Id, the later one in ITEMS wins.
	 */
	public static void setItems() {
		ITEM_MAP = new HashMap<String, Contractor>();
		for (Contractor k : ITEMS) {
			ITEM_MAP.put(Integer.toString(k.Id), k);
		}
	}

	public static void loadData(Activity activity) {
		title = activity.getString(R.string.titleContractorList);
		DBAdapter db = new DBAdapter(activity);
		db.open();
		// ITEMS is replaced by a new list, so a reference taken to the previous list keeps the old
		// contents.
		ITEMS = db.contractorAdapter.getList(Query, ContractorGroupId, true, 0);
		db.close();
	}

	/**
	 * The filter is stored in static fields before the reload, so later calls to the one-argument
	 * loadData reuse the same query and group.
	 */
	public static void loadData(Activity activity, String query, int contractorGroupId) {
		ContractorGroupId = contractorGroupId;
		Query = query;
		loadData(activity);
	}

	public static void NewContractor(Activity activity) {
		// Reuses the edit path, passing Id 0 instead of an existing contractor's Id.
		EditContractor(activity, 0);
	}

	public static void EditContractor(Activity activity, int Id) {
		Bundle bundle = new Bundle();
		bundle.putInt("Id", Id);
		Intent intent = new Intent(activity, EditorContractor.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, GrandMenuItem.requestEditCard);
	}

	public static boolean onContextItemSelected(Activity activity, MenuItem item) {
		try {
			// info.id is cast to int and used as a position in ITEMS; an out-of-range value
			// throws, which the catch below reports.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.mnuItemContractorEdit: // Edit
				EditContractor(activity, ITEMS.get((int) info.id).Id);
				return true;
			case R.id.mnuItemContractorDelete: // Delete
				DeleteContractor(activity, ITEMS.get((int) info.id));
				return true;

			case R.id.mnuItemSettlementCard:
				openSettlement(activity, ITEMS.get((int) info.id).Id);
				return true;
			}
		} catch (Exception ex) {
			Utils.msgBox(ex.getMessage(), activity);
			return true;
		}
		// Menu ids not handled here return false, so the caller can pass them on.
		return false;
	}

	/**
	 * The finally block closes the database even when deleteItem throws, and the exception then
	 * reaches the caller. ITEMS is not changed here.
	 */
	public static void DeleteContractor(Activity activity, Contractor contractor) throws DeleteItemException {
		DBAdapter db = new DBAdapter(activity);
		db.open();
		try {
			db.contractorAdapter.deleteItem(contractor);
		} finally {
			db.close();
		}
	}

	public static void openSettlement(Activity activity, int Id) {
		Bundle bundle = new Bundle();
		bundle.putInt("ContractorId", Id);
		Intent intent = new Intent(activity, ListDocument.class);
		intent.putExtras(bundle);
		// request code of the document list
		activity.startActivityForResult(intent, GrandMenuItem.requestSettlement);
	}

	public static void onCreateContextMenu(Activity activity, ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.c_contractor_list, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu header shows the name of the contractor at the pressed row.
		menu.setHeaderTitle(ITEMS.get((int) info.id).Name);
	}

	public static boolean onOptionsItemSelected(Activity activity, MenuItem item, int mode) {
		switch (item.getItemId()) {
		case R.id.mnuItemNewContractor:
			NewContractor(activity);
			return true;
		case R.id.mnuItemImportContacts:
			ContactsImporter.importContactsWithProgress(activity);
			return true;
		case R.id.mnuItemContractorGroups:
			Bundle bundle = new Bundle();
			// The caller's mode is passed on unchanged to the group list.
			bundle.putInt("Mode", mode);
			Intent intent = new Intent(activity, ListContractorGroup.class);
			intent.putExtras(bundle);
			// request code of the contractor group list
			activity.startActivityForResult(intent, GrandMenuItem.requestContractoruGroupFilter);
			return true;
		}
		return false;
	}
}
