/*
 * Launches the splash with the launcher's intent and checks what it does before any time passes:
 * the name and years texts, the database file, and the GPS service started with the agent id from
 * preferences. After one second it must open the main menu for a result, and it finishes when that
 * result comes back cancelled.
 */
package co.branetec.tradeaccounting;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import co.branetec.tradeaccounting.export.GpsTracker;
import co.branetec.tradeaccounting.main_menu.GrandMenuMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash: name and years, the database, GPS tracking, then the phone main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartWindowTest {

    @Test
    public void splashCreatesTheDatabaseAndHandsOverToTheMainMenu() {
        // Tracking is on with agent "3", so the splash must start the tracker with AgentId 3 as an
        // int.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("AllowGPSTracking", true).putString("AgentId", "3").commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartWindow splash = Robolectric.buildActivity(StartWindow.class, launch).setup().get();

        assertEquals("Trade Accounting", ((TextView) splash.findViewById(R.id.txtApplicationName)).getText().toString());
        // The years run from 2006 to the current year, read when the test runs.
        assertEquals("2006 - " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) splash.findViewById(R.id.txtYearsPeriod)).getText().toString());
        assertTrue(splash.getDatabasePath("Trade_Accounting").exists());
        Intent gps = shadowOf(splash).getNextStartedService();
        assertEquals(GpsTracker.class.getName(), gps.getComponent().getClassName());
        assertEquals(3, gps.getIntExtra("AgentId", 0));
        // No activity has started yet, because the hand-over waits for a delay on the looper.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult menu = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(GrandMenuMain.class.getName(), menu.intent.getComponent().getClassName());

        // A cancelled main menu finishes the splash.
        shadowOf(splash).receiveResult(menu.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }
}
