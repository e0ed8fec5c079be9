/*
 * Shows a data-exchange menu with four actions and a spinner that picks one of two service
 * addresses built from the stored host settings. The spinner listener stores the chosen position
 * in selectedURLindex, and the import and export rows pass strURLs at that index to a new
 * TCUExchanger. The delete row asks for confirmation through dialogClickListener, which empties
 * the database and then reports it. Row positions in the click switch must follow the order in
 * which onCreate adds the items.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import co.branetec.tradeaccounting.adapters.DBAdapter;
import co.branetec.tradeaccounting.export.TCUExchanger;
import co.branetec.tradeaccounting.utils.TAPreferences;
import co.branetec.tradeaccounting.utils.Utils;

import java.util.ArrayList;

public class GrandMenuDataExchanger extends Activity {

	private ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();
	ListView lstMainMenu;
	Spinner spnHostingURL;
	/**
	 * Backs the spinner: entry 0 is the primary host address and entry 1 the secondary one, so
	 * spinner positions map directly onto this list.
	 */
	ArrayList<String> strURLs;
	/**
	 * Starts at 0, so the primary address is used until the user picks another entry.
	 */
	int selectedURLindex = 0;

	/**
	 * Rebuilds the address list from the two stored IP and port pairs and hands it to the spinner,
	 * so spnHostingURL must already be found before this runs.
	 */
	protected void loadURLs(){
		strURLs = new ArrayList<String>();
	    strURLs.add(TCUExchanger.getServiceUri(
	    		TAPreferences.getHostingIP(this),
	    		TAPreferences.getHostingPort(this)
	    ));
	    strURLs.add(TCUExchanger.getServiceUri(
	    		TAPreferences.getHostingIP2(this), 
	    		TAPreferences.getHostingPort2(this)
	    ));
	    ArrayAdapter<String> uRLArrayAdapter = new ArrayAdapter<String>(this, 
	    		android.R.layout.simple_spinner_item, strURLs);
	    uRLArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spnHostingURL.setAdapter(uRLArrayAdapter);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_exchange);
		
		// The order of these four rows fixes positions 0 to 3 in the click switch below.
		menuItems.add(new GrandMenuItem(R.string.btnDataDeleteCaption, R.drawable.data_delete, R.string.btnDataDeleteComment, true));
		menuItems.add(new GrandMenuItem(R.string.btnDataImportCaption, R.drawable.data_import, R.string.btnDataImportComment, true));
		menuItems.add(new GrandMenuItem(R.string.btnDataExportCaption, R.drawable.data_export, R.string.btnDataExportComment, true));
		menuItems.add(new GrandMenuItem(R.string.btnDataExportAllCaption, R.drawable.data_export, R.string.btnDataExportAllComment, true));
		
		spnHostingURL = (Spinner)findViewById(R.id.spnHostingURL);
	    // Runs only after the spinner lookup above, because loadURLs sets the spinner's adapter.
	    loadURLs();
	    
	    spnHostingURL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				selectedURLindex = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				// Empty body
			}
		});
	    
		
		lstMainMenu = (ListView)findViewById(R.id.lstMainMenu);
		lstMainMenu.setAdapter(new GrandMenuAdapter(this, menuItems));
		
	    try {
	    	lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			switch (position) {
		    		case 0:
		        		// first item Delete
		        		try {
		        			// Both buttons share dialogClickListener, which acts only on the
		        			// positive button, so No just closes the dialog.
		        			new AlertDialog.Builder(GrandMenuDataExchanger.this)
		        				.setMessage(R.string.msgDeleteAllData)
		        				.setPositiveButton(R.string.txtYes, dialogClickListener)
		        				.setNegativeButton(R.string.txtNo, dialogClickListener)
		        				.show();
		        		} catch (Exception e) {
		        			// Log error
		        			Log.w("Button1.setOnClickListener", e.toString());
		        		}
		        	break;
		        	case 1:
	        			try {
	        				// Each click makes a new exchanger with the address currently chosen
	        				// in the spinner.
	        				TCUExchanger tcuExchanger = new TCUExchanger(
	        					GrandMenuDataExchanger.this, 
	        					strURLs.get(selectedURLindex)
	        				);
	        				tcuExchanger.makeTCUImport();
		        		} catch (Exception e) {
		        			// Log issue
		        			Log.w("Data Terminal Error", e.toString());
		        		}
		        	break;
		        	case 2:
	        			TCUExchanger tcuExchanger = new TCUExchanger(
	        					GrandMenuDataExchanger.this, 
	        					strURLs.get(selectedURLindex)
	        				);
	        			// The Export row passes true and the Export All row below passes false.
	        			tcuExchanger.makeTCUExport(true);
		        	break;
		        	case 3:
	        			TCUExchanger tcuExchangerOld = new TCUExchanger(
	        					GrandMenuDataExchanger.this, 
	        					strURLs.get(selectedURLindex)
	        				);
	        			tcuExchangerOld.makeTCUExport(false);
		        	break;
	    		};
	        }});
	    } catch (Exception e) {
			Log.w("Data Terminal Error", e.toString());
		};
	    
	};
	
	/**
	 * Created with the activity instance, so it exists before any delete dialog can use it.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	// The database is opened, cleared and closed in that order before the confirmation
	        	// message appears.
	        	DBAdapter dbAdapter = new DBAdapter(GrandMenuDataExchanger.this);
				dbAdapter.open();
				dbAdapter.ClearDataBase();
				dbAdapter.close();
				
				AlertDialog.Builder  adb = new AlertDialog.Builder(GrandMenuDataExchanger.this );
				adb.setTitle(R.string.app_name);
				adb.setMessage(R.string.msgBaseCleared);
				// The OK button has no listener and only dismisses the notice.
				adb.setPositiveButton("Ok",null);
	            adb.show();
	            
	            break;

	        default:
	        	break;
	        }
	    }
	};

}
