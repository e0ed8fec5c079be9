/*
 * The period arrives in the starting intent and fills both pickers in onCreate. It is changed only
 * when OK is pressed, with the picked days rebuilt in the device time zone at fixed times of day.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits the start and end dates of the view period passed under "VIEW_PERIOD". OK returns
 * RESULT_OK with the changed period under the same key; the period then covers whole days.
 */
public class ViewPeriodActivity extends Activity {

	ViewPeriod viewPeriod;
	DatePicker dpStartDate, dpEndDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the layout inflated by setContentView
		// takes the light style.
		Utils.setTheme(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_period);
		setTitle(R.string.mnuItemViewPeriod);

		// A starting intent without extras or without this key fails here, so callers must supply
		// the period.
		viewPeriod = (ViewPeriod) getIntent().getExtras().get("VIEW_PERIOD");
		dpStartDate = (DatePicker) findViewById(R.id.dpStartDate);
		dpEndDate = (DatePicker) findViewById(R.id.dpEndDate);
		setPickerDate(dpStartDate, viewPeriod.getStartDate());
		setPickerDate(dpEndDate, viewPeriod.getEndDate());

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				viewPeriod.setStartDate(getPickerDate(dpStartDate, 0, 0, 0));
				// The end takes the last second of its day, so documents dated any time that day
				// fall inside the period.
				viewPeriod.setEndDate(getPickerDate(dpEndDate, 23, 59, 59));
				Intent intent = new Intent();
				intent.putExtra("VIEW_PERIOD", viewPeriod);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private static void setPickerDate(DatePicker picker, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DatePicker months count from zero like Calendar.MONTH, so no adjustment is needed.
		picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	private static Date getPickerDate(DatePicker picker, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), hour, minute, second);
		// cal.set keeps the milliseconds of the current moment, which would otherwise put the
		// start up to 999 ms after midnight.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
