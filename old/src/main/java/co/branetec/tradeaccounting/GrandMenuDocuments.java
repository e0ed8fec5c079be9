/*
 * Shows a menu of six document rows and opens the document list for the row that is tapped. Each
 * tap builds a bundle with ContractorId 0 and a DocumentType chosen by row position, then starts
 * ListDocument for a result with request code RequestDocumentList. When the application type
 * setting is 1, the first row is hidden but keeps its position, so the switch cases still match
 * the order in which the items are added.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.utils.TAPreferences;
import co.branetec.tradeaccounting.utils.Utils;

import java.util.ArrayList;

public class GrandMenuDocuments extends Activity {

	private ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();
	private static ListView lstMainMenu;
	/**
	 * Request code passed with every document-list launch from this menu.
	 */
	private static int RequestDocumentList = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);
		
		
		menuItems.add(new GrandMenuItem(R.string.mnuPurchaseInvoices, R.drawable.ico_purchase, R.string.mnuPurchaseInvoicesComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuCustomerOrders, R.drawable.ico_customer_orders, R.string.mnuCustomerOrdersComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuSalesInvoices, R.drawable.ico_sales, R.string.mnuSalesInvoicesComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuPayIn, R.drawable.ico_pay_in, R.string.mnuPayInComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuPayOut, R.drawable.ico_pay_out, R.string.mnuPayOutComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuAllDocuments, R.drawable.ico_documents, R.string.mnuAllDocumentsComment, true));
		
		// Hiding only clears isVisible. GrandMenuAdapter then sets the row to GONE while the list
		// still counts it, so the later rows keep positions 1 to 5.
		if (TAPreferences.getApplicationType(this) == 1){
			// Hide purchase document
			menuItems.get(0).isVisible = false;
		}
		
		
		lstMainMenu = (ListView)findViewById(R.id.lstMainMenu);
		lstMainMenu.setAdapter(new GrandMenuAdapter(this, menuItems));
		this.setTitle(R.string.titleDocumentMenu);
		
	    try {
	    	lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	Bundle bundle = new Bundle();
					// Every row opens the list with contractor id 0, and only DocumentType varies.
					bundle.putInt("ContractorId", 0);

			    	// Positions 0 to 5 follow the order of menuItems. A position outside that
			    	// range would leave DocumentType unset.
			    	switch (position) {
					case 0:
						bundle.putInt(
							"DocumentType",
							2
						);
						break;
					case 1:
						bundle.putInt(
								"DocumentType", 
								4
						);
						break;
					case 2:
						bundle.putInt(
								"DocumentType", 
								1
						);
						break;
					case 3:
						bundle.putInt(
								"DocumentType", 
								8
						);
						break;
					case 4:
						bundle.putInt(
								"DocumentType", 
								16
						);
						break;
					case 5:
						bundle.putInt(
								"DocumentType", 
								0
						);
						break;						
			    	};
			    	
		    		// The view's context is this activity, and the extras carry the two values set
		    		// above.
		    		Intent newIntent = new Intent(view.getContext(), ListDocument.class);
		       		newIntent.putExtras(bundle); 
		       		startActivityForResult(newIntent, RequestDocumentList);
	            }
	    	});
	    } catch (Exception e) {
	    	Utils.msgBox(e.toString(), this);
	    };
	}

}
