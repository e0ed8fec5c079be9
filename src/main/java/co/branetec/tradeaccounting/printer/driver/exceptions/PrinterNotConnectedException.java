package co.branetec.tradeaccounting.printer.driver.exceptions;

/**
 * Printing was asked for while no printer is connected.
 */
public class PrinterNotConnectedException extends Exception {

	private static final long serialVersionUID = 1L;

	public PrinterNotConnectedException(String msg) {
		super(msg);
	}
}
