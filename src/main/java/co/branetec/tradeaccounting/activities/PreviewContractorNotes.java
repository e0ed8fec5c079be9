/*
 * Notes tab of the contractor preview: it applies the theme, locks portrait orientation and shows
 * the notes layout, without reading the Id it is passed.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;

public class PreviewContractorNotes extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_contractor_notes);
		
	}
}
