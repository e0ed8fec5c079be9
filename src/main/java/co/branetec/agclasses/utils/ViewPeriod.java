/*
 * Holds the start and end dates used to list documents. They are worked out when the object is
 * built and again when the type or day count is set. calculate puts the end at the current moment
 * and moves the start back to a midnight chosen by the type. Setting the dates directly does not
 * recalculate, and a later type or count change overwrites them.
 */
package co.branetec.agclasses.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The period of documents shown, from the preferences PeriodType ("0" = the last
 * PeriodCustomValue days, "1" today, "2" this week, "3" this month) up to today.
 */
public class ViewPeriod implements Serializable {

	private static final long serialVersionUID = 1L;

	public Date startDate;
	public Date endDate;
	private int periodType = 0;
	private int periodCustomValue = 90;

	public ViewPeriod(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both preferences are stored as text, so a value that is not a whole number makes
		// parseInt throw.
		periodType = Integer.parseInt(prefs.getString("PeriodType", "0"));
		periodCustomValue = Integer.parseInt(prefs.getString("PeriodCustomValue", "90"));
		calculate();
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setPeriodType(int periodType) {
		this.periodType = periodType;
		calculate();
	}

	public void setPeriodCustomValue(int days) {
		this.periodCustomValue = days;
		calculate();
	}

	private void calculate() {
		Calendar cal = Calendar.getInstance();
		// The end is read before the time fields are cleared, so it keeps the current time while
		// the start falls on a midnight.
		endDate = cal.getTime();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		switch (periodType) {
		case 1:
			break;
		case 2:
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			break;
		case 3:
			cal.set(Calendar.DAY_OF_MONTH, 1);
			break;
		default:
			// Type 0 and any unknown type count days back: with 90, the start is midnight 90 days
			// before today.
			cal.add(Calendar.DAY_OF_MONTH, -periodCustomValue);
		}
		startDate = cal.getTime();
	}
}
