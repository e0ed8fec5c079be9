/*
 * Tabbed preview of one contractor chosen by the "Id" extra: it loads the contractor to show its
 * name above the tabs, then hosts two tab activities, info and notes, each passed the same Id. An
 * Id of 0 or less finishes the screen before any view is built.
 */
package co.branetec.tradeaccounting.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;

public class PreviewContractor extends TabActivity {
	
	TextView TabTitle;
	Contractor MyContractor;
	int Id;
	
	DBAdapter dbAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme and portrait orientation are set before super.onCreate so they apply when the
		// window is created.
		Utils.setTheme(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Id = 0;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_activity);
		
		// Get data from the parent activity
		Bundle bundle = this.getIntent().getExtras();
		
		// initialize variables
		Id = bundle.getInt("Id", 0);
		
		// load the contractor from the database
		if (Id > 0) {
			// Opened for this single read and closed right after it.
			dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			MyContractor = dbAdapter.contractorAdapter.getItem(Id);
			dbAdapter.close();
		} else {
			finish();
			return;
		}
		
		setTitle(R.string.titleContractorPreview);
		
		TabTitle = (TextView) findViewById(R.id.txtTabTitle);
		TabTitle.setText(MyContractor.Name);

	      Resources res = getResources(); // Resource object to get Drawables
	      TabHost tabHost = getTabHost();

		// One bundle with the Id is shared by both tab intents, so both tabs receive the same
		// contractor.
		Bundle saveBundle = new Bundle();
		saveBundle.putInt("Id", Id);
	      
	      Intent infoIntent = new Intent().setClass(this, PreviewContractorInfo.class);
	      infoIntent.putExtras(saveBundle);
	      tabHost.addTab(tabHost.newTabSpec("contractor_info")
	                  .setIndicator(getString(R.string.txtInfo), res.getDrawable(R.drawable.ico_info_tab))
	                  .setContent(infoIntent));

	      Intent notesIntent = new Intent().setClass(this, PreviewContractorNotes.class);
	      notesIntent.putExtras(saveBundle);
	      tabHost.addTab(tabHost.newTabSpec("contractor_notes")
	                  .setIndicator(getString(R.string.txtNotes), res.getDrawable(R.drawable.ico_notes_tab))
	                  .setContent(notesIntent));

	      // Opens on the info tab.
	      tabHost.setCurrentTab(0);
	}
}
