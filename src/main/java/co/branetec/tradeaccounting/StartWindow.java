/*
 * Splash screen that shows the application name and a year range, opens the database once, starts
 * the GPS tracking service when preferences allow it, and after one second opens the main menu.
 * The menu is started for a result, and any return from it finishes the splash, so leaving the
 * menu also closes the splash.
 */
package co.branetec.tradeaccounting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import co.branetec.tradeaccounting.data.DataListGoods;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.export.GpsTracker;
import co.branetec.tradeaccounting.main_menu.GrandMenuMain;
import co.branetec.tradeaccounting.main_menu.MainMenuSplitActivity;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.Calendar;

public class StartWindow extends AppCompatActivity {
	TextView txtApplicationName;
	TextView txtYearsPeriod;

	/* start initialise the application */
	private Handler mHandler = new Handler();
	/**
	 * Chooses the split-pane menu when the screen_type resource is not "phone" and the device runs
	 * Honeycomb or later; otherwise the single-pane GrandMenuMain.
	 */
	private Runnable mOpenMainMenuTask = new Runnable() {
		@Override
		public void run() {
			if (!getString(R.string.screen_type).equalsIgnoreCase("phone") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Intent intent = new Intent(StartWindow.this, MainMenuSplitActivity.class);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(StartWindow.this, GrandMenuMain.class);
				startActivityForResult(intent, 0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w("onCreate ", "start");
		// Must run before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_window);

		txtApplicationName = (TextView) findViewById(R.id.txtApplicationName);
		txtApplicationName.setText(TAPreferences.getApplicationName(this));
		txtYearsPeriod = (TextView) findViewById(R.id.txtYearsPeriod);
		// Date.getYear returns the year minus 1900, so adding 1900 gives the four-digit current
		// year that ends the range.
		String sYearsPeriod = "2006 - " + (Calendar.getInstance().getTime().getYear() + 1900);
		txtYearsPeriod.setText(sYearsPeriod);

		// Opened and closed at once, so the work of DBAdapter.open happens during the splash and
		// nothing is left open.
		DBAdapter dbTmp = new DBAdapter(this);
		dbTmp.open();
		dbTmp.close();

		Log.w("getAllowGPSTracking ", "From Start Window");
		/* start app gps tracking */
		if (TAPreferences.getAllowGPSTracking(this)) {
			Intent startGPSTracking = new Intent(this, GpsTracker.class);
			Bundle bundleGPSTracking = new Bundle();
			// The tracking service receives the agent id taken from preferences.
			bundleGPSTracking.putInt("AgentId", TAPreferences.getAgentId(this));
			startGPSTracking.putExtras(bundleGPSTracking);
			startService(startGPSTracking);
		}

		// One-second delay before the menu opens; the callback is removed in onDestroy.
		mHandler.postDelayed(mOpenMainMenuTask,1000);
		/* end initialise the application */
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever request or result code comes back, the splash closes.
		finish();
	}

	@Override
	protected void onStop() {
		// DataListGoods async tasks are reset both when the splash stops and when it is destroyed.
		DataListGoods.resetAsyncTasks();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A splash left before its second is up opens no menu.
		mHandler.removeCallbacks(mOpenMainMenuTask);
		DataListGoods.resetAsyncTasks();
		super.onDestroy();
	}
}
