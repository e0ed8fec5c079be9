package co.branetec.tradeaccounting.printer.driver.exceptions;

/**
 * The device has no Bluetooth adapter, or it is switched off.
 */
public class BlueToothIsNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public BlueToothIsNotAvailableException(String msg) {
		super(msg);
	}
}
