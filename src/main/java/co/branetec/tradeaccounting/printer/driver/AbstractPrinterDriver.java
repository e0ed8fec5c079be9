package co.branetec.tradeaccounting.printer.driver;

import android.content.Context;

import co.branetec.tradeaccounting.printer.driver.exceptions.BlueToothIsNotAvailableException;
import co.branetec.tradeaccounting.printer.driver.exceptions.PrinterNotConnectedException;

import java.io.IOException;

/**
 * A connection to a receipt printer that prints the tagged text of the document exports.
 */
public abstract class AbstractPrinterDriver {
	protected Context context;

	public AbstractPrinterDriver(Context context) {
		this.context = context;
	}

	public abstract boolean isPrinterConnected();

	public abstract void connect(String address)
			throws IOException, BlueToothIsNotAvailableException, PrinterNotConnectedException, InterruptedException;

	public abstract void print(String text) throws IOException, PrinterNotConnectedException;

	public abstract void closePrinter();
}
