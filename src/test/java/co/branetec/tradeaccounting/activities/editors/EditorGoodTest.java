/*
 * Drives the goods editor as a user would. Each test opens the editor for a new good (Id 0), types
 * into its fields and saves by pressing Back and answering the dialog with the positive button.
 * Robolectric does not launch child screens by itself, so each add button's editor is built from
 * the intent the goods editor asked for, filled in, and its result is handed back with
 * receiveResult. Every test gets a database holding a Drinks category and a pcs unit, and after
 * saving reads the good back by the Id the editor returned.
 */
package co.branetec.tradeaccounting.activities.editors;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorBarcode;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGood;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGoodsCategory;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorUOM;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Barcode;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.UOM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The goods editor as a user drives it: typing, add buttons, picture, saving with back. */
@RunWith(RobolectricTestRunner.class)
public class EditorGoodTest {

    /**
     * Opened before each test and closed after it. TestData and the checks on saved goods use it.
     */
    private DBAdapter db;
    /**
     * Stored before each test; newGoodIsSavedWithTheBackKey expects a new good saved without
     * picking one to end up with this category's Id.
     */
    private GoodsCategory drinks;
    /**
     * Stored before each test; the same test expects the saved good to carry this unit's Id.
     */
    private UOM pcs;

    @Before
    public void setUp() throws Exception {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        drinks = TestData.category(db, "Drinks");
        pcs = TestData.uom(db, "pcs");
    }

    @After
    public void tearDown() {
        db.close();
    }

    private EditorGood open() {
        // Id 0 opens the editor for a new good.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorGood.class).putExtra("Id", 0);
        EditorGood editor = Robolectric.buildActivity(EditorGood.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void saveWithBack(EditorGood editor) {
        // Back raises a dialog, and its positive button answers it. Idling the main looper
        // afterwards lets the save and any posted work run before the test checks.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Runs the barcode editor for one code. It presses the add button, builds EditorBarcode from
     * the intent the goods editor asked for, types the code and presses OK. It then hands the
     * result back to the goods editor.
     */
    private static void addBarcode(EditorGood editor, String text) {
        ((Button) editor.findViewById(R.id.btnBarcodeAddNew)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        EditorBarcode barcode = Robolectric.buildActivity(EditorBarcode.class, started.intent).setup().get();
        ((EditText) barcode.findViewById(R.id.editBarcode)).setText(text);
        ((Button) barcode.findViewById(R.id.btnOk)).performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(barcode).getResultCode(), shadowOf(barcode).getResultIntent());
    }

    @Test
    public void newGoodIsSavedWithTheBackKey() throws Exception {
        // Milk already owns barcode 4820000000024, so adding the same code to the new good is
        // refused with a message naming Milk.
        Good milk = TestData.good(db, "Milk", drinks, pcs, 1, 3);
        Barcode taken = new Barcode();
        taken.Name = "4820000000024";
        milk.listBarcodes.add(taken);
        db.goodAdapter.update(milk);
        EditorGood editor = open();
        ((EditText) editor.findViewById(R.id.editGoodItemName)).setText("Juice");
        EditText price1 = editor.findViewById(R.id.editPrice1);
        // The price field gets focus before the text is set, as it would when a user types into
        // it.
        price1.requestFocus();
        price1.setText("12.5");
        ((EditText) editor.findViewById(R.id.editSKU)).setText("J-1");
        addBarcode(editor, "4820000000024");
        assertEquals(editor.getString(R.string.msgBarcodeAllreadyExist, "4820000000024", "Milk"), latestMessage());
        // A code that no other good has. It is the only barcode the saved good may end up with.
        addBarcode(editor, "4820000000017");

        saveWithBack(editor);

        assertTrue(editor.isFinishing());
        // The editor returns the new good's Id in its result intent, and that Id is used to load
        // the saved good from the database.
        Good saved = db.goodAdapter.getItem(shadowOf(editor).getResultIntent().getIntExtra("Id", 0));
        assertEquals("Juice", saved.Name);
        assertEquals("J-1", saved.SKU);
        assertEquals(12.5, saved.Price1, 0.001);
        assertEquals(drinks.Id, saved.GoodsCategoryId);
        assertEquals(pcs.Id, saved.UOMId);
        // Exactly one barcode is stored, because the refused duplicate was not kept.
        assertEquals(1, saved.listBarcodes.size());
        assertEquals("4820000000017", saved.listBarcodes.get(0).Name);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void goodWithoutNameIsRefusedAndTheEditorStaysOpen() {
        EditorGood editor = open();
        ((EditText) editor.findViewById(R.id.editSKU)).setText("X");

        // Only SKU is filled in, so the save is expected to fail with msgGoodsItemNameIsEmpty and
        // the editor stays open.
        saveWithBack(editor);

        assertEquals(editor.getString(R.string.msgGoodsItemNameIsEmpty), latestMessage());
        assertFalse(editor.isFinishing());
        // No good was stored in this test, and the list is expected to hold a single entry with Id
        // 0, so the refused save added nothing.
        assertEquals(1, db.goodAdapter.getList(null, 0, false, 0, false).size());
        assertEquals(0, db.goodAdapter.getList(null, 0, false, 0, false).get(0).Id);
    }

    @Test
    public void categoryAndUnitAddedFromTheAddButtonsAreSelected() {
        EditorGood editor = open();
        ShadowActivity shadow = shadowOf(editor);

        ((Button) editor.findViewById(R.id.btnGoodsCategoryAddNew)).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The editor asks for a category with request code 11, for a unit with 10 and for a
        // picture with 30. Each result is handed back under the code that was asked for.
        assertEquals(11, started.requestCode);
        EditorGoodsCategory category = Robolectric.buildActivity(EditorGoodsCategory.class, started.intent).setup().get();
        ((EditText) category.findViewById(R.id.editGoodsCategory)).setText("Snacks");
        ((Button) category.findViewById(R.id.btnGoodsCategoryOk)).performClick();
        shadow.receiveResult(started.intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());

        ((Button) editor.findViewById(R.id.btnUOMAddNew)).performClick();
        started = shadow.getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        EditorUOM unit = Robolectric.buildActivity(EditorUOM.class, started.intent).setup().get();
        ((EditText) unit.findViewById(R.id.editUOM)).setText("box");
        ((Button) unit.findViewById(R.id.btnUOMOk)).performClick();
        shadow.receiveResult(started.intent, shadowOf(unit).getResultCode(), shadowOf(unit).getResultIntent());

        // getDataItem is the good being edited. The category and unit added through the child
        // editors are already selected on it before any save.
        assertEquals("Snacks", editor.getDataItem().getGoodsCategory().Name);
        assertEquals("box", editor.getDataItem().getUOM().Name);
    }

    @Test
    public void pickedPictureIsStoredWithTheGood() throws Exception {
        // A real 40×20 PNG is written to app storage, so the editor has a decodable image behind
        // the file URI it gets back.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        EditorGood editor = open();
        ((EditText) editor.findViewById(R.id.editGoodItemName)).setText("Juice");
        ((Button) editor.findViewById(R.id.btnLoadPicture)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(30, started.requestCode);
        // The picture is returned as if a picker had chosen this file: RESULT_OK, with the file
        // URI as the data.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        saveWithBack(editor);

        Good saved = db.goodAdapter.getItem(shadowOf(editor).getResultIntent().getIntExtra("Id", 0));
        // Saving stores exactly one image with the good, and its Image1 bytes are not empty.
        assertEquals(1, saved.listGoodsImages.size());
        assertTrue(saved.getFirstImage().Image1.length > 0);
    }
}
