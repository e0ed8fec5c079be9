/*
 * Tests the phone main menu: which screen or document list each row opens, with default settings
 * and with ApplicationType set to TCU Mobile; the request codes used by the Preferences and
 * Registration options; and the conversion option. The conversion test replaces the base server
 * with an empty one and checks that the local dictionaries arrive there. The last test backdates
 * the evaluation start so that the expired dialog appears. A cancelled Registration result must
 * then finish the menu. put and tapRow share preferences and the shadow activity's queue of
 * started intents.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListView;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.Preferences;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.Registration;
import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.lists.ListContractor;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.activities.lists.ListGood;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.reports.IssueReport;
import co.branetec.tradeaccounting.reports.MoneyByDateReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The phone main menu: its rows by application type, its options and the evaluation check. */
@RunWith(RobolectricTestRunner.class)
public class GrandMenuMainTest extends TcuServerTestBase {

    /**
     * commit writes at once, so an activity started next sees the value.
     */
    private static void put(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /**
     * Returns the next intent the menu started, or null if the tap started nothing.
     */
    private static Intent tapRow(GrandMenuMain menu, int position) {
        Ui.tap((ListView) menu.findViewById(R.id.lstMainMenu), position);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        GrandMenuMain menu = Ui.start(GrandMenuMain.class, new Intent());
        assertEquals("Trade Accounting", menu.getTitle().toString());
        // Rows 0 to 5 open ListDocument with these types, in order; rows 6 to 11 open the screens
        // listed below.
        int[] types = {2, 4, 1, 8, 16, 0};
        for (int i = 0; i < types.length; i++) {
            Intent list = tapRow(menu, i);
            assertEquals(ListDocument.class.getName(), list.getComponent().getClassName());
            assertEquals(types[i], list.getIntExtra("DocumentType", -1));
        }
        Class<?>[] screens = {ListGood.class, ListContractor.class, IssueReport.class, MoneyByDateReport.class,
                GrandMenuReports.class, GrandMenuHelp.class};
        for (int i = 0; i < screens.length; i++)
            assertEquals(screens[i].getName(), tapRow(menu, 6 + i).getComponent().getClassName());

        // Under TCU Mobile, row 0 opens type 4, row 10 the data exchanger and row 11 help.
        put("ApplicationType", "TCU Mobile");
        menu = Ui.start(GrandMenuMain.class, new Intent());
        assertEquals(4, tapRow(menu, 0).getIntExtra("DocumentType", -1));
        assertEquals(GrandMenuDataExchanger.class.getName(), tapRow(menu, 10).getComponent().getClassName());
        assertEquals(GrandMenuHelp.class.getName(), tapRow(menu, 11).getComponent().getClassName());
    }

    @Test
    public void optionsOpenSettingsAndRegistration() {
        GrandMenuMain menu = Ui.start(GrandMenuMain.class, new Intent());

        Ui.option(menu, R.id.mnuItemPreferences);
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Preferences.class.getName(), started.intent.getComponent().getClassName());
        // Request codes 7 and 26 are the ones the menu passes when it starts these screens for a
        // result.
        assertEquals(7, started.requestCode);

        Ui.option(menu, R.id.mnuItemRegistration);
        started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Registration.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(26, started.requestCode);
    }

    @Test
    public void theConversionSendsTheDictionariesToAClearServerOnly() throws Exception {
        server.stop();
        // A new server on the same port, built with "{}", so the conversion finds no data on it.
        server = new tcuserver.TcuServer(server.getPort(), "{}");
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        TestData.contractor(db, "Kiosk");
        TestData.good(db, "Green tea", TestData.category(db, "Tea"), TestData.uom(db, "box"), 1, 3.5);
        db.close();
        GrandMenuMain menu = Ui.start(GrandMenuMain.class, new Intent());

        // Ui.option returns the options menu: the conversion item is visible in this state and
        // registration is hidden.
        MenuBuilder options = Ui.option(menu, R.id.mnuItemTcu3Conversion);
        assertTrue(options.findItem(R.id.mnuItemTcu3Conversion).isVisible());
        assertFalse(options.findItem(R.id.mnuItemRegistration).isVisible());
        awaitDialog(menu.getString(R.string.msgTcu3ConversionComplete));
        // Each of the five dictionaries must reach the server, down to the good's 3.5 price as
        // Price1.
        assertEquals("Group", server.list("ContractorGroups").get(0).get("Name"));
        assertEquals("Kiosk", server.list("Contractors").get(0).get("Name"));
        assertEquals("box", server.list("UOM").get(0).get("Name"));
        assertEquals("Tea", server.list("GoodsCategories").get(0).get("Name"));
        assertEquals(3.5, server.list("Goods").get(0).get("Price1"));

        // A second run finds the server no longer empty and reports msgTcu3DatabaseIsNotClear.
        Ui.option(menu, R.id.mnuItemTcu3Conversion);
        awaitDialog(menu.getString(R.string.msgTcu3DatabaseIsNotClear));
    }

    @Test
    public void afterTheEvaluationPeriodOnlyRegistrationGoesOnAndTheMenuClosesWhenItFails() throws Exception {
        // The evaluation start is set 40 days before today.
        put("DateOfStartEvaluation", DateUtils.getDateToString(DateUtils.dateForward(new Date(), -40)));
        GrandMenuMain menu = Ui.start(GrandMenuMain.class, new Intent());
        awaitDialog("Evaluation period has expired!");
        // Back does not dismiss the expired dialog.
        assertTrue(Ui.backOnDialog().isShowing());

        // Answering yes starts Registration for a result; receiving RESULT_CANCELED stands for a
        // failed registration.
        Ui.answer(Ui.YES);
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Registration.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        // The failed registration finishes the menu and starts nothing else.
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
