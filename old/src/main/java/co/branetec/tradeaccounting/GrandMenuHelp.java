/*
 * Shows a help and feedback menu of four rows, each of which opens an external page through an
 * ACTION_VIEW intent. The click switch maps row positions to targets in the order the items are
 * added: the store page, two addresses read from string resources, and one fixed address. Only the
 * store launch catches a missing handler and shows its message. Errors raised while registering
 * the listener are shown in a dialog.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.tradeaccounting.utils.Utils;

import java.util.ArrayList;

public class GrandMenuHelp extends Activity {
	
	private ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();
	private static ListView lstMainMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);
		
		
		// Positions 0 to 3 in the click switch follow this order.
		menuItems.add(new GrandMenuItem(R.string.mnuSendFeedback, R.drawable.feedback, R.string.mnuSendFeedbackComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuAndriyCoSite, R.drawable.andriy_co, R.string.mnuAndriyCoSiteComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuHelp, R.drawable.help, R.string.mnuHelpComment, true));
		menuItems.add(new GrandMenuItem(R.string.mnuHowReceipt, R.drawable.help, R.string.mnuHowReceiptComment, true));
		
		lstMainMenu = (ListView)findViewById(R.id.lstMainMenu);
		lstMainMenu.setAdapter(new GrandMenuAdapter(this, menuItems));
		this.setTitle(R.string.mnuHelpAndFeedback);
		
		// This try only covers registering the listener. Exceptions from the click handler do not
		// reach it.
		try {
			lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			switch (position) {
	    			// Send Feedback
					case 0:
						// Opens this app's store page through the market scheme. startActivity
						// throws if no installed app handles that scheme; the error is shown.
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				              .setData(Uri.parse("market://details?id=co.branetec.tradeaccounting"));
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							Utils.msgBox(e.getMessage(), GrandMenuHelp.this);
						}
						break;
					// Developer site
					case 1:
						// The address is read from a string resource at click time.
						String url = getString(R.string.urlAndriyCo);
				        Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(Uri.parse(url));
				        startActivity(i);
						break;
					// Help Site
					case 2:
						// url and i are declared in case 1 and stay in scope here, and both are
						// reassigned before use.
						url = "http://help.example";
				        i = new Intent(Intent.ACTION_VIEW);
				        i.setData(Uri.parse(url));
				        startActivity(i);
						break;	
					// How-to-receipt page
					case 3:
						// As in case 1, the address comes from a string resource.
						url = getString(R.string.urlHowToReceipt);
				        i = new Intent(Intent.ACTION_VIEW);
				        i.setData(Uri.parse(url));
				        startActivity(i);
						break;	
					}
				}
			});
	    } catch (Exception e) {
	    	// The dialog title names the call that failed, and the message is the exception text.
	    	AlertDialog.Builder  adb = new AlertDialog.Builder(this);
	    	adb.setTitle("setOnItemClickListener");
	    	adb.setMessage(e.toString());
	    	adb.setPositiveButton("Ok", null);
            adb.show();
	    }

	}

}
