package co.branetec.tradeaccounting.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.Preferences;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;

import java.util.Date;

/**
 * The application's settings, kept in the default SharedPreferences under the keys the
 * preferences screen uses. Edit-text and list settings are stored as strings.
 */
public class TAPreferences {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static int getInt(Context context, String key, String defValue) {
		try {
			return Integer.parseInt(prefs(context).getString(key, defValue).trim());
		} catch (NumberFormatException e) {
			return Integer.parseInt(defValue);
		}
	}

	private static Date getDate(Context context, String key) {
		Date date = DateUtils.getDateFromString(prefs(context).getString(key, "1980-01-01 00:00:00"));
		return date != null ? date : DateUtils.getDateFromString("1980-01-01 00:00:00");
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Opens the preferences screen; the caller reloads on request code 7.
	 */
	public static void openPreferencesByPassword(Activity activity) {
		activity.startActivityForResult(new Intent(activity, Preferences.class), GrandMenuItem.requestPreferences);
	}

	// application type: "Trade Accounting" = 0, "TCU Mobile" = 1, "Restaurant Menu" = 2

	public static int getApplicationType(Context context) {
		String type = prefs(context).getString("ApplicationType", "Trade Accounting");
		if (type.equalsIgnoreCase("TCU Mobile"))
			return TAConstants.ApplicationType.TCUMobile;
		if (type.equalsIgnoreCase("Restaurant Menu"))
			return TAConstants.ApplicationType.RestaurantMenu;
		return TAConstants.ApplicationType.TradeAccounting;
	}

	public static String getApplicationName(Context context) {
		return prefs(context).getString("ApplicationType", "Trade Accounting");
	}

	// licence and evaluation

	/**
	 * The first read stores today as the start of the evaluation period.
	 */
	public static Date getDateOfStartEvaluation(Context context) {
		String stored = prefs(context).getString("DateOfStartEvaluation", "");
		Date date = DateUtils.getDateFromString(stored);
		if (date == null) {
			stored = DateUtils.getDateToString(new Date());
			putString(context, "DateOfStartEvaluation", stored);
			date = DateUtils.getDateFromString(stored);
		}
		return date;
	}

	public static String getAnswerKey(Context context) {
		return prefs(context).getString("AnswerKey", "");
	}

	public static void setAnswerKey(Context context, String value) {
		putString(context, "AnswerKey", value);
	}

	public static String getLicenseOwner(Context context) {
		return prefs(context).getString("LicenseOwner", "");
	}

	public static void setLicenseOwner(Context context, String value) {
		putString(context, "LicenseOwner", value);
	}

	// documents

	private static String getStartNumberKey(int documentType) {
		switch (documentType) {
		case TAConstants.DocumentType.SalesInvoice:
			return "SalesInvoiceStartNumber";
		case TAConstants.DocumentType.PurchaseInvoice:
			return "PurchaseInvoiceStartNumber";
		case TAConstants.DocumentType.CustomerOrder:
			return "CustomerOrderStartNumber";
		case TAConstants.DocumentType.PayInSlip:
			return "PayInSlipStartNumber";
		case TAConstants.DocumentType.PayOutOrder:
			return "PayoutOrderStartNumber";
		default:
			return "PurchaseOrderStartNumber";
		}
	}

	/**
	 * The number a new document of this type gets.
	 */
	public static String getNewDocNumber(Context context, int documentType) {
		return prefs(context).getString(getStartNumberKey(documentType), "1");
	}

	/**
	 * After a new document is stored with a numeric number, the next one gets the number after it.
	 */
	public static void setNewDocNumber(Context context, int documentType, String documentNumber) {
		try {
			long next = Long.parseLong(documentNumber.trim()) + 1;
			putString(context, getStartNumberKey(documentType), Long.toString(next));
		} catch (NumberFormatException e) {
			// a number with other characters leaves the next number as it is
		}
	}

	/**
	 * Stored as a percentage ("18" or "18%"), returned as a fraction.
	 */
	public static double getTaxRate(Context context) {
		try {
			return Utils.parsePercent(prefs(context).getString("TaxRate", "0"));
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	public static boolean getDocumentUploadImmediately(Context context) {
		return prefs(context).getBoolean("DocumentUploadImmediately", false);
	}

	// company details for printed documents

	public static String getCompanyName(Context context) {
		return prefs(context).getString("CompanyName", "");
	}

	public static String getCompanyAddress(Context context) {
		return prefs(context).getString("CompanyAddress", "");
	}

	public static String getCityStateZip(Context context) {
		return prefs(context).getString("CityStateZip", "");
	}

	public static String getCompanyPhone(Context context) {
		return prefs(context).getString("CompanyPhone", "");
	}

	// screens

	public static boolean getUseNumericKeyboard(Context context) {
		return prefs(context).getBoolean("UseNumericKeyboard", true);
	}

	public static int getGoodsSelectionBehavior(Context context) {
		return getInt(context, "GoodsSelectionBehavior", "0");
	}

	public static int getMostImportantGoodsColor(Context context) {
		return prefs(context).getInt("MostImportantGoodsColor", 0xFFFFD54F);
	}

	public static int getSelectedMenuId(Context context) {
		return prefs(context).getInt("SelectedMenuId", 0);
	}

	public static void setSelectedMenuId(Context context, int id) {
		prefs(context).edit().putInt("SelectedMenuId", id).commit();
	}

	public static int getSetectedRestaurantTableId(Context context) {
		return prefs(context).getInt("SelectedRestaurantTableId", 0);
	}

	public static void setSetectedRestaurantTableId(Context context, int id) {
		prefs(context).edit().putInt("SelectedRestaurantTableId", id).commit();
	}

	// exchange with the accounting server

	public static int getAgentId(Context context) {
		return getInt(context, "AgentId", "0");
	}

	public static int getDefaultCustomerId(Context context) {
		return getInt(context, "DefaultCustomerId", "0");
	}

	public static String getHostingIP(Context context) {
		return prefs(context).getString("HostingIP", "localhost");
	}

	public static String getHostingPort(Context context) {
		return prefs(context).getString("HostingPort", "80");
	}

	public static String getHostingIP2(Context context) {
		return prefs(context).getString("HostingIP2", "localhost");
	}

	public static String getHostingPort2(Context context) {
		return prefs(context).getString("HostingPort2", "80");
	}

	/**
	 * The barcode-description service's address, without the method.
	 */
	public static String getBarcodeServiceAddress(Context context) {
		return prefs(context).getString("BarcodeServiceAddress", "http://service.example/BarcodeService.asmx");
	}

	public static Date getDateOfLastSynchroGoods(Context context) {
		return getDate(context, "DateOfLastSynchroGoods");
	}

	public static void setDateOfLastSynchroGoods(Context context, Date date) {
		putString(context, "DateOfLastSynchroGoods", DateUtils.getDateToString(date));
	}

	public static Date getDateOfLastSynchroContractors(Context context) {
		return getDate(context, "DateOfLastSynchroContractors");
	}

	public static void setDateOfLastSynchroContractors(Context context, Date date) {
		putString(context, "DateOfLastSynchroContractors", DateUtils.getDateToString(date));
	}

	public static boolean getDownloadOnlyExistsGoods(Context context) {
		return prefs(context).getBoolean("DownloadOnlyExistsGoods", false);
	}

	public static boolean getAllowContractorEdit(Context context) {
		return prefs(context).getBoolean("AllowContractorEdit", true);
	}

	public static boolean getSettlementsByAgent(Context context) {
		return prefs(context).getBoolean("SettlementsByAgent", false);
	}

	public static boolean getLoadPurchasePrices(Context context) {
		return prefs(context).getBoolean("LoadPurchasePrices", false);
	}

	public static boolean getLoadDocumentBody(Context context) {
		return prefs(context).getBoolean("LoadDocumentBody", false);
	}

	public static boolean getAllowGPSTracking(Context context) {
		return prefs(context).getBoolean("AllowGPSTracking", false);
	}

	// printer

	public static String getSetectedPrinterConnectionString(Context context) {
		return prefs(context).getString("PrinterSelection", "");
	}

	public static String getSetectedPrinterModel(Context context) {
		return prefs(context).getString("PrinterModel", "");
	}

	public static void setSelectedPrinterModel(Context context, String model) {
		putString(context, "PrinterModel", model);
	}

	// online backup account

	public static String getBackupLogin(Context context) {
		return prefs(context).getString("BackupLogin", "");
	}

	public static String getBackupPassword(Context context) {
		return prefs(context).getString("BackupPassword", "");
	}

	public static String getBackupFolder(Context context) {
		return prefs(context).getString("BackupFolder", "");
	}
}
