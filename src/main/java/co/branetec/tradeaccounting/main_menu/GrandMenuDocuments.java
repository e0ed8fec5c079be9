/*
 * Shows a fixed list of six document categories and opens ListDocument for the one that is tapped.
 * onCreate builds the GrandMenuItem list and hides the purchase entry for the TCUMobile
 * application type. It then hands the list to GrandMenuAdapter and installs a click listener. The
 * listener turns the tapped position into a Bundle with a DocumentType code and a ContractorId of
 * 0, and launches it with startActivityForResult.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

public class GrandMenuDocuments extends Activity {
	private	ListView lstMainMenu;

	/**
	 * Request code passed to startActivityForResult for every document list this menu opens.
	 */
	private static int RequestDocumentList = 1;

	/**
	 * Order matters: the click handler maps list positions 0 to 5 straight to document types, so
	 * entries here must stay in the same order as the switch cases.
	 */
	private ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so whatever it applies is in place before
		// the layout is inflated.
		Utils.setTheme(this);
		
		// Lock the screen to portrait orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);
		
		menuItems.add(new GrandMenuItem(GrandMenuItem.PurchaseInvoicesList, R.string.mnuPurchaseInvoices, R.drawable.ico_purchase, R.string.mnuPurchaseInvoicesComment, 0, true));
		menuItems.add(new GrandMenuItem(GrandMenuItem.CustomerOrdersList, R.string.mnuCustomerOrders, R.drawable.ico_customer_orders, R.string.mnuCustomerOrdersComment, 0, true));		
		menuItems.add(new GrandMenuItem(GrandMenuItem.SalesInvoicesList, R.string.mnuSalesInvoices, R.drawable.ico_sales, R.string.mnuSalesInvoicesComment, 0, true));		
		menuItems.add(new GrandMenuItem(GrandMenuItem.PayInSlipsList, R.string.mnuPayIn, R.drawable.ico_pay_in, R.string.mnuPayInComment, 0, true));		
		menuItems.add(new GrandMenuItem(GrandMenuItem.PayOutOrdersList, R.string.mnuPayOut, R.drawable.ico_pay_out, R.string.mnuPayOutComment, 0, true));
		menuItems.add(new GrandMenuItem(GrandMenuItem.AllDocumentsList, R.string.mnuAllDocuments, R.drawable.ico_documents, R.string.mnuAllDocumentsComment, 0, true));
	    
		// The purchase item is kept in menuItems rather than removed; only its isVisible flag
		// changes.
		if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile) {
			menuItems.get(0).isVisible = false;
		}

		lstMainMenu = (ListView)findViewById(R.id.lstMainMenu);		
	    lstMainMenu.setAdapter(new GrandMenuAdapter(this, menuItems));
		setTitle(R.string.titleDocumentMenu);
				
		// Only exceptions thrown while installing the listener reach this catch; code inside
		// onItemClick runs later, outside this block.
		try {
			lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {	
					Bundle b = new Bundle();
					Intent intent = null;
					// ContractorId is 0 for every category, so no case chooses a particular
					// contractor.
					b.putInt("ContractorId", 0);
					
					// Position i indexes menuItems as built above; for example, tapping position 2
					// sends SalesInvoice. A position outside 0 to 5 matches no case, and the list
					// is opened with no DocumentType in the extras.
					switch(i) {
					case 0:
						// Open Purchase List
						b.putInt("DocumentType", TAConstants.DocumentType.PurchaseInvoice);
						break;
					case 1:
						// Open Customer Orders List
						b.putInt("DocumentType", TAConstants.DocumentType.CustomerOrder);
						break;
					case 2:
						// Open Sales List
						b.putInt("DocumentType", TAConstants.DocumentType.SalesInvoice);
						break;
					case 3:
						// Open Pay List
						b.putInt("DocumentType", TAConstants.DocumentType.PayInSlip);
						break;
					case 4:
						// Open Payments Out
						b.putInt("DocumentType", TAConstants.DocumentType.PayOutOrder);
						break;
					case 5:
						// Open conjuntion documents list
						b.putInt("DocumentType", TAConstants.DocumentType.AnyDocument);
						break;
					}
					
					intent = new Intent(view.getContext(), ListDocument.class);
					intent.putExtras(b);
					startActivityForResult(intent, RequestDocumentList);							
				}
			});
		} catch (Exception e) {
			Utils.msgBox(e.toString(), this);
		}
    }
    
}
