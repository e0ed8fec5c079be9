/*
 * Application-wide holder for the documents being edited (customer order, sales and purchase
 * invoices), a flag telling document lists to reload, and the viewing period, kept in memory for
 * as long as the process lives. Screens set and read these through the getters and setters;
 * nothing here is persisted. The printer driver is static and is closed in onTerminate when one
 * has been assigned.
 */
package co.branetec.tradeaccounting;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.printer.driver.AbstractPrinterDriver;

public class TradeAccountingApplication extends MultiDexApplication {
	private CustomerOrder customerOrder;
	private SalesInvoice salesInvoice;
	private PurchaseInvoice purchaseInvoice;
	/**
	 * Static, so it is reachable without the Application instance; it can be null, which
	 * onTerminate checks.
	 */
	public static AbstractPrinterDriver printerDriver;
	private ViewPeriod viewPeriod;

	/**
	 * Starts false and changes only through its setter.
	 */
	private boolean isNeedToReloadDocumentList = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public SalesInvoice getSalesInvoice() {
		return salesInvoice;
	}

	public void setSalesInvoice(SalesInvoice salesInvoice) {
		this.salesInvoice = salesInvoice;
	}

	/**
	 * Logs at warning level whether the stored order is null on each read; the setter logs the
	 * same on each write.
	 */
	public CustomerOrder getCustomerOrder() {
		if (customerOrder == null) {
			Log.w("TradeAccountingApplication", "Customer Order GET null");
		} else {
			Log.w("TradeAccountingApplication", "Customer Order GET value");
		}

		return customerOrder;
	}

	public void setCustomerOrder(CustomerOrder customerOrder) {
		this.customerOrder = customerOrder;

		if (customerOrder == null) {
			Log.w("TradeAccountingApplication", "Customer Order SET to null");
		} else {
			Log.w("TradeAccountingApplication", "Customer Order SET value");
		}
	}

	public PurchaseInvoice getPurchaseInvoice() {
		return purchaseInvoice;
	}

	public void setPurchaseInvoice(PurchaseInvoice purchaseInvoice) {
		this.purchaseInvoice = purchaseInvoice;
	}

	public void setNeedToReloadDocumentList(boolean isNeedToReloadDocumentList) {
		this.isNeedToReloadDocumentList = isNeedToReloadDocumentList;
	}

	public boolean getNeedToReloadDocumentList() {
		return isNeedToReloadDocumentList;
	}

	/**
	 * Created lazily from the application context on first use, and again after
	 * setViewPeriod(null).
	 */
	public ViewPeriod getViewPeriod() {
		if (viewPeriod == null)
			viewPeriod = new ViewPeriod(getApplicationContext());

		return viewPeriod;
	}

	public void setViewPeriod(ViewPeriod viewPeriod) {
		this.viewPeriod = viewPeriod;
	}

	@Override
	public void onTerminate() {
		// Closed only when a driver was assigned.
		if (printerDriver != null)
			printerDriver.closePrinter();

		super.onTerminate();
	}


}
