/*
 * Drives the goods and cash document editors from the document list, tapping through them the way
 * a user would. It checks totals, stock and payments in the database. setUp stores the contractor
 * Shop, the good Juice sold at 5, and an approved purchase invoice for 10 pieces at purchase price
 * 2, so every test starts with 10 in stock. The adapter stays open so tests can read stock, and
 * tearDown closes it. newDocument and fill open an empty document and add the contractor and one
 * Juice line through the pickers; the tests then approve, roll back, discount, mark up, pay or
 * copy it.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.lists.ListContractor;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.activities.lists.ListGood;
import co.branetec.tradeaccounting.activities.lists.ListGoodsCategory;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The document editors as a user drives them from the document list. */
@RunWith(RobolectricTestRunner.class)
public class EditorDocumentTest {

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
        // Approving this purchase invoice puts the 10 pieces into stock, which the sale test
        // reduces to 10 − 3 = 7.
        TestData.document(ctx, db, new PurchaseInvoice(), shop, TestData.line(juice, 10, 2, 5)).approve(ctx, db.getDatabase());
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lstMainList);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a new document of a type from its list. */
    private static <T extends EditorDocument> T newDocument(int type, Class<T> editor) {
        // DocumentType chooses the document kind: in these tests 1 opens sales invoices, 2
        // purchase invoices, 4 customer orders, 8 pay-in slips and 16 pay-out orders.
        ListDocument list = Ui.start(ListDocument.class, new Intent().putExtra("DocumentType", type));
        Ui.click(list, R.id.fabAddNew);
        return Ui.startNext(list, editor);
    }

    /** Picks the contractor, then adds a good through the category and goods lists with its quantity. */
    private static void fill(EditorGoodsDocument editor, String quantity, String purchasePrice) {
        Ui.click(editor, R.id.btnContractorSelect);
        ListContractor contractors = Ui.startNext(editor, ListContractor.class);
        // Each picker takes its first row, which is the only contractor, category and good stored
        // by setUp.
        Ui.tap(rows(contractors), 0);
        Ui.finish(editor, contractors);

        Ui.click(editor, R.id.btnDetailAddNew);
        ListGoodsCategory categories = Ui.startNext(editor, ListGoodsCategory.class);
        Ui.tap(rows(categories), 0);
        ListGood goods = Ui.startNext(categories, ListGood.class);
        Ui.tap(rows(goods), 0);
        EditorDocumentDetail line = Ui.startNext(goods, EditorDocumentDetail.class);
        ((EditText) line.findViewById(R.id.editQuantity)).setText(quantity);
        // The purchase price field gets focus and text only when a price is passed; for sales it
        // keeps the value it opened with.
        if (purchasePrice != null) {
            line.findViewById(R.id.editPurchasePrice).requestFocus();
            ((EditText) line.findViewById(R.id.editPurchasePrice)).setText(purchasePrice);
        }
        // The line editor, goods list and category list are closed innermost first, ending at the
        // document editor, which then holds the contractor and the new line.
        Ui.click(line, R.id.btnOk);
        Ui.finish(goods, line);
        goods.finish();
        Ui.finish(categories, goods);
        Ui.back(categories);
        Ui.finish(editor, categories);
    }

    @Test
    public void newSalesInvoiceIsFilledFromTheListsApprovedAndRolledBack() throws Exception {
        EditorSalesInvoice editor = newDocument(1, EditorSalesInvoice.class);
        fill(editor, "3", null);
        assertEquals("Shop", text(editor, R.id.txtContractorName));
        assertEquals(1, ((ListView) editor.findViewById(R.id.lstDetail)).getCount());
        // 3 pieces at 5 make the total of 15.
        assertEquals(Utils.MoneyFormat(15), text(editor, R.id.txtTotalAmount));

        Ui.click(editor, R.id.btnApprove);
        assertEquals(ctx.getString(R.string.msgApprovedSuccessfully), Ui.message());
        // Approval takes the 3 sold pieces out of stock, 10 − 3 = 7, and the button turns into
        // Rollback. Pressing it again rolls back and restores 10.
        assertEquals(7, db.goodAdapter.getItem(juice.Id).Quantity, 0.001);
        assertEquals(ctx.getString(R.string.btnRollback), ((Button) editor.findViewById(R.id.btnApprove)).getText().toString());

        Ui.click(editor, R.id.btnApprove);
        assertEquals(ctx.getString(R.string.msgRollBackSuccessfully), Ui.message());
        assertEquals(10, db.goodAdapter.getItem(juice.Id).Quantity, 0.001);
    }

    @Test
    public void discountOfASaleAndMarkupOfAPurchaseChangeTheirTotals() {
        EditorSalesInvoice sale = newDocument(1, EditorSalesInvoice.class);
        fill(sale, "2", null);
        Ui.option(sale, R.id.mnuItemSetDiscountPercent);
        EditorDiscount discount = Ui.startNext(sale, EditorDiscount.class);
        ((EditText) discount.findViewById(R.id.editDiscountPercent)).setText("10");
        Ui.click(discount, R.id.btnOk);
        Ui.finish(sale, discount);
        // 2 × 5 = 10 less 10 percent leaves a total of 9 and a discount of 1; a sale's menu has no
        // markup item.
        assertEquals(Utils.MoneyFormat(9), text(sale, R.id.txtTotalAmount));
        assertEquals(Utils.MoneyFormat(1), text(sale, R.id.txtDiscountSum));
        assertNull(Ui.option(sale, 0).findItem(R.id.mnuItemSetMarkup));

        EditorPurchaseInvoice purchase = newDocument(2, EditorPurchaseInvoice.class);
        // 4 pieces at purchase price 2 cost 8. A 50 percent markup makes the sale amount 12 and
        // the profit 12 − 8 = 4. The same EditorDiscount screen is used, labelled for markup, and
        // a purchase's menu has no discount item.
        fill(purchase, "4", "2");
        assertNull(Ui.option(purchase, 0).findItem(R.id.mnuItemSetDiscount));
        Ui.option(purchase, R.id.mnuItemSetMarkupPercent);
        EditorDiscount markup = Ui.startNext(purchase, EditorDiscount.class);
        assertEquals(ctx.getString(R.string.txtMarkupPercent), text(markup, R.id.txtDiscountPercent));
        ((EditText) markup.findViewById(R.id.editDiscountPercent)).setText("50");
        Ui.click(markup, R.id.btnOk);
        Ui.finish(purchase, markup);
        assertEquals(Utils.MoneyFormat(4), text(purchase, R.id.txtProfit));
        assertEquals(Utils.MoneyFormat(12), text(purchase, R.id.txtSaleAmount));
    }

    @Test
    public void prepaidCustomerOrderIsCopiedIntoASalesInvoiceThatBindsThePrepayment() throws Exception {
        EditorCustomerOrder editor = newDocument(4, EditorCustomerOrder.class);
        fill(editor, "2", null);
        Ui.option(editor, R.id.mnuItemSalesInvoice);
        // Copying into an invoice is refused while the order is unsaved; approving it, confirmed
        // with yes, gets past that.
        assertEquals(ctx.getString(R.string.msgCannotCopyDocumentIfNotSaved), Ui.message());
        Ui.click(editor, R.id.btnApprove);
        Ui.answer(Ui.YES);
        // Kept so its Id can be compared with the copied invoice's SourceDocumentId.
        CustomerOrder order = editor.getDataItem();

        Ui.click(editor, R.id.btnPayment);
        EditorPayInSlip payment = Ui.startNext(editor, EditorPayInSlip.class);
        EditText amount = payment.findViewById(R.id.editAmount);
        amount.requestFocus();
        // A prepayment of 4 against the order total of 2 × 5 = 10.
        amount.setText("4");
        Ui.click(payment, R.id.btnApprove);
        assertEquals(ctx.getString(R.string.msgApprovedSuccessfully), Ui.message());
        Ui.back(payment);
        Ui.finish(editor, payment);

        Ui.option(editor, R.id.mnuItemSalesInvoice);
        EditorSalesInvoice sale = Ui.startNext(editor, EditorSalesInvoice.class);
        assertEquals("Shop", text(sale, R.id.txtContractorName));
        // The copy carries the order's contractor and line, so its total is again 10.
        assertEquals(Utils.MoneyFormat(10), text(sale, R.id.txtTotalAmount));
        Ui.click(sale, R.id.btnApprove);
        // Approval first asks for confirmation, then reports that prepayments exist. Agreeing
        // binds them and reports one bound payment, so the paid amount shows the 4 paid earlier.
        Ui.answer(Ui.YES);
        assertEquals(ctx.getString(R.string.msgPrepaymentsExist), Ui.message());
        Ui.answer(Ui.YES);
        assertEquals(String.format(ctx.getString(R.string.msgPrepaymentsBinded), 1), Ui.message());
        assertEquals(order.Id, sale.getDataItem().SourceDocumentId);
        assertEquals(Utils.MoneyFormat(4), text(sale, R.id.txtAmountPaid));

        Ui.back(sale);
        Ui.finish(editor, sale);
        // Leaving the copied invoice leaves the order editor finishing as well.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void approvedInvoicesArePaidWithAPayInSlipAndAPayOutOrder() throws Exception {
        // An approved invoice for 2 Juice at 5 has 10 outstanding.
        TestData.document(ctx, db, new SalesInvoice(), shop, TestData.line(juice, 2, 0, 5)).approve(ctx, db.getDatabase());
        ListDocument sales = Ui.start(ListDocument.class, new Intent().putExtra("DocumentType", 1));
        Ui.tap(rows(sales), 0);
        EditorSalesInvoice sale = Ui.startNext(sales, EditorSalesInvoice.class);
        Ui.click(sale, R.id.btnPayment);
        EditorPayInSlip payIn = Ui.startNext(sale, EditorPayInSlip.class);
        // The pay-in slip opens with position 1 of its goods document spinner already selected, as
        // the invoice it pays.
        assertEquals(1, ((Spinner) payIn.findViewById(R.id.spnGoodsDocument)).getSelectedItemPosition());
        Ui.click(payIn, R.id.btnApprove);
        Ui.back(payIn);
        Ui.finish(sale, payIn);
        // The slip pays the full 10, after which the payment button is disabled.
        assertEquals(Utils.MoneyFormat(10), text(sale, R.id.txtAmountPaid));
        assertFalse(sale.findViewById(R.id.btnPayment).isEnabled());

        ListDocument purchases = Ui.start(ListDocument.class, new Intent().putExtra("DocumentType", 2));
        Ui.tap(rows(purchases), 0);
        EditorPurchaseInvoice purchase = Ui.startNext(purchases, EditorPurchaseInvoice.class);
        Ui.click(purchase, R.id.btnPayment);
        EditorPayOutOrder payOut = Ui.startNext(purchase, EditorPayOutOrder.class);
        Ui.click(payOut, R.id.btnApprove);
        Ui.back(payOut);
        Ui.finish(purchase, payOut);
        // The purchase invoice from setUp costs 10 × 2 = 20, all of it paid by the pay-out order.
        assertEquals(Utils.MoneyFormat(20), text(purchase, R.id.txtAmountPaid));
    }

    @Test
    public void cashDocumentsLeftWithoutSavingOpenAgain() {
        EditorPayInSlip payIn = newDocument(8, EditorPayInSlip.class);
        ((EditText) payIn.findViewById(R.id.editAmount)).setText("3");
        Ui.back(payIn);
        // Answering no leaves without saving, and a new document of the same type must still open
        // with its proper title.
        Ui.answer(Ui.NO);
        assertTrue(payIn.isFinishing());
        payIn = newDocument(8, EditorPayInSlip.class);
        assertEquals(ctx.getString(R.string.titlePayInSlip), payIn.getTitle().toString());

        EditorPayOutOrder payOut = newDocument(16, EditorPayOutOrder.class);
        ((EditText) payOut.findViewById(R.id.editAmount)).setText("3");
        Ui.back(payOut);
        Ui.answer(Ui.NO);
        payOut = newDocument(16, EditorPayOutOrder.class);
        assertEquals(ctx.getString(R.string.titlePayOutOrder), payOut.getTitle().toString());
    }
}
