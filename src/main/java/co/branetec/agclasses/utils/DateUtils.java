package co.branetec.agclasses.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates are stored as text in the form SQLite's Datetime() reads, "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

	private static final String STORAGE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat(STORAGE_FORMAT, Locale.US);
	}

	public static String getDateToString(Date date) {
		if (date == null)
			return "";
		return getDateFormat().format(date);
	}

	/**
	 * The same day at midnight: 2024-03-05 14:20:00 gives "2024-03-05 00:00:00".
	 */
	public static String getDateToStringNullTime(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(date);
	}

	/**
	 * Empty or unreadable text gives null. A date without a time part is read as midnight.
	 */
	public static Date getDateFromString(String text) {
		if (text == null || text.trim().length() == 0)
			return null;
		String s = text.trim().replace('T', ' ');
		try {
			return getDateFormat().parse(s);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s);
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	public static String getTimeToString(Date date) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
	}

	public static Date dateForward(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * The current UTC wall-clock time, as a Date whose local fields show it.
	 */
	public static Date GetUTCtime() {
		SimpleDateFormat utc = getDateFormat();
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return getDateFromString(utc.format(new Date()));
	}

	public static String getLongDateStr(Context context, Date date) {
		if (date == null)
			return "";
		return android.text.format.DateFormat.getLongDateFormat(context).format(date);
	}

	public static String getShortDateStr(Context context, Date date) {
		if (date == null)
			return "";
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}
}
