/*
 * Shows a good's notes tab as a fixed portrait layout with the app theme; it reads no extras and
 * loads no data.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;

public class PreviewGoodNotes extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_good_notes);
	}
}
