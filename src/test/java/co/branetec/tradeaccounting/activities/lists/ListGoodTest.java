/*
 * Drives the goods list and the screens reached from it under Robolectric: search, filter,
 * category and unit lists, the good editor, card movement, purchase parties, image preview and
 * barcode scan. setUp stores two categories, one unit and three goods (Juice and Milk in Drinks,
 * Bread in Food). open starts the list with Mode 0, and names reads the shown good names into one
 * ';'-ended string. Each test acts as a user through Ui helpers: pick an option, take the started
 * activity with startNext, edit its views, confirm, and hand it back with finish before checking
 * the list again.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.ListGoodFilter;
import co.branetec.tradeaccounting.activities.PreviewGoodsImage;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGood;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGoodsCategory;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorUOM;
import co.branetec.tradeaccounting.activities.editors.document.EditorPurchaseInvoice;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Barcode;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.GoodsImage;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.entities.UOM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The goods list and the screens it opens, driven from the list as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class ListGoodTest {

    private Application ctx;
    private DBAdapter db;
    /**
     * Fixtures shared by the tests and rebuilt in setUp; Drinks holds Juice and Milk, Food holds
     * Bread.
     */
    private GoodsCategory drinks, food;
    private UOM pcs;
    private Good juice, milk, bread;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        db = new DBAdapter(ctx).open();
        drinks = TestData.category(db, "Drinks");
        food = TestData.category(db, "Food");
        pcs = TestData.uom(db, "pcs");
        juice = TestData.good(db, "Juice", drinks, pcs, 1, 5);
        milk = TestData.good(db, "Milk", drinks, pcs, 1, 3);
        bread = TestData.good(db, "Bread", food, pcs, 1, 2);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private ListGood open() {
        return Ui.start(ListGood.class, new Intent().putExtra("Mode", 0));
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lstMainList);
    }

    /**
     * Reads the item-name column of each row in order, e.g. "Juice;Milk;Bread;" for the three
     * fixture goods.
     */
    private static String names(Activity list) {
        StringBuilder s = new StringBuilder();
        ListView rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++)
            s.append(Ui.row(rows, i, R.id.txtGoodItemName)).append(';');
        return s.toString();
    }

    @Test
    public void searchShowsTheMatchingGoodsAndNamesTheQuery() throws Exception {
        // Giving Bread an SKU lets the second search match on SKU, since "rb-" is not part of its
        // name.
        bread.SKU = "RB-2";
        db.goodAdapter.update(bread);
        ListGood list = open();
        assertEquals("Juice;Milk;Bread;", names(list));

        // "ilk" matches only Milk as a part of its name, and the query then shows in the visible
        // filter bar as "\"ilk\"; ".
        list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ilk"));
        Ui.idle();

        assertEquals("Milk;", names(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutFilter).getVisibility());
        assertEquals("\"ilk\"; ", ((TextView) list.findViewById(R.id.txtFilter)).getText().toString());

        // The lower-case "rb-" still finds Bread through its SKU "RB-2", so SKU matching ignores
        // case, and the row shows that SKU.
        list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rb-"));
        Ui.idle();
        assertEquals("Bread;", names(list));
        assertEquals("RB-2", Ui.row(rows(list), 0, R.id.txtSKU));
    }

    @Test
    public void filterByCategoryTypeAndStockNarrowsTheList() throws Exception {
        // Juice gets stock 4, the only fixture good with stock. Delivery is stored with type
        // argument 2, so the type filter can drop it.
        juice.Quantity = 4;
        db.goodAdapter.update(juice);
        TestData.good(db, "Delivery", drinks, pcs, 2, 1);
        ListGood list = open();
        assertEquals("Delivery;Juice;Milk;Bread;", names(list));

        Ui.option(list, R.id.mnuItemFilter);
        // Position 1 in both spinners plus the in-stock box leave only Juice, and the filter bar
        // then names all three applied conditions.
        ListGoodFilter filter = Ui.startNext(list, ListGoodFilter.class);
        ((Spinner) filter.findViewById(R.id.spnGoodsCategory)).setSelection(1);
        ((Spinner) filter.findViewById(R.id.spnGoodType)).setSelection(1);
        Ui.idle();
        ((CheckBox) filter.findViewById(R.id.chkOnlyExists)).setChecked(true);
        Ui.click(filter, R.id.btnOk);
        Ui.finish(list, filter);

        assertEquals("Juice;", names(list));
        assertEquals("Goods category; Type; In stock; ", ((TextView) list.findViewById(R.id.txtFilter)).getText().toString());
    }

    @Test
    public void categoriesAreAddedRenamedDeletedAndOpenTheirGoods() {
        ListGood list = open();
        Ui.option(list, R.id.mnuItemGoodsCategories);
        ListGoodsCategory categories = Ui.startNext(list, ListGoodsCategory.class);
        ListView rows = rows(categories);
        // Row 0 is Drinks, whose count shows its two goods as "(2)  ".
        assertEquals("(2)  ", Ui.row(rows, 0, R.id.txtGoodsCount));

        Ui.option(categories, R.id.mnuItemNewGoodsCategory);
        EditorGoodsCategory editor = Ui.startNext(categories, EditorGoodsCategory.class);
        ((EditText) editor.findViewById(R.id.editGoodsCategory)).setText("Sweets");
        Ui.click(editor, R.id.btnGoodsCategoryOk);
        Ui.finish(categories, editor);
        // The new category Sweets lands at row 2, after Drinks and Food.
        assertEquals("Sweets", Ui.row(rows(categories), 2, R.id.txtItemListGoodsCategoryName));

        Ui.context(rows(categories), 2, R.id.mnuItemGoodsCategoryEdit);
        editor = Ui.startNext(categories, EditorGoodsCategory.class);
        ((EditText) editor.findViewById(R.id.editGoodsCategory)).setText("Candy");
        Ui.click(editor, R.id.btnGoodsCategoryOk);
        Ui.finish(categories, editor);
        // Renamed to Candy, it moves to row 0, so the rows follow the category name.
        assertEquals("Candy", Ui.row(rows(categories), 0, R.id.txtItemListGoodsCategoryName));

        // Deleting the empty Candy leaves two rows. Deleting Drinks, which holds goods, is refused
        // with a message.
        Ui.context(rows(categories), 0, R.id.mnuItemGoodsCategoryDelete);
        assertEquals(2, rows(categories).getCount());
        Ui.context(rows(categories), 0, R.id.mnuItemGoodsCategoryDelete);
        assertEquals(ctx.getString(R.string.msgGoodsCategoryContainGoods), Ui.message());

        // Tapping Food at row 1 opens a goods list limited to it, showing only Bread.
        Ui.tap(rows(categories), 1);
        ListGood foodGoods = Ui.startNext(categories, ListGood.class);
        assertEquals("Bread;", names(foodGoods));
    }

    @Test
    public void unitsOfMeasureAreAddedRenamedAndDeleted() {
        ListGood list = open();
        Ui.option(list, R.id.mnuItemUnitsOfMeasure);
        ListUOM units = Ui.startNext(list, ListUOM.class);

        Ui.option(units, R.id.mnuItemNewUOM);
        EditorUOM editor = Ui.startNext(units, EditorUOM.class);
        ((EditText) editor.findViewById(R.id.editUOM)).setText("box");
        Ui.click(editor, R.id.btnUOMOk);
        Ui.finish(units, editor);
        // Adding box gives two units, the new one at row 1.
        assertEquals(2, rows(units).getCount());

        // Unlike the category list, a plain tap on a unit row opens its editor.
        Ui.tap(rows(units), 1);
        editor = Ui.startNext(units, EditorUOM.class);
        ((EditText) editor.findViewById(R.id.editUOM)).setText("crate");
        Ui.click(editor, R.id.btnUOMOk);
        Ui.finish(units, editor);
        // Unit rows are TextViews themselves, so the adapter's view holds the renamed unit.
        assertEquals("crate", ((TextView) rows(units).getAdapter().getView(1, null, rows(units))).getText().toString());

        // Deleting box from the unit list's context menu leaves only the fixture unit pcs in the
        // database.
        Ui.context(rows(units), 1, R.id.mnuItemGoodsCategoryDelete);
        assertEquals(1, rows(units).getCount());
        assertEquals("pcs", db.uOMAdapter.getList(null).get(0).Name);
    }

    @Test
    public void goodsAreAddedEditedAndDeletedFromTheList() throws Exception {
        ListGood list = open();
        // The floating button opens an empty good editor. Leaving it with back and answering yes
        // saves Tea, which then shows between Milk and Bread.
        Ui.click(list, R.id.fabAddNew);
        EditorGood editor = Ui.startNext(list, EditorGood.class);
        ((EditText) editor.findViewById(R.id.editGoodItemName)).setText("Tea");
        Ui.back(editor);
        Ui.answer(Ui.YES);
        Ui.finish(list, editor);
        assertEquals("Juice;Milk;Tea;Bread;", names(list));

        // Row 2 is Tea; the editor opens with its stored name filled in.
        Ui.context(rows(list), 2, R.id.mnuItemGoodEdit);
        editor = Ui.startNext(list, EditorGood.class);
        assertEquals("Tea", ((EditText) editor.findViewById(R.id.editGoodItemName)).getText().toString());
        ((EditText) editor.findViewById(R.id.editGoodItemName)).setText("Green tea");
        Ui.back(editor);
        Ui.answer(Ui.YES);
        Ui.finish(list, editor);
        // Renamed to Green tea, the good moves to the top of the list.
        assertEquals("Green tea;Juice;Milk;Bread;", names(list));

        // Green tea, used in no document, is deleted from row 0.
        Ui.context(rows(list), 0, R.id.mnuItemGoodDelete);
        assertEquals("Juice;Milk;Bread;", names(list));

        Contractor shop = TestData.contractor(db, "Shop");
        // Once Juice is on a stored sales invoice, deleting it is refused with a message naming
        // it, and all three goods stay listed.
        TestData.document(ctx, db, new SalesInvoice(), shop, TestData.line(juice, 1, 0, 5));
        Ui.context(rows(list), 0, R.id.mnuItemGoodDelete);
        assertTrue(Ui.message().startsWith("Juice is in document"));
        assertEquals("Juice;Milk;Bread;", names(list));
    }

    @Test
    public void cardMovementAndPurchasePartiesOfAGood() throws Exception {
        Contractor shop = TestData.contractor(db, "Shop");
        // A purchase of 10 and a sale of 4 are both approved, giving Juice movements and one
        // purchase party.
        PurchaseInvoice pi = TestData.document(ctx, db, new PurchaseInvoice(), shop, TestData.line(juice, 10, 2, 5));
        pi.approve(ctx, db.getDatabase());
        TestData.document(ctx, db, new SalesInvoice(), shop, TestData.line(juice, 4, 0, 5)).approve(ctx, db.getDatabase());
        ListGood list = open();

        // The card movement list is titled with the good's name and has two rows. Row 1 shows
        // 10.000 incoming and 4.000 out, and its bottom line is visible.
        Ui.context(rows(list), 0, R.id.mnuItemCardMove);
        ListGoodsParty card = Ui.startNext(list, ListGoodsParty.class);
        assertEquals("Card movement: Juice", card.getTitle().toString());
        ListView moves = rows(card);
        assertEquals(2, moves.getCount());
        assertEquals("10.000", Ui.row(moves, 1, R.id.txtIncoming));
        assertEquals("4.000", Ui.row(moves, 1, R.id.txtExpences));
        assertEquals(View.VISIBLE, moves.getChildAt(1).findViewById(R.id.rowBottomLine).getVisibility());

        // The single party shows 6 left, 10 bought minus 4 sold. Tapping it opens the purchase
        // invoice editor with that invoice's Id as the "Id" extra.
        Ui.context(rows(list), 0, R.id.mnuItemPurchaseParties);
        ListGoodsParty parties = Ui.startNext(list, ListGoodsParty.class);
        assertEquals(1, rows(parties).getCount());
        assertEquals("6", Ui.row(rows(parties), 0, R.id.txtCurrentQuantity));
        Ui.tap(rows(parties), 0);
        Intent opened = shadowOf(parties).getNextStartedActivity();
        assertEquals(EditorPurchaseInvoice.class.getName(), opened.getComponent().getClassName());
        assertEquals(pi.Id, opened.getIntExtra("Id", 0));
    }

    @Test
    public void imagePreviewShowsThePictureAndDescription() throws Exception {
        GoodsImage image = new GoodsImage();
        // An 8 by 8 ARGB bitmap, compressed to PNG at quality 100, becomes the image bytes; update
        // stores it with the description.
        image.Image1 = co.branetec.agclasses.utils.Utils.bitmapToBytes(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888), android.graphics.Bitmap.CompressFormat.PNG, 100);
        juice.listGoodsImages.add(image);
        juice.Description = "Fresh orange juice";
        db.goodAdapter.update(juice);
        ListGood list = open();

        Ui.context(rows(list), 0, R.id.mnuImagePreview);
        PreviewGoodsImage preview = Ui.startNext(list, PreviewGoodsImage.class);

        // The preview is titled with the good name and shows its description and a drawable made
        // from the stored bytes.
        assertEquals("Juice", preview.getTitle().toString());
        assertEquals("Fresh orange juice", ((TextView) preview.findViewById(R.id.txtDescription)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.imgGood)).getDrawable());
    }

    @Test
    public void aScannedBarcodeOpensItsGoodOrIsReportedUnknown() throws Exception {
        // Milk gets the code that the scan result below returns.
        Barcode barcode = new Barcode();
        barcode.Name = "4820000000017";
        milk.listBarcodes.add(barcode);
        db.goodAdapter.update(milk);
        ListGood list = open();

        Ui.option(list, R.id.mnuItemSearchByBarcode);
        // The barcode option starts an activity for result with the
        // "com.google.zxing.client.android.SCAN" action; receiveResult feeds back a SCAN_RESULT
        // extra as a scanner would.
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4820000000017"));
        Intent opened = shadowOf(list).getNextStartedActivity();
        // A known code opens the good editor for its good, passed as the "Id" extra.
        assertEquals(EditorGood.class.getName(), opened.getComponent().getClassName());
        assertEquals(milk.Id, opened.getIntExtra("Id", 0));

        // An unknown code shows the not-found message formatted with that code.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "111"));
        assertEquals(ctx.getString(R.string.msgBarcodeNotFound, "111"), Ui.message());
    }
}
