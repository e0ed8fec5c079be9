/*
 * Walks through the contractor list and the screens it opens: search, contractor groups, adding,
 * editing and deleting contractors, the settlement card, importing phone contacts and pick mode.
 * In pick mode the list returns the tapped contractor. setUp stores Shop and Market in one group
 * and keeps the adapter open for the asserts until tearDown closes it. Lists are compared through
 * names, which joins one text field of each row with semicolons, so each expected string also
 * fixes the row order. In these cases that order is alphabetical. PhoneContacts is a small
 * contacts provider registered only by the import test.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorContractor;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorContractorGroup;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contractor list, its groups and the screens it opens, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class ListContractorTest {

    private Application ctx;
    private DBAdapter db;
    private Contractor shop;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        db = new DBAdapter(ctx).open();
        shop = TestData.contractor(db, "Shop");
        Contractor market = new Contractor();
        market.Name = "Market";
        // Market joins Shop's group, so that group holds two contractors.
        market.setContractorGroup(shop.getContractorGroup());
        db.contractorAdapter.update(market);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static ListContractor open(int mode) {
        // Every list here is opened with ContractorGroupId 0; the tests use Mode 0 to browse and
        // Mode 1 to pick.
        return Ui.start(ListContractor.class, new Intent().putExtra("ContractorGroupId", 0).putExtra("Mode", mode));
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lstMainList);
    }

    /**
     * Two rows give for example "Market;Shop;", and an empty list gives an empty string.
     */
    private static String names(Activity list, int textId) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows(list).getCount(); i++)
            s.append(Ui.row(rows(list), i, textId)).append(';');
        return s.toString();
    }

    @Test
    public void searchShowsTheMatchingContractors() {
        ListContractor list = open(0);
        assertEquals("Market;Shop;", names(list, R.id.txtContractorName));

        // The search arrives as a new intent on the open list. Only names matching "sho" must
        // remain, and the query must appear as the filter text.
        list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sho"));
        Ui.idle();

        assertEquals("Shop;", names(list, R.id.txtContractorName));
        assertEquals("sho", ((TextView) list.findViewById(R.id.txtFilter)).getText().toString());
    }

    @Test
    public void groupsAreAddedRenamedSearchedAndDeleted() {
        ListContractor list = open(0);
        Ui.option(list, R.id.mnuItemContractorGroups);
        ListContractorGroup groups = Ui.startNext(list, ListContractorGroup.class);
        // The single group shows its count of 2, Shop and Market, as the text "(2)  ".
        assertEquals("(2)  ", Ui.row(rows(groups), 0, R.id.txtContractorCount));

        Ui.option(groups, R.id.mnuItemNewContractorGroup);
        EditorContractorGroup editor = Ui.startNext(groups, EditorContractorGroup.class);
        ((EditText) editor.findViewById(R.id.editContractorGroup)).setText("Wholesale");
        Ui.click(editor, R.id.btnContractorGroupOk);
        Ui.finish(groups, editor);
        // The new group sorts after Group, so it is row 1, which the edit and delete steps below
        // use.
        assertEquals("Group;Wholesale;", names(groups, R.id.txtItemListContractorGroupName));

        Ui.context(rows(groups), 1, R.id.mnuItemContractorGroupEdit);
        editor = Ui.startNext(groups, EditorContractorGroup.class);
        ((EditText) editor.findViewById(R.id.editContractorGroup)).setText("Retail");
        Ui.click(editor, R.id.btnContractorGroupOk);
        Ui.finish(groups, editor);
        assertEquals("Group;Retail;", names(groups, R.id.txtItemListContractorGroupName));

        // Searching starts a separate group list from an ACTION_SEARCH intent; the open group list
        // is left as it was.
        ListContractorGroup found = Ui.start(ListContractorGroup.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ret"));
        assertEquals("Retail;", names(found, R.id.txtItemListContractorGroupName));

        Ui.context(rows(groups), 1, R.id.mnuItemContractorGroupDelete);
        assertEquals("Group;", names(groups, R.id.txtItemListContractorGroupName));
        // Group still holds Shop and Market, so deleting it is refused with a message.
        Ui.context(rows(groups), 0, R.id.mnuItemContractorGroupDelete);
        assertEquals(ctx.getString(R.string.msgContractorGroupContainContractors), Ui.message());
    }

    @Test
    public void contractorsAreAddedWithGroupAndDiscountTypeEditedAndDeleted() throws Exception {
        ListContractor list = open(0);
        Ui.click(list, R.id.fabAddNew);
        EditorContractor editor = Ui.startNext(list, EditorContractor.class);
        ((EditText) editor.findViewById(R.id.editContractorName)).setText("Kiosk");
        ((EditText) editor.findViewById(R.id.editTelephone)).setText("555-01");
        ((Spinner) editor.findViewById(R.id.spnDiscountType)).setSelection(2);
        Ui.idle();
        // Leaving asks whether to save; yes stores Kiosk, which is expected to land in Shop's
        // group with the typed telephone.
        Ui.back(editor);
        Ui.answer(Ui.YES);
        Ui.finish(list, editor);
        assertEquals("Kiosk;Market;Shop;", names(list, R.id.txtContractorName));
        Contractor kiosk = db.contractorAdapter.getItemByName("Kiosk");
        assertEquals(3, kiosk.DiscountType);
        assertEquals(shop.ContractorGroupId, kiosk.ContractorGroupId);
        assertEquals("555-01", kiosk.Telephone);

        // Kiosk sorts first, so the context menu of row 0 edits it.
        Ui.context(rows(list), 0, R.id.mnuItemContractorEdit);
        editor = Ui.startNext(list, EditorContractor.class);
        assertEquals(2, ((Spinner) editor.findViewById(R.id.spnDiscountType)).getSelectedItemPosition());
        ((EditText) editor.findViewById(R.id.editContractorName)).setText("Big kiosk");
        Ui.back(editor);
        Ui.answer(Ui.YES);
        Ui.finish(list, editor);
        assertEquals("Big kiosk;Market;Shop;", names(list, R.id.txtContractorName));

        // Deleting the renamed row 0 succeeds. Once a sales invoice names Shop, deleting Shop at
        // row 1 is refused with a message naming it.
        Ui.context(rows(list), 0, R.id.mnuItemContractorDelete);
        assertEquals("Market;Shop;", names(list, R.id.txtContractorName));
        TestData.document(ctx, db, new SalesInvoice(), shop);
        Ui.context(rows(list), 1, R.id.mnuItemContractorDelete);
        assertEquals(ctx.getString(R.string.msgDocumentForContractorExist, "Shop"), Ui.message());
    }

    @Test
    public void settlementCardListsTheContractorsDocumentsWithBalances() throws Exception {
        Good tea = TestData.good(db, "Tea", TestData.category(db, "Drinks"), TestData.uom(db, "pcs"), 1, 8);
        // A purchase of 2 Tea at 5 and a sale of 1 at 8 give Shop two approved documents.
        TestData.document(ctx, db, new PurchaseInvoice(), shop, TestData.line(tea, 2, 5, 8)).approve(ctx, db.getDatabase());
        TestData.document(ctx, db, new SalesInvoice(), shop, TestData.line(tea, 1, 5, 8)).approve(ctx, db.getDatabase());
        ListContractor list = open(0);
        // Shop is row 1 after Market; its context menu opens the settlement card, a ListDocument
        // titled with the contractor's name.
        Ui.context(rows(list), 1, R.id.mnuItemSettlementCard);
        ListDocument card = Ui.startNext(list, ListDocument.class);
        assertEquals(ctx.getString(R.string.titleSettlementCard) + " Shop", card.getTitle().toString());
        assertEquals(2, rows(card).getCount());
        // The card starts at 0, and its second row shows 10 incoming and 8 out, ending at 10 − 8 =
        // 2.
        assertEquals(Utils.MoneyFormat(0), Ui.row(rows(card), 0, R.id.txtInputSaldo));
        assertEquals(Utils.MoneyFormat(2), Ui.row(rows(card), 1, R.id.txtOutputSaldo));
        assertEquals(Utils.MoneyFormat(10), Ui.row(rows(card), 1, R.id.txtIncoming));
        assertEquals(Utils.MoneyFormat(8), Ui.row(rows(card), 1, R.id.txtExpences));
    }

    /** The phone's address book: Ann with a phone and an e-mail, Shop already a contractor. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Paths ending in /contacts list Ann, who has a phone, and Shop, who has none. Any other
         * path returns one data1 column, with Ann's phone for paths ending in /phones and her
         * e-mail otherwise, but only when the first selection argument is Ann's id "1".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().endsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                c.addRow(new Object[]{1, "Ann", 1});
                c.addRow(new Object[]{2, "Shop", 0});
                return c;
            }
            boolean phones = uri.getPath().endsWith("/phones");
            MatrixCursor c = new MatrixCursor(new String[]{phones ? "data1" : "data1"});
            if ("1".equals(args[0]))
                c.addRow(new Object[]{phones ? "555-77" : "ann@example.com"});
            return c;
        }

        /**
         * The other operations are no-op stubs; onCreate returns true so the provider counts as
         * loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void phoneContactsAreImportedIntoTheContactsGroupOnce() throws Exception {
        // Registers the provider under the contacts authority, so contact queries during the test
        // reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        ListContractor list = open(0);

        Ui.option(list, R.id.mnuItemImportContacts);
        // Import ends with a dialog. The loop idles and sleeps in 20 ms steps up to 200 times,
        // about 4 seconds, until the latest dialog shows the completion message.
        for (int i = 0; i < 200 && !ctx.getString(R.string.msgContactImportCompleted).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()); i++) {
            Thread.sleep(20);
            Ui.idle();
        }

        assertEquals(ctx.getString(R.string.msgContactImportCompleted), Ui.message());
        // Ann is added, while Shop, already a contractor, is not added a second time.
        assertEquals("Ann;Market;Shop;", names(list, R.id.txtContractorName));
        Contractor ann = db.contractorAdapter.getItemByName("Ann");
        assertEquals("555-77", ann.Telephone);
        assertEquals("ann@example.com", ann.EMail);
        // Imported contacts go into a group named by the txtContacts string.
        assertEquals(ctx.getString(R.string.txtContacts), db.contractorGroupAdapter.getItem(ann.ContractorGroupId).Name);
    }

    @Test
    public void pickModeReturnsTheTappedContractorAndSurvivesBackingOutOfTheGroups() {
        ListContractor list = open(1);
        // In pick mode, tapping row 1, Shop, must end the list with RESULT_OK and the contractor
        // in CONTRACTOR_ITEM.
        Ui.tap(rows(list), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("Shop", ((Contractor) shadowOf(list).getResultIntent().getSerializableExtra("CONTRACTOR_ITEM")).Name);

        list = open(1);
        Ui.option(list, R.id.mnuItemContractorGroups);
        ListContractorGroup groups = Ui.startNext(list, ListContractorGroup.class);
        // Backing out of the groups without a choice must leave the pick list open.
        groups.finish();
        Ui.finish(list, groups);
        assertFalse(list.isFinishing());
        Ui.option(list, R.id.mnuItemContractorGroups);
        groups = Ui.startNext(list, ListContractorGroup.class);
        Ui.tap(rows(groups), 0);
        ListContractor nested = Ui.startNext(groups, ListContractor.class);
        // Likewise, backing out of a nested list opened from a group must leave the groups open
        // with no dialog shown.
        nested.finish();
        Ui.finish(groups, nested);
        assertFalse(groups.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Ui.tap(rows(groups), 0);
        nested = Ui.startNext(groups, ListContractor.class);
        // Tapping row 0, Market, in the nested list must carry the choice back through the groups
        // to the pick list, which finishes with it.
        Ui.tap(rows(nested), 0);
        Ui.finish(groups, nested);
        Ui.finish(list, groups);
        assertEquals("Market", ((Contractor) shadowOf(list).getResultIntent().getSerializableExtra("CONTRACTOR_ITEM")).Name);
        assertTrue(list.isFinishing());
    }
}
