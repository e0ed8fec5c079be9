package co.branetec.tradeaccounting.printer.driver;

import android.content.Context;

/**
 * Creates the driver of the printers the program supports. The driver outlives the screen that
 * asks for it, so it keeps the application context.
 */
public class PrinterDriverFactory {
	public static AbstractPrinterDriver create(Context context) {
		return new BluetoothPrinterDriver(context.getApplicationContext());
	}
}
