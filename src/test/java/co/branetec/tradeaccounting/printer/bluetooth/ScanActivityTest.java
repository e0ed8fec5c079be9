/*
 * Checks ScanActivity against a Robolectric Bluetooth adapter that reports one bonded device. Its
 * list row joins the device name and address with a newline. Tapping it sets RESULT_OK and a
 * result intent carrying a connection string built from the address and, separately, the name.
 */
package co.branetec.tradeaccounting.printer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	@Test
	public void choosingAPairedPrinterReturnsItsConnectionStringAndName() {
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("Receipt printer");
		((ShadowBluetoothAdapter) shadowOf(BluetoothAdapter.getDefaultAdapter()))
			.setBondedDevices(Collections.singleton(printer));

		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		assertEquals("Receipt printer\n00:11:22:33:44:55", activity.getListAdapter().getItem(0));
		shadowOf(activity.getListView()).performItemClick(0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("bth://00:11:22:33:44:55", result.getStringExtra("connection_string"));
		assertEquals("Receipt printer", result.getStringExtra("name"));
	}
}
