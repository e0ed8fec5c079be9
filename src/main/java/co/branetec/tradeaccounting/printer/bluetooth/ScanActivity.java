package co.branetec.tradeaccounting.printer.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;

import java.util.ArrayList;

/**
 * Lists the Bluetooth printers paired with the device and returns the chosen one as
 * "connection_string" (bth://address) and "name".
 */
public class ScanActivity extends ListActivity {
	private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this, true);
		super.onCreate(savedInstanceState);
		setTitle(R.string.titleSelectPrinter);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null)
			devices.addAll(adapter.getBondedDevices());

		ArrayList<String> rows = new ArrayList<String>();
		for (BluetoothDevice device : devices)
			rows.add(device.getName() + "\n" + device.getAddress());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BluetoothDevice device = devices.get(position);
		Intent result = new Intent();
		result.putExtra("connection_string", "bth://" + device.getAddress());
		result.putExtra("name", device.getName());
		setResult(RESULT_OK, result);
		finish();
	}
}
