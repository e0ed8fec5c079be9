package co.branetec.tradeaccounting;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import tcuserver.TcuServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server (stubs/tcu-server) on a free local port with its sample data and
 * points the app's settings at it.
 */
public abstract class TcuServerTestBase {
	protected TcuServer server;

	protected String data() throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/tcu-server/data.json")), "UTF-8");
	}

	@Before
	public void startServer() throws Exception {
		server = new TcuServer(0, data());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("HostingPort", Integer.toString(server.getPort()))
				.putString("BarcodeServiceAddress", "http://localhost:" + server.getPort() + "/BarcodeService.asmx")
				.putString("PeriodCustomValue", "36500")
				.commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until a dialog with this message shows (background work posts to it). */
	protected static AlertDialog awaitDialog(String message) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage())))
				return dialog;
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog: " + message + ", last: "
				+ (ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
