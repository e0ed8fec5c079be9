package co.branetec.tradeaccounting.printer.driver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.printer.driver.exceptions.BlueToothIsNotAvailableException;
import co.branetec.tradeaccounting.printer.driver.exceptions.PrinterNotConnectedException;

import com.datecs.api.printer.Printer;

import java.io.IOException;
import java.util.UUID;

/**
 * Reaches the receipt printer over a Bluetooth serial port (RFCOMM) and prints through the
 * printer's SDK.
 */
public class BluetoothPrinterDriver extends AbstractPrinterDriver {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private Printer printer;

	public BluetoothPrinterDriver(Context context) {
		super(context);
	}

	@Override
	public boolean isPrinterConnected() {
		return printer != null;
	}

	@Override
	public void connect(String address) throws IOException, BlueToothIsNotAvailableException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
			throw new BlueToothIsNotAvailableException(context.getString(R.string.msgBluetoothNotAvailable));

		closePrinter();
		adapter.cancelDiscovery();
		socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
		socket.connect();
		printer = new Printer(socket.getInputStream(), socket.getOutputStream());
	}

	@Override
	public void print(String text) throws IOException, PrinterNotConnectedException {
		if (printer == null)
			throw new PrinterNotConnectedException(context.getString(R.string.printer_not_connected));

		printer.printTaggedText(text, "UTF-8");
		printer.feedPaper(110);
	}

	@Override
	public void closePrinter() {
		printer = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
