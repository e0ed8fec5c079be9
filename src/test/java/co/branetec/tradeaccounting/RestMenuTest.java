/*
 * Builds the restaurant menu under Robolectric over a database filled in setUp with two
 * categories, three dishes that each have an 8x8 image, and two tables. The tests drive the menu
 * through taps, option items and results handed back from the screens it starts. AsyncTask work
 * runs inline because its executor is replaced, but delays posted to the main looper still have to
 * be idled. The order goes to the order editor and comes back by result; openOrder stores the
 * pending request in a field that returnFrom reads, so they must be called in that order.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.activities.PreviewDish;
import co.branetec.tradeaccounting.activities.editors.document.EditorMenuOrder;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.GoodsImage;
import co.branetec.tradeaccounting.entities.RestaurantTable;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.utils.TAPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The restaurant menu as the host starts it (its intent with GoodsCategoryPosition), with the dish
 * preview and the order editor it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RestMenuTest {

    /**
     * Holds the last table saved in the loop, Terrace, whose Id the table test compares with the
     * stored choice.
     */
    private RestaurantTable terrace;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so a load finishes inside the call that
        // starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        UOM pcs = TestData.uom(db, "pcs");
        GoodsCategory soups = TestData.category(db, "Soups");
        dish(db, "Solyanka", soups, pcs, 7);
        dish(db, "Borscht", soups, pcs, 5);
        dish(db, "Tea", TestData.category(db, "Drinks"), pcs, 2);
        // Window is saved first, and with no table chosen the menu shows Window.
        for (String name : new String[] {"Window", "Terrace"}) {
            terrace = new RestaurantTable();
            terrace.Name = name;
            db.restaurantTablesAdapter.update(terrace);
        }
        // The activities under test open their own adapter, so this one is closed first.
        db.close();
    }

    /**
     * Each dish gets a quantity of 10, a description of its name plus " of the day" and one 8x8
     * PNG image; the tests check the description and the 8-pixel image width.
     */
    private static void dish(DBAdapter db, String name, GoodsCategory gc, UOM u, double price) throws Exception {
        Good good = TestData.good(db, name, gc, u, 1, price);
        good.Quantity = 10;
        good.Description = name + " of the day";
        GoodsImage image = new GoodsImage();
        image.Image1 = Utils.bitmapToBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100);
        good.listGoodsImages.add(image);
        db.goodAdapter.update(good);
    }

    /**
     * Category positions follow name order: Drinks is 0 and Soups is 1, and Wine, added in one
     * test, is 2.
     */
    private static RestMenu start(int categoryPosition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestMenu.class)
                .putExtra("GoodsCategoryPosition", categoryPosition);
        return Robolectric.buildActivity(RestMenu.class, intent).setup().get();
    }

    /**
     * Builds a fresh row from the list's adapter instead of reading a laid-out child, so a row
     * exists even if the list was never measured.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Each label is followed by a space and the value, for example the amount label and 10 passed
     * through MoneyFormat, then the positions label and 2.
     */
    private static void assertTotals(RestMenu menu, double amount, int positions) {
        assertEquals(menu.getString(R.string.txtOrderedAmount) + " " + Utils.MoneyFormat(amount), text(menu, R.id.txtAmount));
        assertEquals(menu.getString(R.string.txtOrderedPositions) + " " + positions, text(menu, R.id.txtOrderedPositions));
    }

    /** Soups is at position 1 (categories sorted by name: Drinks, Soups). */
    private static RestMenu startInSoups() {
        RestMenu menu = start(1);
        assertEquals("Soups", menu.txtGoodsCategoryName.getText().toString());
        return menu;
    }

    private static void tapCategory(RestMenu menu, int position) {
        Gallery gallery = (Gallery) menu.findViewById(R.id.gallery);
        // Clicks the gallery item with a view built from its adapter, and passes the position as
        // the id as well.
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
    }

    /** The goods load in the background and the list shows them 300 ms after. */
    private static void pickCategory(RestMenu menu, int position) {
        // The tap starts the load, idle() runs what it posted, and the 300 ms advance lets the
        // delayed list update run.
        tapCategory(menu, position);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void pickingACategoryListsItsDishes() {
        RestMenu menu = start(0);
        assertEquals("Drinks", menu.txtGoodsCategoryName.getText().toString());
        assertEquals("Tea", text(row(menu, R.id.lstMainList, 0), R.id.txtGoodItemName));
        ListView list = (ListView) menu.findViewById(R.id.lstMainList);

        // while Soups loads, the shown list keeps Drinks' one row and can be laid out
        tapCategory(menu, 1);
        assertEquals(1, list.getAdapter().getCount());
        list.layout(0, 0, 480, 800);
        // pickCategory taps Soups again, then runs the looper through the 300 ms delay so the new
        // rows appear.
        pickCategory(menu, 1);

        assertEquals("Soups", menu.txtGoodsCategoryName.getText().toString());
        // Soups lists Borscht before Solyanka, in name order.
        assertEquals(2, list.getAdapter().getCount());
        View borscht = row(menu, R.id.lstMainList, 0);
        assertEquals("Borscht", text(borscht, R.id.txtGoodItemName));
        assertEquals(Utils.MoneyFormat(5), text(borscht, R.id.txtPrice));
        assertEquals("Borscht of the day", text(borscht, R.id.txtDescription));
        // 8 is the width of the bitmap made in dish, so the row shows the stored image decoded.
        assertEquals(8, ((ImageView) borscht.findViewById(R.id.imgGoodIsFull)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aCategoryWithNoDishOnHandShowsTheNoItemsRow() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Cider gets no quantity, unlike the dishes, which get 10.
        TestData.good(db, "Cider", TestData.category(db, "Wine"), TestData.uom(db, "l"), 1, 3.2);
        db.close();

        // Wine sorts after Drinks and Soups, so it is position 2; with its only good not on hand,
        // the list holds the single no-items row.
        RestMenu menu = start(2);

        assertEquals("Wine", menu.txtGoodsCategoryName.getText().toString());
        assertEquals(1, ((ListView) menu.findViewById(R.id.lstMainList)).getAdapter().getCount());
        assertEquals(menu.getString(R.string.txtNoItemsFound), text(row(menu, R.id.lstMainList, 0), R.id.txtGoodItemName));
    }

    @Test
    public void aDataExchangeThatLeavesFewerCategoriesShowsTheFirst() {
        RestMenu menu = startInSoups();
        Menu options = new RoboMenu(menu);
        menu.onCreateOptionsMenu(options);
        // The data import item starts the exchange screen for a result; Soups is deleted before
        // that result comes back.
        menu.onOptionsItemSelected(options.findItem(R.id.mnuItemTCUDataImport));
        IntentForResult exchange = shadowOf(menu).getNextStartedActivityForResult();
        DBAdapter db = new DBAdapter(menu).open();
        db.getDatabase().delete(db.goodsCategoryAdapter.getTableName(), "Name = ?", new String[] {"Soups"});
        db.close();

        // The menu was at position 1, but only Drinks is left, so it falls back to the first
        // category.
        shadowOf(menu).receiveResult(exchange.intent, Activity.RESULT_OK, null);

        assertEquals("Drinks", menu.txtGoodsCategoryName.getText().toString());
        assertEquals("Tea", text(row(menu, R.id.lstMainList, 0), R.id.txtGoodItemName));
    }

    @Test
    public void dishesAreAddedFromTheListAndFromThePreview() {
        RestMenu menu = startInSoups();
        View borscht = row(menu, R.id.lstMainList, 0);
        borscht.findViewById(R.id.btnAddToOrder).performClick();
        // Two taps on the same dish make one order line of quantity 2: the amount is 2 x 5 = 10
        // and the positions count 2.
        borscht.findViewById(R.id.btnAddToOrder).performClick();
        assertTotals(menu, 10, 2);
        assertEquals(1, menu.customerOrder.detail.size());

        // the preview's "add to order" adds the dish, its "back to menu" adds nothing
        for (int button : new int[] {R.id.btnAddToOrder, R.id.btnReturnToMenu}) {
            // The second row is Solyanka at 7; tapping its image opens the preview for a result.
            row(menu, R.id.lstMainList, 1).findViewById(R.id.imgGoodIsFull).performClick();
            IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
            PreviewDish preview = Robolectric.buildActivity(PreviewDish.class, started.intent).setup().get();
            assertEquals("Solyanka", text(preview, R.id.txtGoodItemName));
            assertEquals("Solyanka of the day", text(preview, R.id.txtDescription));
            assertEquals(8, ((ImageView) preview.findViewById(R.id.imgGood)).getDrawable().getIntrinsicWidth());
            preview.findViewById(button).performClick();
            assertTrue(preview.isFinishing());
            // Passes the preview's result code and intent back to the menu, as the system would.
            shadowOf(menu).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
            // Totals are 17 and 3 after either button: the first pass adds 7 to 10, and the second
            // pass adds nothing.
            assertTotals(menu, 17, 3);
        }
    }

    /**
     * Set by openOrder and read by returnFrom, so a result always answers the editor opened most
     * recently.
     */
    private IntentForResult orderRequest;

    private EditorMenuOrder openOrder(RestMenu menu) {
        menu.findViewById(R.id.btnViewOrder).performClick();
        orderRequest = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(EditorMenuOrder.class.getName(), orderRequest.intent.getComponent().getClassName());
        // The editor is built from the very intent the menu started, so it receives the menu's
        // order.
        return Robolectric.buildActivity(EditorMenuOrder.class, orderRequest.intent).setup().get();
    }

    private void returnFrom(EditorMenuOrder editor, RestMenu menu) {
        shadowOf(menu).receiveResult(orderRequest.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Expects the menu in Soups: it adds Borscht and Solyanka there, then Tea from Drinks, giving
     * 5 + 7 + 2 = 14 over 3 positions.
     */
    private static void addAll(RestMenu menu) {
        for (int i = 0; i < 2; i++)
            row(menu, R.id.lstMainList, i).findViewById(R.id.btnAddToOrder).performClick();
        pickCategory(menu, 0);
        row(menu, R.id.lstMainList, 0).findViewById(R.id.btnAddToOrder).performClick();
        assertTotals(menu, 14, 3);
    }

    @Test
    public void theOrderIsOpenedChangedAndBroughtBackToTheMenu() {
        RestMenu menu = startInSoups();
        addAll(menu);
        EditorMenuOrder editor = openOrder(menu);

        // lines sorted by category, then name, a category heads only its first line
        String[] names = {"Tea", "Borscht", "Solyanka"};
        // Drinks heads Tea and Soups heads Borscht; Solyanka shares Soups, so its header is gone.
        int[] header = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View line = row(editor, R.id.lstDetail, i);
            assertEquals(names[i], text(line, R.id.txtGoodItemName));
            assertEquals(header[i], line.findViewById(R.id.txtGoodCategoryName).getVisibility());
        }
        assertEquals("Soups", text(row(editor, R.id.lstDetail, 1), R.id.txtGoodCategoryName));

        View borscht = row(editor, R.id.lstDetail, 1);
        // Plus on Borscht raises its quantity from 1 to 2.
        borscht.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", text(borscht, R.id.txtQuantity));
        // Minus on Tea, which has quantity 1, removes its line, leaving 2 lines led by Borscht;
        // the amount is 2 x 5 + 7 = 17 over 3 positions.
        row(editor, R.id.lstDetail, 0).findViewById(R.id.btnMinus).performClick();
        assertEquals(2, ((ListView) editor.findViewById(R.id.lstDetail)).getAdapter().getCount());
        assertEquals("Borscht", text(row(editor, R.id.lstDetail, 0), R.id.txtGoodItemName));
        assertEquals(Utils.MoneyFormat(17), text(editor, R.id.txtAmount));
        assertEquals("3", text(editor, R.id.txtOrderedPositions));

        editor.findViewById(R.id.btnReturnToMenu).performClick();
        // Return to menu finishes with RESULT_CANCELED, yet the menu still shows the editor's
        // totals of 17 and 3.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        returnFrom(editor, menu);
        assertTotals(menu, 17, 3);
    }

    @Test
    public void leavingTheOrderByBackOrByPlacingItKeepsTheMenusOrder() {
        RestMenu menu = startInSoups();
        addAll(menu);
        EditorMenuOrder editor = openOrder(menu);
        // Leaving by back, with nothing changed in the editor, keeps the menu's totals of 14 and
        // 3.
        editor.onBackPressed();
        returnFrom(editor, menu);
        assertTotals(menu, 14, 3);

        editor = openOrder(menu);
        // Placing the order finishes the editor, and the menu keeps its totals.
        editor.findViewById(R.id.btnPlaceOrder).performClick();
        assertTrue(editor.isFinishing());
        returnFrom(editor, menu);
        assertTotals(menu, 14, 3);
    }

    @Test
    public void placingTheOrderHandsTheChangedOrderBack() {
        RestMenu menu = startInSoups();
        addAll(menu);
        EditorMenuOrder editor = openOrder(menu);
        // Plus on Borscht, at index 1 after Tea, raises the total quantity from 3 to 4, which the
        // placed order carries in its result extra.
        row(editor, R.id.lstDetail, 1).findViewById(R.id.btnPlus).performClick();
        editor.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        CustomerOrder placed = (CustomerOrder) shadowOf(editor).getResultIntent().getExtras().get("CustomerOrder");
        assertEquals(4, placed.getSumQuantity(), 0.001);
    }

    @Test
    public void theTableIsChosenFromTheOptions() {
        RestMenu menu = start(0);
        // no table chosen yet: the first one is shown
        String table = menu.getString(R.string.txtTableNumber) + " ";
        assertEquals(table + "Window", text(menu, R.id.txtTableNumber));

        Menu options = new RoboMenu(menu);
        menu.onCreateOptionsMenu(options);
        menu.onOptionsItemSelected(options.findItem(R.id.mnuItemTableSelect));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both saved tables are offered; item 1 is Terrace.
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);

        assertEquals(table + "Terrace", text(menu, R.id.txtTableNumber));
        // The choice is stored, so a newly started menu also shows Terrace.
        assertEquals(terrace.Id, TAPreferences.getSetectedRestaurantTableId(menu));
        assertEquals(table + "Terrace", text(start(0), R.id.txtTableNumber));
    }

    @Test
    public void afterTheEvaluationPeriodTheMenuClosesWhenRegistrationFails() {
        // A start date long past puts the evaluation period behind, so opening the menu shows the
        // expired message.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DateOfStartEvaluation", "2020-01-01 00:00:00").commit();
        RestMenu menu = start(0);
        assertEquals("Evaluation period has expired!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Ui.backOnDialog().isShowing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog posts work to the main looper, which starts Registration for a
        // result once idled.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult registration = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Registration.class.getName(), registration.intent.getComponent().getClassName());
        // A cancelled registration closes the menu.
        shadowOf(menu).receiveResult(registration.intent, Activity.RESULT_CANCELED, null);
        assertTrue(menu.isFinishing());
    }
}
