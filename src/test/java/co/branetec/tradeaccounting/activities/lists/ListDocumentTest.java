/*
 * Drives the document list screen under Robolectric. Each test runs against a database opened
 * before it and closed after it, with one contractor and one good as fixtures. The sale helper
 * stores dated sales invoices, open starts the list for a document type code, and numbers reads
 * the shown document numbers into one string. Each test compares the list contents after a user
 * step: changing the view period, searching, deleting from the context menu, or adding through the
 * floating button.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.DatePicker;
import android.widget.ListView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.ViewPeriodActivity;
import co.branetec.tradeaccounting.activities.editors.document.EditorCustomerOrder;
import co.branetec.tradeaccounting.activities.editors.document.EditorPurchaseInvoice;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The document list: per type, over the view period, searched, adding and deleting documents. */
@RunWith(RobolectricTestRunner.class)
public class ListDocumentTest {

    /**
     * Context and database shared by the helpers; setUp fills them before each test and tearDown
     * closes the database after it.
     */
    private Application ctx;
    private DBAdapter db;
    private Contractor shop;
    private Good juice;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        db = new DBAdapter(ctx).open();
        shop = TestData.contractor(db, "Shop");
        juice = TestData.good(db, "Juice", TestData.category(db, "Drinks"), TestData.uom(db, "pcs"), 1, 5);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Stores a sales invoice for shop with one Juice line, dated daysAgo days before now;
     * sale("S-2", 200) dates it 200 days back. The number is set after TestData.document and
     * written with update, so the test chooses it.
     */
    private SalesInvoice sale(String number, int daysAgo) throws Exception {
        SalesInvoice si = new SalesInvoice();
        Calendar date = Calendar.getInstance();
        // Negating daysAgo moves the date back; 0 keeps the current day.
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        si.DateOfApprove = date.getTime();
        TestData.document(ctx, db, si, shop, TestData.line(juice, 1, 0, 5));
        si.DocumentNumber = number;
        si.update(ctx, db.getDatabase(), true);
        return si;
    }

    private static ListDocument open(int type) {
        return Ui.start(ListDocument.class, new Intent().putExtra("DocumentType", type));
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lstMainList);
    }

    /**
     * Joins each row's document number with a trailing ';', so two rows give "S-2;S-1;" and an
     * empty list gives "".
     */
    private static String numbers(Activity list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows(list).getCount(); i++)
            s.append(Ui.row(rows(list), i, R.id.txtDocumentNumber)).append(';');
        return s.toString();
    }

    @Test
    public void salesInvoicesOfTheViewPeriodAreListedAndSearched() throws Exception {
        sale("S-1", 0);
        sale("S-2", 200);
        TestData.document(ctx, db, new PurchaseInvoice(), shop, TestData.line(juice, 1, 2, 5));
        // Type code 1 gives the sales invoice list. Neither the purchase invoice stored above nor
        // S-2, dated outside the starting view period, is shown.
        ListDocument list = open(1);
        assertEquals(ctx.getString(R.string.titleSalesInvoiceList), list.getTitle().toString());
        assertEquals("S-1;", numbers(list));

        Ui.option(list, R.id.mnuItemViewPeriod);
        ViewPeriodActivity period = Ui.startNext(list, ViewPeriodActivity.class);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -365);
        ((DatePicker) period.findViewById(R.id.dpStartDate)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
        Ui.click(period, R.id.btnOk);
        Ui.finish(list, period);
        // With the wider period both sales show, the older S-2 first.
        assertEquals("S-2;S-1;", numbers(list));

        // A search intent delivered to the running list narrows it to the query; Ui.idle lets
        // pending work run before the rows are read.
        list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "S-2"));
        Ui.idle();
        assertEquals("S-2;", numbers(list));
    }

    @Test
    public void aDocumentIsDeletedUnlessItIsApproved() throws Exception {
        sale("S-1", 0);
        PurchaseInvoice pi = TestData.document(ctx, db, new PurchaseInvoice(), shop, TestData.line(juice, 1, 2, 5));
        pi.approve(ctx, db.getDatabase());
        // Type 0 is the full list, holding the unapproved S-1 at row 0 and the approved purchase
        // invoice.
        ListDocument list = open(0);

        // Deleting row 0 removes S-1, leaving only the purchase invoice. A second delete hits the
        // approved invoice, which stays, and the cant-delete message is shown.
        Ui.context(rows(list), 0, R.id.mnuItemDocumentDelete);
        assertEquals(pi.DocumentNumber + ";", numbers(list));
        Ui.context(rows(list), 0, R.id.mnuItemDocumentDelete);
        assertEquals(ctx.getString(R.string.msgCantDeleteAllreadyApproved), Ui.message());
        assertEquals(pi.DocumentNumber + ";", numbers(list));
    }

    @Test
    public void newDocumentsOfTheFullListFollowTheApplicationType() {
        ListDocument list = open(0);
        Ui.click(list, R.id.fabAddNew);
        assertEquals(EditorPurchaseInvoice.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Changing the ApplicationType preference after the list opened changes its options menu:
        // the new-document item is gone, the purchase invoice item is hidden, and choosing
        // customer order opens its editor. The floating button then opens a customer order too.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ApplicationType", "TCU Mobile").commit();
        MenuBuilder menu = Ui.option(list, R.id.mnuItemCustomerOrder);
        assertNull(menu.findItem(R.id.mnuItemNewDocument));
        assertFalse(menu.findItem(R.id.mnuItemPurchaseInvoice).isVisible());
        assertEquals(EditorCustomerOrder.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        Ui.click(list, R.id.fabAddNew);
        assertEquals(EditorCustomerOrder.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
