/*
 * Checks the data layer's document rules without any screen: approval and rollback of purchase and
 * sales invoices, stock drawn from purchase parties, payments against an invoice, deletion guards,
 * an approval limit and the choice of sale price. setUp stores one category, unit, good and
 * contractor. approvedPurchase, sale, stock and parties build documents and read state back
 * through the DBAdapter's adapters. Each test compares stock, parties, journal records, contractor
 * balance and status around approve or rollback.
 */
package co.branetec.tradeaccounting.entities;

import android.app.Application;
import android.preference.PreferenceManager;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

/** Approval, rollback, payment and deletion rules of the data layer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentRulesTest {

    private Application ctx;
    private DBAdapter db;
    private GoodsCategory gc;
    private UOM uom;
    private Good good;
    private Contractor contractor;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        db = new DBAdapter(ctx).open();
        gc = TestData.category(db, "Drinks");
        uom = TestData.uom(db, "pcs");
        good = TestData.good(db, "Juice", gc, uom, 1, 9);
        contractor = TestData.contractor(db, "Shop");
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Stores and approves a one-line purchase with price as the third line argument and price * 2
     * as the fourth. Approval copies the fourth to the good's Price1, so a price of 5 gives Price1
     * 10.
     */
    private PurchaseInvoice approvedPurchase(double qty, double price) throws Exception {
        PurchaseInvoice pi = TestData.document(ctx, db, new PurchaseInvoice(), contractor,
                TestData.line(good, qty, price, price * 2));
        pi.approve(ctx, db.getDatabase());
        return pi;
    }

    /**
     * Stores a sales invoice without approving it; the line's third argument is 0 and the last is
     * the sale price.
     */
    private SalesInvoice sale(double qty, double price) throws Exception {
        return TestData.document(ctx, db, new SalesInvoice(), contractor, TestData.line(good, qty, 0, price));
    }

    private double stock() {
        return db.goodAdapter.getItem(good.Id).Quantity;
    }

    /**
     * Current quantities of the good's purchase parties as getPurchaseParties returns them; in
     * these tests the first purchase comes first.
     */
    private ArrayList<Double> parties() {
        ArrayList<Double> list = new ArrayList<Double>();
        for (DocumentDetail d : db.documentDetailAdapter.getPurchaseParties(good.Id, false, false))
            list.add(d.CurrentQuantity);
        return list;
    }

    @Test
    public void purchaseInvoiceApprovalAddsStockAndPartyAndRollbackTakesThemBack() throws Exception {
        PurchaseInvoice pi = approvedPurchase(10, 5);

        // Approving 10 at 5 gives stock 10, a party of 10 and one journal record. It also sets the
        // contractor balance to 50 (10 × 5), the status to 1 and Price1 to 10.
        assertEquals(10, stock(), 0.001);
        assertEquals(10.0, parties().get(0), 0.001);
        assertEquals(1, db.inventoryJournalAdapter.getRecordsByDocumentNumber(pi.Id).size());
        assertEquals(50, db.contractorAdapter.getItem(contractor.Id).Saldo, 0.001);
        assertEquals(1, db.purchaseInvoiceAdapter.getItem(pi.Id).Status);
        assertEquals(10, db.goodAdapter.getItem(good.Id).Price1, 0.001);

        // Rollback reverses stock, journal and balance, and leaves status 8.
        pi.rollback(ctx, db.getDatabase());

        assertEquals(0, stock(), 0.001);
        assertEquals(0, db.inventoryJournalAdapter.getRecordsByDocumentNumber(pi.Id).size());
        assertEquals(0, db.contractorAdapter.getItem(contractor.Id).Saldo, 0.001);
        assertEquals(8, db.purchaseInvoiceAdapter.getItem(pi.Id).Status);
    }

    @Test
    public void salesInvoiceTakesStockFromPartiesInOrderAndRollbackReturnsIt() throws Exception {
        // Parties of 4 at 5 and 6 at 6 exist; selling 7 empties the first and leaves 3 in the
        // second, with one journal record per party touched.
        approvedPurchase(4, 5);
        approvedPurchase(6, 6);
        SalesInvoice si = sale(7, 10);

        si.approve(ctx, db.getDatabase());

        assertEquals(3, stock(), 0.001);
        assertEquals(0.0, parties().get(0), 0.001);
        assertEquals(3.0, parties().get(1), 0.001);
        assertEquals(2, db.inventoryJournalAdapter.getRecordsByDocumentNumber(si.Id).size());
        SalesInvoice stored = db.salesInvoiceAdapter.getItem(si.Id);
        // The line's purchase price is the weighted cost: 4 × 5 + 3 × 6 = 38 over 7 units, about
        // 5.43.
        assertEquals(38.0 / 7, stored.detail.get(0).PurchasePrice, 0.001);
        assertEquals(38, stored.getPurchaseAmount(), 0.001);

        // Rollback returns each party to its bought quantity, 4 and 6, and stock to 10.
        si.rollback(ctx, db.getDatabase());

        assertEquals(10, stock(), 0.001);
        assertEquals(4.0, parties().get(0), 0.001);
        assertEquals(6.0, parties().get(1), 0.001);
        assertEquals(0, db.inventoryJournalAdapter.getRecordsByDocumentNumber(si.Id).size());
    }

    @Test
    public void salesInvoiceWithoutStockIsRefusedUnlessNegativeRestsAreAllowed() throws Exception {
        // With no stock, approval throws the not-enough-quantity message naming the good. Stock
        // stays 0, and the invoice is stored with status 8.
        SalesInvoice si = sale(5, 10);
        try {
            si.approve(ctx, db.getDatabase());
            fail();
        } catch (ApproveException e) {
            assertEquals(ctx.getString(R.string.msgNotEnoughQuantity, "Juice"), e.getMessage());
        }
        assertEquals(0, stock(), 0.001);
        assertEquals(8, db.salesInvoiceAdapter.getItem(si.Id).Status);

        approvedPurchase(2, 5);
        // The NegativeRestsAllow preference lets a sale of 5 against a party of 2 go through,
        // leaving stock and that party at -3.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("NegativeRestsAllow", true).commit();
        SalesInvoice allowed = sale(5, 10);
        allowed.approve(ctx, db.getDatabase());

        assertEquals(-3, stock(), 0.001);
        assertEquals(-3.0, parties().get(0), 0.001);
    }

    @Test
    public void payInSlipPaysAnApprovedInvoiceButNotMoreThanIsDue() throws Exception {
        approvedPurchase(10, 5);
        // Selling 10 at 10 makes 100 due, and a slip of 40 is recorded as the invoice's
        // AmountPaid.
        SalesInvoice si = sale(10, 10);
        si.approve(ctx, db.getDatabase());

        PayInSlip slip = new PayInSlip();
        slip.setContractorItem(contractor);
        slip.TopDocumentId = si.Id;
        slip.Amount = 40;
        slip.approve(ctx, db.getDatabase());
        assertEquals(40, db.salesInvoiceAdapter.getItem(si.Id).AmountPaid, 0.001);

        // A further 70 exceeds the 60 still due, so approval throws and AmountPaid stays 40; only
        // the first 11 characters of the resource text are compared.
        PayInSlip tooMuch = new PayInSlip();
        tooMuch.setContractorItem(contractor);
        tooMuch.TopDocumentId = si.Id;
        tooMuch.Amount = 70;
        try {
            tooMuch.approve(ctx, db.getDatabase());
            fail();
        } catch (ApproveException e) {
            assertTrue(e.getMessage().startsWith(ctx.getString(R.string.msgPaymentMoreThenNeed).substring(0, 11)));
        }
        assertEquals(40, db.salesInvoiceAdapter.getItem(si.Id).AmountPaid, 0.001);

        // An invoice with a payment against it cannot be rolled back.
        try {
            db.salesInvoiceAdapter.getItem(si.Id).rollback(ctx, db.getDatabase());
            fail();
        } catch (RollbackException e) {
            assertEquals(ctx.getString(R.string.msgRollbackPaymentExists), e.getMessage());
        }
    }

    @Test
    public void linesOfEveryDocumentAndTheirCopiesKeepTheirGoods() throws Exception {
        Good tea = TestData.good(db, "Tea", gc, uom, 1, 4);
        approvedPurchase(1, 5);
        TestData.document(ctx, db, new PurchaseInvoice(), contractor, TestData.line(tea, 2, 3, 4));
        // Every line returned by getList(0), from the approved and the unapproved purchase alike,
        // must resolve its good.
        for (DocumentDetail line : db.documentDetailAdapter.getList(0))
            assertNotNull(line.getGoodItem());

        // getCopy keeps GoodId even when the good was set only by id.
        DocumentDetail stored = new DocumentDetail();
        stored.GoodId = tea.Id;
        assertEquals(tea.Id, stored.getCopy().GoodId);
    }

    @Test
    public void approvedDocumentsCategoriesWithGoodsAndUsedUnitsAreNotDeleted() throws Exception {
        // Each adapter refuses deletion with its own message: for the approved invoice, for the
        // category holding Juice and for the unit Juice uses. The invoice and the category are
        // still stored afterwards.
        PurchaseInvoice pi = approvedPurchase(1, 5);
        try {
            db.documentAdapter.deleteItem(pi);
            fail();
        } catch (DeleteItemException e) {
            assertEquals(ctx.getString(R.string.msgCantDeleteAllreadyApproved), e.getMessage());
        }
        try {
            db.goodsCategoryAdapter.deleteItem(gc.Id);
            fail();
        } catch (DeleteItemException e) {
            assertEquals(ctx.getString(R.string.msgGoodsCategoryContainGoods), e.getMessage());
        }
        try {
            db.uOMAdapter.deleteItem(uom.Id);
            fail();
        } catch (DeleteItemException e) {
            assertEquals(ctx.getString(R.string.msgUOMContainGoods), e.getMessage());
        }
        assertNotNull(db.purchaseInvoiceAdapter.getItem(pi.Id));
        assertEquals("Drinks", db.goodsCategoryAdapter.getItem(gc.Id).Name);
    }

    @Test
    public void withoutKeyTheEleventhApprovalOfADayIsRefused() throws Exception {
        // Ten documents saved with status 1 through update, not approve, count toward the limit.
        // The next approval throws the limit message and adds no stock.
        for (int i = 0; i < 10; i++) {
            PurchaseInvoice done = TestData.document(ctx, db, new PurchaseInvoice(), contractor);
            done.Status = 1;
            done.update(ctx, db.getDatabase(), false);
        }
        PurchaseInvoice pi = TestData.document(ctx, db, new PurchaseInvoice(), contractor, TestData.line(good, 1, 5, 6));
        try {
            pi.approve(ctx, db.getDatabase());
            fail();
        } catch (ApproveException e) {
            assertEquals(ctx.getString(R.string.msgDocumentLimitExceed), e.getMessage());
        }
        assertEquals(0, stock(), 0.001);
    }

    @Test
    public void listedGoodsKeepTheirTypeAndPrice1ContractorsBuyAtPrice1() throws Exception {
        // Delivery, stored with type argument 2, keeps GoodType 2 when read back through the list
        // query.
        Good service = TestData.good(db, "Delivery", gc, uom, 2, 3);
        Good listed = null;
        for (Good g : db.goodAdapter.getList(null, 0, false, 0, false))
            if (g.Id == service.Id)
                listed = g;
        assertEquals(2, listed.GoodType);

        // With DiscountType 2 on the contractor, a new line takes Price1 9 rather than Price2 7.
        good.Price1 = 9;
        good.Price2 = 7;
        contractor.DiscountType = 2;
        SalesInvoice si = new SalesInvoice();
        si.setContractorItem(contractor);
        assertEquals(9, si.documentDetailNew(good).SalePrice, 0.001);
    }
}
