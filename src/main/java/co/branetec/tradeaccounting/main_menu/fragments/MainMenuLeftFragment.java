/*
 * Builds the side menu of the main screen as a list fragment and forwards taps to its host
 * activity. loadData fills menuItems according to the application type in TAPreferences and sets a
 * GrandMenuAdapter over it. onListItemClick reports the tapped item's id through LeftCallbacks.
 * onAttach requires the activity to implement that interface, and onDetach swaps it for a no-op.
 * The checked row is tracked in mActivatedPosition, saved in onSaveInstanceState and restored in
 * onViewCreated, defaulting to row 1.
 */
package co.branetec.tradeaccounting.main_menu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

/**
 * A Fragment showing main menu.
 */

public class MainMenuLeftFragment extends ListFragment {
	
	// Callbacks interface that all activities using this fragment must implement.
	public interface LeftCallbacks {
		// Callback for menu item selected.
		void onItemSelected(int actionId, String keyText);
	}

    private static final String STATE_ACTIVATED_POSITION = "activated_position";
	
	/**
	 * Shared do-nothing listener used while no activity is attached, so a click arriving after
	 * onDetach does not reach a stale activity.
	 */
	private static LeftCallbacks defaultEmptyCallbacks = new LeftCallbacks() {
        @Override
        public void onItemSelected(int actionId, String keyText) {
        }
    };
    
	/**
	 * Rebuilt by loadData; list positions index into it, so it must match what the adapter shows.
	 */
	public ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();
	private LeftCallbacks parentActivityCallbacks = defaultEmptyCallbacks;    
    /**
     * INVALID_POSITION means no row is checked; onSaveInstanceState skips saving in that case.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
         
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}
	
	/**
	 * Clears first, so repeated calls rebuild the list instead of appending duplicates.
	 * TradeAccounting adds the purchase entry at the top, and TCUMobile adds the data-exchange
	 * entry before help. The list therefore holds nine fixed entries plus one for either of those
	 * types. Items whose fifth argument is a string resource rather than 0 start each run:
	 * documents, dictionaries, reports, TCU and other.
	 */
	public void loadData(){
		menuItems.clear();
		
	    if (TAPreferences.getApplicationType(getActivity()) == TAConstants.ApplicationType.TradeAccounting) {
	    	menuItems.add(new GrandMenuItem(GrandMenuItem.PurchaseInvoicesList, R.string.mnuPurchaseInvoices, R.drawable.ico_purchase, R.string.mnuPurchaseInvoicesComment, R.string.mnuDocuments, true));
	    }
		menuItems.add(new GrandMenuItem(GrandMenuItem.CustomerOrdersList, R.string.mnuCustomerOrders, R.drawable.ico_customer_orders, R.string.mnuCustomerOrdersComment, 0, true));		
		menuItems.add(new GrandMenuItem(GrandMenuItem.SalesInvoicesList, R.string.mnuSalesInvoices, R.drawable.ico_sales, R.string.mnuSalesInvoicesComment, 0, true));		
		menuItems.add(new GrandMenuItem(GrandMenuItem.PayInSlipsList, R.string.mnuPayIn, R.drawable.ico_pay_in, R.string.mnuPayInComment, 0, true));		
		menuItems.add(new GrandMenuItem(GrandMenuItem.PayOutOrdersList, R.string.mnuPayOut, R.drawable.ico_pay_out, R.string.mnuPayOutComment, 0, true));
		menuItems.add(new GrandMenuItem(GrandMenuItem.AllDocumentsList, R.string.mnuAllDocuments, R.drawable.ico_documents, R.string.mnuAllDocumentsComment, 0, true));
		menuItems.add(new GrandMenuItem(GrandMenuItem.GoodsItemsList, R.string.mnuGoods, R.drawable.ico_goods, R.string.mnuGoodsComment, R.string.txtDictionaries, true));
		menuItems.add(new GrandMenuItem(GrandMenuItem.ContractorsList, R.string.mnuContractors, R.drawable.ico_clients, R.string.mnuContractorsComment, 0, true));
		menuItems.add(new GrandMenuItem(GrandMenuItem.ReportIssue, R.string.mnuIssueReport, R.drawable.ico_reports, R.string.mnuIssueReportComment, R.string.mnuReports, true));
		menuItems.add(new GrandMenuItem(GrandMenuItem.ReportMoneyByDate, R.string.mnuMoneyByDateReport, R.drawable.ico_reports, R.string.mnuMoneyByDateReportComment, 0, true));	    
		if (TAPreferences.getApplicationType(getActivity()) == TAConstants.ApplicationType.TCUMobile) {
			menuItems.add(new GrandMenuItem(GrandMenuItem.TcuDataExchange, R.string.mnuTCUDataExchange, R.drawable.ico_database, R.string.mnuTCUDataExchangeComment, R.string.titleTCUMobile, true));	
		}
		menuItems.add(new GrandMenuItem(GrandMenuItem.HelpMenu, R.string.mnuHelpAndFeedback, R.drawable.help, R.string.mnuHelpAndFeedbackComment, R.string.txtOther, true));

		// A new adapter is set on every call, so the view reflects the rebuilt list.
		setListAdapter(new GrandMenuAdapter(getActivity(), menuItems));		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restores the row checked before recreation. Otherwise row 1 is checked: customer orders
		// when the purchase entry is present, sales invoices when it is not.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		} else {
			setActivatedPosition(1);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time, so a host without LeftCallbacks is caught before any click.
		if (!(activity instanceof LeftCallbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		parentActivityCallbacks = (LeftCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		parentActivityCallbacks = defaultEmptyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Sends the item's id rather than the position, because positions shift with the
		// application type; keyText is always empty here.
		parentActivityCallbacks.onItemSelected(menuItems.get(position).id, "");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// setItemChecked has no effect under CHOICE_MODE_NONE, so single choice mode is needed for
		// the activated row to show.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row; any other value checks that row.
		// Either way, the field then records the new position.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
	
}
