package co.branetec.tradeaccounting.reports;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the money-by-date chart that SalesComparisonChart builds and closes itself.
 */
public class MoneyByDateChartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new SalesComparisonChart().execute(this));
		finish();
	}
}
