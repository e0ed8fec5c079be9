/*
 * Lists five sale prices received as the extras "Price1" to "Price5", each shown after its label,
 * and when one is tapped returns its raw value as "SelectedPrice" with RESULT_OK and closes.
 */
package co.branetec.tradeaccounting.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;

public class SelectorSalePrices extends ListActivity {

	/**
	 * Raw values kept apart from the labelled list entries, so the result carries only the price.
	 */
	String strPrice1, strPrice2, strPrice3, strPrice4, strPrice5;

	/**
	 * Static, so every instance shares one array; each onCreate overwrites all five entries before
	 * the adapter shows them.
	 */
	static final String[] strSalePrices = new String[5];

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		
		// Applied before super.onCreate so the theme takes effect for the window.
		Utils.setTheme(this, true);
		
		super.onCreate(savedInstanceState);
				
		Bundle bundle = this.getIntent().getExtras();
		strPrice1 = bundle.getString("Price1");
		strPrice2 = bundle.getString("Price2");
		strPrice3 = bundle.getString("Price3");
		strPrice4 = bundle.getString("Price4");
		strPrice5 = bundle.getString("Price5");
		// Label, two spaces, then the value; a missing extra is shown as "null".
		strSalePrices[0] = getString(R.string.txtPrice1) + "  " + strPrice1; 
		strSalePrices[1] = getString(R.string.txtPrice2) + "  " + strPrice2; 
		strSalePrices[2] = getString(R.string.txtPrice3) + "  " + strPrice3;
		strSalePrices[3] = getString(R.string.txtPrice4) + "  " + strPrice4; 
		strSalePrices[4] = getString(R.string.txtPrice5) + "  " + strPrice5;

        // Use an existing ListAdapter that will map an array
        // of strings to TextViews
        setListAdapter(new ArrayAdapter<String>
            (this, android.R.layout.simple_list_item_1, strSalePrices));
        getListView().setTextFilterEnabled(true);
       
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        		long id) {
        		
        		Bundle bundle = new Bundle();
    
        		// List position 0 to 4 maps to Price1 to Price5; with exactly five rows no other
        		// position occurs.
        		if (position == 0) {bundle.putString("SelectedPrice", strPrice1);};
        		if (position == 1) {bundle.putString("SelectedPrice", strPrice2);};
        		if (position == 2) {bundle.putString("SelectedPrice", strPrice3);};
        		if (position == 3) {bundle.putString("SelectedPrice", strPrice4);};
        		if (position == 4) {bundle.putString("SelectedPrice", strPrice5);};

        		// The intent only carries the result back to the caller; its target class is never
        		// started.
        		Intent intent = new Intent(getBaseContext(), SelectorSalePrices.class);
        		intent.putExtras(bundle);
        		setResult(RESULT_OK, intent);
        		finish();
                	
        	}
        });
		
	}	
	
}
