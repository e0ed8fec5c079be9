/*
 * Robolectric tests that drive MainMenuSplitActivity under the "large" screen qualifier and check
 * which section shows and what it does. Sections are chosen through the left ListView. Each test
 * checks the fragment in the detail container, the rows of the main list or the screens the menu
 * starts. setUp opens a DBAdapter on the Robolectric application so TestData can seed rows. Tests
 * store the first section with TAPreferences.setSelectedMenuId, and must do so before start() or
 * startSplit(). Started screens are read off the activity's shadow through started(), which checks
 * the request code, feeds a result back and idles before the next assertion.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.Preferences;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.Registration;
import co.branetec.tradeaccounting.StartWindow;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.ListGoodFilter;
import co.branetec.tradeaccounting.activities.ViewPeriodActivity;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorContractor;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGood;
import co.branetec.tradeaccounting.activities.editors.document.EditorSalesInvoice;
import co.branetec.tradeaccounting.activities.lists.ListContractorGroup;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Barcode;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentContractors;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentGoods;
import co.branetec.tradeaccounting.main_menu.fragments.repots.MainMenuFragmentMoneyByDateReport;
import co.branetec.tradeaccounting.reports.MoneyByDateChartActivity;
import co.branetec.tradeaccounting.utils.TAPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The large-screen main menu, driven as a user does: the menu on the left, the section on the right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class MainMenuSplitActivityTest {

    /**
     * The Robolectric application; preferences written through it before a start are the ones the
     * started menu is expected to read.
     */
    private Application ctx;
    /**
     * Opened in setUp and closed in tearDown, so each test writes its seed data through its own
     * adapter.
     */
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Opened before any activity starts, so rows seeded through TestData are already stored
        // when a section first loads its list.
        db = new DBAdapter(ctx).open();
    }

    @After
    public void tearDown() {
        // Closes the adapter opened in setUp for this test.
        db.close();
    }

    /**
     * Starts the menu directly with an empty intent, skipping the start window; startSplit covers
     * the launch path that goes through it.
     */
    private static MainMenuSplitActivity start() {
        return Ui.start(MainMenuSplitActivity.class, new Intent());
    }

    /** Taps the left menu's row of the given section. */
    private static void choose(MainMenuSplitActivity menu, int sectionId) {
        // Finds the section's position in menuItems and taps that position in the left ListView,
        // so the two orders must match; an id missing from menuItems taps nothing, and the loop
        // does not stop at the first match.
        for (int i = 0; i < menu.menuItems.size(); i++)
            if (menu.menuItems.get(i).id == sectionId)
                Ui.tap((ListView) menu.findViewById(R.id.left_drawer), i);
    }

    private static Fragment pane(MainMenuSplitActivity menu) {
        // Null when no fragment has been placed; tests check the class of what is there to know
        // which section is shown.
        return menu.getSupportFragmentManager().findFragmentById(R.id.ta_menu_item_detail_container);
    }

    /**
     * Joins the given text view of every row, each followed by ';', so two contractors read
     * "Kiosk;Market;" and an empty list gives "".
     */
    private static String rows(MainMenuSplitActivity menu, int textId) {
        ListView list = menu.findViewById(R.id.lstMainList);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            s.append(Ui.row(list, i, textId)).append(';');
        return s.toString();
    }

    /** Starts the app at its start window and returns the main menu it opens a second later. */
    private static Intent startApp() {
        StartWindow splash = Robolectric.buildActivity(StartWindow.class).setup().get();
        // Runs the main looper's tasks for one second of clock time so the launch the start window
        // schedules has happened before its started intents are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Null if the start window started nothing, in which case startSplit fails at
        // getComponent().
        return shadowOf(splash).getNextStartedActivity();
    }

    private static MainMenuSplitActivity startSplit() {
        Intent menu = startApp();
        // Requires the start window to have chosen the split menu for this screen size, then
        // starts the menu with that same intent so its extras are kept.
        assertEquals(MainMenuSplitActivity.class.getName(), menu.getComponent().getClassName());
        return Ui.start(MainMenuSplitActivity.class, menu);
    }

    /**
     * Section 8 is stored before launch and must show the contractors fragment with the one seeded
     * contractor; choosing section 7 then swaps in the goods fragment.
     */
    @Test
    public void theLargeScreenStartOpensTheSplitMenuAtTheLastChosenSection() throws Exception {
        TestData.contractor(db, "Kiosk");
        TAPreferences.setSelectedMenuId(ctx, 8);
        MainMenuSplitActivity menu = startSplit();
        assertTrue(pane(menu) instanceof MainMenuFragmentContractors);
        assertEquals("Kiosk;", rows(menu, R.id.txtContractorName));

        choose(menu, 7);
        assertTrue(pane(menu) instanceof MainMenuFragmentGoods);
        // A second launch through the start window must open at section 7, which holds only if
        // choosing a section stored its id.
        assertTrue(pane(startSplit()) instanceof MainMenuFragmentGoods);
    }

    /** Hands a result back to the screen the menu started last and returns that screen's intent. */
    private static Intent started(MainMenuSplitActivity menu, int requestCode, int resultCode, Intent result) {
        // Takes a start-for-result off the shadow; if the menu started nothing it is null and
        // reading requestCode throws.
        ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        // Delivers the result to the menu as if that screen had closed, then Ui.idle runs before
        // the caller's assertions so the menu's response, such as a reloaded list, is in place.
        shadowOf(menu).receiveResult(next.intent, resultCode, result);
        Ui.idle();
        return next.intent;
    }

    private static String started(MainMenuSplitActivity menu, int requestCode) {
        // For screens whose answer the test ignores: hands back RESULT_CANCELED with no data and
        // returns only the started class name.
        return started(menu, requestCode, Activity.RESULT_CANCELED, null).getComponent().getClassName();
    }

    /**
     * With ApplicationType "TCU Mobile", section 10 shows a visible registration option that
     * starts Registration with request code 26.
     */
    @Test
    public void registrationFromTheHelpSectionReturnsToTheMenu() {
        // commit() writes synchronously, so the value is stored before start() reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ApplicationType", "TCU Mobile").commit();
        TAPreferences.setSelectedMenuId(ctx, 7);
        MainMenuSplitActivity menu = start();
        choose(menu, 10);
        assertTrue(Ui.option(menu, R.id.mnuItemRegistration).findItem(R.id.mnuItemRegistration).isVisible());
        assertEquals(Registration.class.getName(), started(menu, 26));
        // The menu keeps running after a cancelled registration here; compare the expired-trial
        // test, where the same request finishes it.
        assertFalse(menu.isFinishing());
    }

    /**
     * Stores a sales invoice of one juice line dated daysAgo back from now. The number is set
     * after TestData.document and saved with update, so the stored invoice carries the number the
     * list is read for.
     */
    private SalesInvoice sale(String number, int daysAgo) throws Exception {
        SalesInvoice si = new SalesInvoice();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        si.DateOfApprove = date.getTime();
        Good juice = TestData.good(db, "Juice", TestData.category(db, "Drinks"), TestData.uom(db, "pcs"), 1, 5);
        TestData.document(ctx, db, si, TestData.contractor(db, "Shop"), TestData.line(juice, 1, 0, 5));
        si.DocumentNumber = number;
        si.update(ctx, db.getDatabase(), true);
        return si;
    }

    @Test
    public void aDocumentSectionListsOpensAndAddsItsDocumentsOverTheViewPeriod() throws Exception {
        SalesInvoice s1 = sale("S-1", 0);
        // Dated 200 days back, this invoice lies outside the starting view period, so only S-1 is
        // listed until the period start is moved back.
        sale("S-2", 200);
        TAPreferences.setSelectedMenuId(ctx, 3);
        MainMenuSplitActivity menu = start();
        assertEquals(ctx.getString(R.string.titleSalesInvoiceList), menu.getTitle().toString());
        assertEquals("S-1;", rows(menu, R.id.txtDocumentNumber));

        Ui.tap((ListView) menu.findViewById(R.id.lstMainList), 0);
        // Tapping the first row must start EditorSalesInvoice with request code 0 and the row's
        // Id. The add button below starts the same editor with Id 0.
        Intent editor = started(menu, 0, Activity.RESULT_CANCELED, null);
        assertEquals(EditorSalesInvoice.class.getName(), editor.getComponent().getClassName());
        assertEquals(s1.Id, editor.getIntExtra("Id", 0));
        Ui.click(menu, R.id.fabAddNew);
        editor = started(menu, 0, Activity.RESULT_CANCELED, null);
        assertEquals(EditorSalesInvoice.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("Id", -1));

        Ui.option(menu, R.id.mnuItemViewPeriod);
        ViewPeriodActivity period = Ui.startNext(menu, ViewPeriodActivity.class);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -365);
        ((DatePicker) period.findViewById(R.id.dpStartDate)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
        Ui.click(period, R.id.btnOk);
        Ui.finish(menu, period);
        // Oldest first: S-2 from 200 days ago comes before S-1 from today.
        assertEquals("S-2;S-1;", rows(menu, R.id.txtDocumentNumber));
    }

    @Test
    public void theSearchFiltersTheSectionUntilItsFilterBarIsTapped() throws Exception {
        TestData.contractor(db, "Kiosk");
        TestData.contractor(db, "Market");
        TAPreferences.setSelectedMenuId(ctx, 8);
        MainMenuSplitActivity menu = start();
        // A search reaches the running menu through onNewIntent with ACTION_SEARCH; "ark" occurs
        // in "Market" but not in "Kiosk", and the query text is shown in txtFilter.
        menu.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ark"));
        Ui.idle();
        assertEquals("Market;", rows(menu, R.id.txtContractorName));
        assertEquals("ark", ((TextView) menu.findViewById(R.id.txtFilter)).getText().toString());

        // Tapping the filter bar clears the search: all contractors come back, the bar is hidden,
        // and the activity's intent is left with an empty query rather than none.
        Ui.click(menu, R.id.layoutFilter);
        assertEquals("Kiosk;Market;", rows(menu, R.id.txtContractorName));
        assertEquals(View.GONE, menu.findViewById(R.id.layoutFilter).getVisibility());
        assertEquals("", menu.getIntent().getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void theGoodsSectionsOptionsOpenTheirScreensAndFilterTheList() throws Exception {
        GoodsCategory drinks = TestData.category(db, "Drinks");
        UOM pcs = TestData.uom(db, "pcs");
        Good juice = TestData.good(db, "Juice", drinks, pcs, 1, 5);
        TestData.good(db, "Bread", TestData.category(db, "Food"), pcs, 1, 2);
        // The barcode is attached after the good is created and saved with goodAdapter.update, so
        // a scan of that number can find Juice.
        Barcode barcode = new Barcode();
        barcode.Name = "4820000000017";
        juice.listBarcodes.add(barcode);
        db.goodAdapter.update(juice);
        TAPreferences.setSelectedMenuId(ctx, 7);
        MainMenuSplitActivity menu = start();
        assertEquals("Juice;Bread;", rows(menu, R.id.txtGoodItemName));

        Ui.click(menu, R.id.fabAddNew);
        // The add button opens the goods editor with request code 0.
        assertEquals(EditorGood.class.getName(), started(menu, 0));

        Ui.option(menu, R.id.mnuItemSearchByBarcode);
        // A scan is played as request 13 answered with RESULT_OK and a SCAN_RESULT extra. A known
        // barcode makes the menu start the editor for that good, read as the next request below.
        // An unknown one shows msgBarcodeNotFound with the scanned text.
        started(menu, 13, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4820000000017"));
        assertEquals(juice.Id, started(menu, 0, Activity.RESULT_CANCELED, null).getIntExtra("Id", 0));
        Ui.option(menu, R.id.mnuItemSearchByBarcode);
        started(menu, 13, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "111"));
        assertEquals(ctx.getString(R.string.msgBarcodeNotFound, "111"), Ui.message());

        Ui.option(menu, R.id.mnuItemFilter);
        ListGoodFilter filter = Ui.startNext(menu, ListGoodFilter.class);
        ((Spinner) filter.findViewById(R.id.spnGoodsCategory)).setSelection(1);
        Ui.idle();
        Ui.click(filter, R.id.btnOk);
        Ui.finish(menu, filter);
        assertEquals("Juice;", rows(menu, R.id.txtGoodItemName));
        // The filter bar shows the category field's label followed by "; ", not the chosen
        // category's name.
        assertEquals(ctx.getString(R.string.txtGoodsCategory) + "; ", ((TextView) menu.findViewById(R.id.txtFilter)).getText().toString());
    }

    @Test
    public void theContractorsSectionAddsDeletesAndOpensTheGroups() throws Exception {
        TestData.contractor(db, "Kiosk");
        TAPreferences.setSelectedMenuId(ctx, 8);
        MainMenuSplitActivity menu = start();
        Ui.option(menu, R.id.mnuItemContractorGroups);
        assertEquals(ListContractorGroup.class.getName(), started(menu, 24));

        Ui.click(menu, R.id.fabAddNew);
        // Market is written straight to the database while the editor is open; the list must show
        // it once the editor returns RESULT_OK.
        TestData.contractor(db, "Market");
        assertEquals(EditorContractor.class.getName(), started(menu, 0, Activity.RESULT_OK, null).getComponent().getClassName());
        assertEquals("Kiosk;Market;", rows(menu, R.id.txtContractorName));

        // Kiosk is at position 0, so deleting through that row's context menu leaves only Market.
        Ui.context((ListView) menu.findViewById(R.id.lstMainList), 0, R.id.mnuItemContractorDelete);
        assertEquals("Market;", rows(menu, R.id.txtContractorName));
    }

    @Test
    public void theReportSectionsShowTheReportsAndOpenTheRest() throws Exception {
        Good juice = TestData.good(db, "Juice", TestData.category(db, "Drinks"), TestData.uom(db, "pcs"), 1, 8);
        Contractor shop = TestData.contractor(db, "Shop");
        // Ten juice bought at 5 and four sold at 8, both approved, so the section with id 16 has
        // one row, Juice.
        TestData.document(ctx, db, new PurchaseInvoice(), shop, TestData.line(juice, 10, 5, 8)).approve(ctx, db.getDatabase());
        TestData.document(ctx, db, new SalesInvoice(), shop, TestData.line(juice, 4, 0, 8)).approve(ctx, db.getDatabase());
        TAPreferences.setSelectedMenuId(ctx, 16);
        MainMenuSplitActivity menu = start();
        assertEquals("Juice;", rows(menu, R.id.txtGoodItemName));
        Ui.option(menu, R.id.mnuItemViewPeriod);
        // That section's period option starts the period screen with request code 5.
        assertEquals(ViewPeriodActivity.class.getName(), started(menu, 5));

        choose(menu, 17);
        assertTrue(pane(menu) instanceof MainMenuFragmentMoneyByDateReport);
        // Section 17 puts the money-by-date fragment in the pane while the title reads
        // titleReportList.
        assertEquals(ctx.getString(R.string.titleReportList), menu.getTitle().toString());

        choose(menu, 24);
        // Position 2 in section 24's list must start the chart screen with request code 27, the
        // code ReportsTest also expects from GrandMenuReports.
        Ui.tap((ListView) menu.findViewById(R.id.lstMainMenu), 2);
        assertEquals(MoneyByDateChartActivity.class.getName(), started(menu, 27));
    }

    /**
     * With no application type stored, section 10 lists five entries and there is no section 11.
     * After "TCU Mobile" is stored, a newly started menu has section 11 with its own title and
     * four entries.
     */
    @Test
    public void theHelpAndExchangeSectionsShowTheirMenus() {
        TAPreferences.setSelectedMenuId(ctx, 10);
        MainMenuSplitActivity menu = start();
        assertEquals(5, ((ListView) menu.findViewById(R.id.lstMainMenu)).getCount());
        assertFalse(menu.menuItems.stream().anyMatch(item -> item.id == 11));

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ApplicationType", "TCU Mobile").commit();
        menu = start();
        choose(menu, 11);
        assertEquals(ctx.getString(R.string.titleTCUMobile), menu.getTitle().toString());
        assertEquals(4, ((ListView) menu.findViewById(R.id.lstMainMenu)).getCount());
    }

    @Test
    public void theMainMenusOwnOptionsOpenSettingsRegistrationAndTheBackup() {
        MainMenuSplitActivity menu = start();
        Ui.option(menu, R.id.mnuItemPreferences);
        assertEquals(Preferences.class.getName(), started(menu, 7));
        // The backup and restore options stop with messages about a folder and credentials that
        // are not configured, and with no application type stored the registration option is
        // hidden.
        MenuBuilder options = Ui.option(menu, R.id.mnuItemGoogleDocsBackup);
        assertFalse(options.findItem(R.id.mnuItemRegistration).isVisible());
        assertEquals(ctx.getString(R.string.gdocs_folder_not_configured), Ui.message());
        Ui.option(menu, R.id.mnuItemGoogleDocsRestore);
        assertEquals(ctx.getString(R.string.gdocs_credentials_not_configured), Ui.message());
    }

    @Test
    public void anExpiredTrialAsksForRegistrationAndClosesWithoutIt() {
        Calendar start = Calendar.getInstance();
        // A trial start 40 days back must count as expired, as the message asserted below shows.
        start.add(Calendar.DAY_OF_MONTH, -40);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("DateOfStartEvaluation", DateUtils.getDateToString(start.getTime())).commit();
        MainMenuSplitActivity menu = start();
        assertEquals("Evaluation period has expired!", Ui.message());
        // Back on the dialog must leave it showing, so the question cannot be dismissed without an
        // answer.
        assertTrue(Ui.backOnDialog().isShowing());
        Ui.answer(Ui.YES);
        assertEquals(Registration.class.getName(), started(menu, 26));
        // Unlike the help-section path, the menu finishes here and starts nothing more, so nothing
        // remains open once registration returns.
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }
}
