/*
 * Tests the document line editor on its own, started with a DocumentDetail extra for DocumentType
 * 1, plus the two helper screens it opens for results. setUp stores a good with three prices and
 * builds a line for one piece at 20, with 12 pieces per pack. Each test edits fields, presses OK
 * and reads the DocumentDetail sent back in the result intent. Helper screens are built from the
 * intents the editor started, and their results are returned by hand with receiveResult.
 * Robolectric does not pass results between activities on its own.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.branetec.agclasses.views.EditTextNumeric;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.activities.others.PackageCalculatorActiviy;
import co.branetec.tradeaccounting.activities.others.SelectorSalePrices;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The document line editor with its sale-price selector and package calculator. */
@RunWith(RobolectricTestRunner.class)
public class EditorDocumentDetailTest {

    private EditorDocumentDetail editor;
    /**
     * Kept so the locale and deleted-good tests can launch a second editor with the same extras.
     */
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        Good good = TestData.good(db, "Juice", TestData.category(db, "Drinks"), TestData.uom(db, "pcs"), 1, 20);
        // Price2 and Price3 give the sale-price selector distinct values, 18 and 15; update stores
        // them before the adapter is closed.
        good.Price2 = 18;
        good.Price3 = 15;
        good.update(RuntimeEnvironment.getApplication(), db.getDatabase());
        db.close();
        DocumentDetail line = TestData.line(good, 1, 0, 20);
        // Twelve pieces per pack is the size the package calculator test relies on.
        line.QuantityInPack = 12;
        intent = new Intent(RuntimeEnvironment.getApplication(), EditorDocumentDetail.class)
                .putExtra("DocumentType", 1).putExtra("DOCUMENT_DETAIL_ITEM", line);
        editor = Robolectric.buildActivity(EditorDocumentDetail.class, intent).setup().get();
    }

    private DocumentDetail resultLine(Activity activity) {
        return (DocumentDetail) shadowOf(activity).getResultIntent().getExtras().get("DOCUMENT_DETAIL_ITEM");
    }

    @Test
    public void quantityAndDiscountComeBackWithOk() {
        EditText quantity = editor.findViewById(R.id.editQuantity);
        quantity.setText("3");
        EditText discount = editor.findViewById(R.id.editDiscountPercent);
        // The discount field gets focus before its text changes, as when a user types into it.
        discount.requestFocus();
        discount.setText("10");
        ((Button) editor.findViewById(R.id.btnOk)).performClick();

        // The expected sale price of 18 is 20 less 10 percent, and 3 × 18 gives the amount of 54.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        DocumentDetail line = resultLine(editor);
        assertEquals(3, line.Quantity, 0.001);
        assertEquals(18, line.SalePrice, 0.001);
        assertEquals(54, line.getSaleAmount(), 0.001);
    }

    @Test
    public void plusAndMinusSetTheQuantityWhileThePriceIsBeingTyped() {
        EditText price = editor.findViewById(R.id.editSalePrice);
        // The price field has focus, yet plus and minus still change the quantity: 1 + 1 + 1 − 1 =
        // 2, and at the typed price 2 × 25 = 50.
        price.requestFocus();
        ((Button) editor.findViewById(R.id.btnPlus)).performClick();
        ((Button) editor.findViewById(R.id.btnPlus)).performClick();
        ((Button) editor.findViewById(R.id.btnMinus)).performClick();
        price.setText("25");
        ((Button) editor.findViewById(R.id.btnOk)).performClick();

        DocumentDetail line = resultLine(editor);
        assertEquals(2, line.Quantity, 0.001);
        assertEquals(50, line.getSaleAmount(), 0.001);
    }

    @Test
    public void aLeadingDotIsTheDecimalCommaWhereTheLocaleHasOne() {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as decimal separator, and a leading dot must still be
        // read as 0.5 there.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The editor is built after the default locale changes, so it sees the German
            // settings.
            EditorDocumentDetail german = Robolectric.buildActivity(EditorDocumentDetail.class, intent).setup().get();
            ((EditText) german.findViewById(R.id.editQuantity)).setText(".5");
            ((Button) german.findViewById(R.id.btnOk)).performClick();
            assertEquals(0.5, resultLine(german).Quantity, 0.001);
        } finally {
            // Restores the default locale so the later tests in the same JVM are not affected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aLineWhoseGoodWasDeletedStillOpens() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        Good tea = TestData.good(db, "Tea", TestData.category(db, "Hot drinks"), TestData.uom(db, "cup"), 1, 4);
        DocumentDetail line = TestData.line(tea, 1, 0, 4);
        // The good is deleted after the line is built, so the line refers to a good no longer in
        // the database. The editor must still open and show an empty name.
        db.goodAdapter.deleteItem(tea);
        db.close();
        EditorDocumentDetail opened = Robolectric.buildActivity(EditorDocumentDetail.class,
                intent.putExtra("DOCUMENT_DETAIL_ITEM", line)).setup().get();
        assertEquals("", ((TextView) opened.findViewById(R.id.txtGoodItemName)).getText().toString());
    }

    @Test
    public void salePriceIsPickedFromTheGoodsPrices() {
        ((Button) editor.findViewById(R.id.btnSalePriceSelect)).performClick();
        // The selector is built from the intent the editor started for a result, so it gets the
        // same extras.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        SelectorSalePrices selector = Robolectric.buildActivity(SelectorSalePrices.class, started.intent).setup().get();
        // Position 2 is the third entry, expected to carry Price3 = 15.
        shadowOf(selector.getListView()).performItemClick(2);
        // The selector's result code and intent are handed back to the editor by hand.
        shadowOf(editor).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        ((Button) editor.findViewById(R.id.btnOk)).performClick();
        assertEquals(15, resultLine(editor).SalePrice, 0.001);
    }

    @Test
    public void packageCalculatorTurnsPacksAndPiecesIntoTheQuantity() {
        ((Button) editor.findViewById(R.id.btnPackageCalculator)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        PackageCalculatorActiviy calculator = Robolectric.buildActivity(PackageCalculatorActiviy.class, started.intent).setup().get();
        ((EditText) calculator.findViewById(R.id.editQuantityPack)).setText("2");
        EditText pieces = calculator.findViewById(R.id.editQuantityAdd);
        pieces.requestFocus();
        pieces.setText("1");
        ((Button) calculator.findViewById(R.id.btnOk)).performClick();
        assertEquals(25, resultLine(calculator).Quantity, 0.001);

        // Once that result reaches the editor, its numeric quantity field must read 25.
        shadowOf(editor).receiveResult(started.intent, shadowOf(calculator).getResultCode(), shadowOf(calculator).getResultIntent());
        assertEquals(25, ((EditTextNumeric) editor.findViewById(R.id.editQuantity)).getValue(), 0.001);
    }
}
