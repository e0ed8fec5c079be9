/*
 * Shows five labelled sale prices, passed as the string extras Price1 to Price5, and returns the
 * tapped price unchanged under SelectedPrice with RESULT_OK. Each row reads as the label resource,
 * two spaces, then the price string, and the row position picks which price is returned.
 */
package co.branetec.tradeaccounting.activities.others;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;

public class SelectorSalePrices extends ListActivity {
	String strPrice1;
	String strPrice2;
	String strPrice3;
	String strPrice4;
	String strPrice5;
	
	/**
	 * Static, so it is shared by every instance and fully rewritten on each onCreate before being
	 * handed to the adapter.
	 */
	static final String[] strSalePrices = new String[5];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this, true);
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// getString yields null for a missing key, and string concatenation then shows the text
		// "null" in that row.
		strPrice1 = extras.getString("Price1");
		strPrice2 = extras.getString("Price2");
		strPrice3 = extras.getString("Price3");
		strPrice4 = extras.getString("Price4");
		strPrice5 = extras.getString("Price5");
		   
	    strSalePrices[0] = getString(R.string.txtPrice1) + "  "+strPrice1;
	    strSalePrices[1] = getString(R.string.txtPrice2) + "  "+strPrice2;
	    strSalePrices[2] = getString(R.string.txtPrice3) + "  "+strPrice3;
	    strSalePrices[3] = getString(R.string.txtPrice4) + "  "+strPrice4;
	    strSalePrices[4] = getString(R.string.txtPrice5) + "  "+strPrice5;
	   
	    this.setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strSalePrices));

	    getListView().setTextFilterEnabled(true);
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	    	Intent dataIntent = new Intent(getBaseContext(), SelectorSalePrices.class);
	        
	        Bundle bundle = new Bundle();
	        
	        // Positions 0 to 4 map to Price1 to Price5 in the same order as the rows were built.
	        if(pos == 0) bundle.putString("SelectedPrice", strPrice1);
	        if(pos == 1) bundle.putString("SelectedPrice", strPrice2);
	        if(pos == 2) bundle.putString("SelectedPrice", strPrice3);
	        if(pos == 3) bundle.putString("SelectedPrice", strPrice4);
	        if(pos == 4) bundle.putString("SelectedPrice", strPrice5);
	        
	        dataIntent.putExtras(bundle);
	        setResult(RESULT_OK, dataIntent);
	        finish();
	    }});  
	   
	}
}
