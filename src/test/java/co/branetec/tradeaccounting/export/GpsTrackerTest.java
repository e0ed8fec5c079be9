/*
 * Tests the GPS tracking service under Robolectric against the server from TcuServerTestBase,
 * whose posted "Locations" records are read back through server.list. Most tests store the
 * tracking permission and agent id in the default shared preferences, start the service with or
 * without an intent, and feed it a fix through the shadow LocationManager. They then poll, idling
 * the main looper between rounds, until the expected posts arrive. The boot test instead sends the
 * boot broadcast and inspects the service start it triggers.
 */
package co.branetec.tradeaccounting.export;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.TCUMobileLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest extends TcuServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * commit writes at once, so the service sees both values when it starts; the agent id is
	 * stored as the string "7", while the intent extra and the posted value are numbers.
	 */
	private void allowTracking() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("AllowGPSTracking", true).putString("AgentId", "7").commit();
	}

	@Test
	public void aFixIsSavedAndPostedWithTheUnsentOnes() throws Exception {
		allowTracking();
		DBAdapter db = new DBAdapter(app).open();
		TCUMobileLocation unsent = new TCUMobileLocation();
		unsent.Latitude = 1.5;
		db.tCUMobileLocationAdapter.update(unsent);
		db.close();
		// The agent id travels as an int extra, and startCommand delivers the intent as a fresh
		// start.
		Robolectric.buildService(GpsTracker.class, new Intent(app, GpsTracker.class).putExtra("AgentId", 7))
				.create().startCommand(0, 1);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.45);
		fix.setLongitude(30.52);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Up to 500 rounds of 10 ms, about 5 s, waiting for two posts: the row saved before the
		// start and the new fix. Idling the main looper lets the location callback run.
		for (int i = 0; i < 500 && server.list("Locations").size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Index 1 is the new fix because the stored unsent row is posted first, as the check on
		// index 0 below shows.
		Map<String, Object> sent = server.list("Locations").get(1);
		assertEquals(50.45, sent.get("Latitude"));
		// The posted AgentId compares equal only to a Long, hence 7L.
		assertEquals(7L, sent.get("AgentId"));
		assertEquals(1.5, server.list("Locations").get(0).get("Latitude"));
		db = new DBAdapter(app).open();
		// Removing the sent rows can finish after the post is seen, so the table is polled rather
		// than read once.
		for (int i = 0; i < 500 && db.tCUMobileLocationAdapter.getList().size() > 0; i++)
			Thread.sleep(10);
		assertEquals(0, db.tCUMobileLocationAdapter.getList().size());
		db.close();
	}

	/** The system restarts the killed sticky service without its intent. */
	@Test
	public void aRestartWithoutTheIntentTracksForTheAgentOfTheSettingsAndStops() throws Exception {
		allowTracking();
		ServiceController<GpsTracker> tracker = Robolectric.buildService(GpsTracker.class).create();
		// Calling onStartCommand with a null intent reproduces the restart described above.
		tracker.get().onStartCommand(null, 0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		for (int i = 0; i < 500 && server.list("Locations").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// With no intent, the agent id 7 can only have come from the "AgentId" setting stored by
		// allowTracking.
		assertEquals(7L, server.list("Locations").get(0).get("AgentId"));
		tracker.destroy();
	}

	/** A start whose intent carries no extras fails before it registers for updates. */
	@Test
	public void aServiceThatNeverRegisteredStopsCleanly() {
		// The test passes if create, start and destroy throw nothing.
		Robolectric.buildService(GpsTracker.class, new Intent(app, GpsTracker.class))
				.create().startCommand(0, 1).destroy();
	}

	@Test
	public void bootStartsTrackingOnlyWhenItIsAllowed() {
		// Tracking is not yet allowed here; idle runs the boot receiver before the check.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		allowTracking();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// After allowTracking, the same broadcast must start GpsTracker with the string setting
		// turned into an int extra of 7.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GpsTracker.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra("AgentId", 0));
	}
}
