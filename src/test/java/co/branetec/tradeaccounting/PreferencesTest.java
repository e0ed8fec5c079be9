/*
 * Drives the Preferences activity under Robolectric, either by calling its preferences' change and
 * click listeners directly or by writing to the default shared preferences it reacts to. Each test
 * then checks what the screen shows, which preferences it enables, which services and activities
 * it starts, and what TAPreferences reads back. setUp builds a fresh, fully set-up activity for
 * every test.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;

import co.branetec.tradeaccounting.export.GpsTracker;
import co.branetec.tradeaccounting.printer.bluetooth.ScanActivity;
import co.branetec.tradeaccounting.utils.TAPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's checks and the actions its settings start. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Preferences preferences;

    @Before
    public void setUp() {
        preferences = Robolectric.buildActivity(Preferences.class).setup().get();
    }

    /**
     * Calls the listener the screen attached to the preference, as a user edit would, and returns
     * whether the value is accepted; calling it this way does not save the value.
     */
    private boolean change(String key, Object value) {
        Preference preference = preferences.findPreference(key);
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Refused values are reported in an alert dialog, so its message is what the tests compare.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Writes with commit() so the change is stored at once and the screen's reactions run before
     * the next assertion; any value that is not a Boolean is cast to String.
     */
    private void put(String key, Object value) {
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(preferences).edit().putBoolean(key, (Boolean) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(preferences).edit().putString(key, (String) value).commit();
    }

    @Test
    public void numberFieldsTakeDigitsOnlyAndTheTaxRateAPercentage() {
        assertTrue(change("AgentId", "12"));
        // A fraction such as 1.5 is refused for a number field, with the invalid-number message.
        assertFalse(change("SalesInvoiceStartNumber", "1.5"));
        assertEquals(preferences.getString(R.string.msgInvalidNumber), latestMessage());

        // A trailing percent sign is accepted for the tax rate, while letters get the percentage
        // message.
        assertTrue(change("TaxRate", "18%"));
        assertFalse(change("TaxRate", "abc"));
        assertEquals(preferences.getString(R.string.msgWrongPercentageValue), latestMessage());
    }

    @Test
    public void applicationTypeEnablesTheAgentSettingsAndAsksForARestart() {
        assertFalse(preferences.findPreference("AgentId").isEnabled());
        // Saving this type enables the agent settings, shows the restart message, and
        // TAPreferences then reads it as type 1.
        put("ApplicationType", "TCU Mobile");

        assertTrue(preferences.findPreference("AgentId").isEnabled());
        assertTrue(preferences.findPreference("HostingIP2").isEnabled());
        assertEquals(preferences.getString(R.string.msgNeedToRestartApplicationType), latestMessage());
        assertEquals(1, TAPreferences.getApplicationType(preferences));
    }

    @Test
    public void gpsTrackingStartsAndStopsTheService() {
        put("AgentId", "7");
        put("AllowGPSTracking", true);
        // The tracker receives the agent id as an int extra, 7 here from the stored string "7".
        Intent started = shadowOf(preferences).getNextStartedService();
        assertEquals(GpsTracker.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("AgentId", 0));

        put("AllowGPSTracking", false);
        assertEquals(GpsTracker.class.getName(), shadowOf(preferences).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void chosenPrinterIsStored() {
        Preference printer = preferences.findPreference("PrinterSelection");
        // Clicking the printer preference opens the Bluetooth scan screen for a result.
        printer.getOnPreferenceClickListener().onPreferenceClick(printer);
        ShadowActivity.IntentForResult started = shadowOf(preferences).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());

        Intent chosen = new Intent().putExtra("connection_string", "bth://00:11:22:33:44:55").putExtra("name", "Receipt printer");
        // Handing back a result with the connection string and name is what stores the chosen
        // printer.
        shadowOf(preferences).receiveResult(started.intent, Activity.RESULT_OK, chosen);

        assertEquals("bth://00:11:22:33:44:55", TAPreferences.getSetectedPrinterConnectionString(preferences));
        assertEquals("Receipt printer", TAPreferences.getSetectedPrinterModel(preferences));
    }
}
