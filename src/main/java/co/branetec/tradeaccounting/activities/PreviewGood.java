/*
 * Hosts a two-tab view of one good: an info tab and a notes tab, each a separate activity started
 * with the same Id extra. The good is read from the database here only to show its name above the
 * tabs. Without a positive Id the activity finishes before any layout is filled.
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
import co.branetec.tradeaccounting.entities.Good;

public class PreviewGood extends TabActivity {

	Good item;
	TextView TabTitle;

	int Id = 0;

	DBAdapter dbAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme and orientation are set before super.onCreate so they apply to the window the
		// layout is inflated into.
		Utils.setTheme(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_activity);


		// The intent must carry extras, since getExtras() is used directly. The Id may be absent,
		// and it then defaults to 0.
		Id = getIntent().getExtras().getInt( "Id", 0 );

		if( Id > 0 ) {

			dbAdapter = new DBAdapter(this);
			// The adapter is opened only for this single lookup and closed right after; item keeps
			// the loaded Good.
			dbAdapter.open();

			item = dbAdapter.goodAdapter.getItem(Id);

			dbAdapter.close();
		}
		else {
			finish();
			return;
		}

		this.setTitle(R.string.titleGoodPreview);

		TabTitle = (TextView) findViewById(R.id.txtTabTitle);
		TabTitle.setText(item.Name);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		Bundle BParameters = new Bundle();
		BParameters.putInt("Id", Id);


		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, PreviewGoodInfo.class);
		intent.putExtras(BParameters);

		spec = tabHost.newTabSpec("good_info")
				.setIndicator(
						this.getString(R.string.txtInfo),
						res.getDrawable(R.drawable.ico_info_tab))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, PreviewGoodNotes.class);
		intent.putExtras(BParameters);

		spec = tabHost.newTabSpec("good_notes")
				.setIndicator(
						this.getString(R.string.txtNotes),
						res.getDrawable(R.drawable.ico_notes_tab))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 0 is the info tab, the first one added.
		tabHost.setCurrentTab(0);
	}
}
