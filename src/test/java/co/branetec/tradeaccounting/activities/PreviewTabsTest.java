/*
 * Checks the good and contractor preview screens. Each is a TabActivity whose title shows the item
 * name and whose tab host holds an info tab and a notes tab. Rows are stored through TestData into
 * a fresh DBAdapter opened per test. Each tab's activity is then started from the intent its tab
 * spec holds, after the tab's label is checked, and info fields are read straight from their
 * TextViews.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.Good;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The good and contractor previews: a title over an info tab and a notes tab. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTabsTest {

    /**
     * The application serves as the context for the database, string lookups and the tab label
     * checks.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Opened before each test and closed after it. TestData and the extra updates in each test
     * write through it.
     */
    private DBAdapter db;

    @Before
    public void setUp() {
        db = new DBAdapter(ctx).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads one cell of a table row, for rows whose label and value are separate views.
     */
    private static String text(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    /** Starts the activity of a tab from the tab's own intent, as the tab host does. */
    private Activity tab(TabActivity preview, String tag, Class<? extends Activity> type, int label) {
        // Uses two shadows: the TabHost's shadow finds the spec by its tag, and the spec's shadow
        // exposes the indicator label and the content intent.
        ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(preview.getTabHost()).getSpecByTag(tag));
        assertEquals(ctx.getString(label), spec.getIndicatorLabel());
        return Ui.start(type, spec.getContentAsIntent());
    }

    @Test
    public void goodPreviewShowsItsInfoAndNotes() throws Exception {
        Good juice = TestData.good(db, "Juice", TestData.category(db, "Drinks"), TestData.uom(db, "pcs"), 1, 5);
        juice.SKU = "J-1";
        juice.Comment = "Keep cold";
        juice.Quantity = 7;
        // SKU, comment and quantity are set after TestData has stored the good, so a second update
        // saves them.
        db.goodAdapter.update(juice);
        // This good has type 2 and the same category and unit. The info screen hides the quantity
        // row for it, while the type 1 good shows that row.
        Good delivery = TestData.good(db, "Delivery", juice.getGoodsCategory(), juice.getUOM(), 2, 3);

        PreviewGood preview = Ui.start(PreviewGood.class, new Intent().putExtra("Id", juice.Id));
        assertEquals("Juice", text(preview, R.id.txtTabTitle));
        Activity info = tab(preview, "good_info", PreviewGoodInfo.class, R.string.txtInfo);
        assertEquals("J-1", text(info, R.id.txtSKU));
        TableRow comment = (TableRow) info.findViewById(R.id.txtComment).getParent();
        // The notes label and the comment text sit in separate cells of one row, so the two cells
        // are joined before comparing.
        assertEquals(ctx.getString(R.string.txtNotes) + "Keep cold", text(comment, 0) + text(comment, 1));
        assertEquals("Drinks", text(info, R.id.txtGoodsCategory));
        assertEquals("pcs", text(info, R.id.txtUOM1));
        assertEquals(juice.getSalePrice1Formatted(), text(info, R.id.txtPrice1));
        assertEquals(View.VISIBLE, info.findViewById(R.id.trQuantity).getVisibility());
        tab(preview, "good_notes", PreviewGoodNotes.class, R.string.txtNotes);

        Activity service = Ui.start(PreviewGoodInfo.class, new Intent().putExtra("Id", delivery.Id));
        assertEquals(View.GONE, service.findViewById(R.id.trQuantity).getVisibility());
        // With Id 0 the good preview is expected to finish at once.
        assertTrue(Ui.start(PreviewGood.class, new Intent().putExtra("Id", 0)).isFinishing());
    }

    @Test
    public void contractorPreviewShowsItsInfoAndNotes() throws Exception {
        Contractor shop = TestData.contractor(db, "Shop");
        shop.City = "Leeds";
        shop.Zip = "LS1";
        shop.Telephone = "555-01";
        // City, zip and phone are set after TestData stored the contractor, so a second update
        // saves them.
        db.contractorAdapter.update(shop);

        PreviewContractor preview = Ui.start(PreviewContractor.class, new Intent().putExtra("Id", shop.Id));
        assertEquals("Shop", text(preview, R.id.txtTabTitle));
        Activity info = tab(preview, "contractor_info", PreviewContractorInfo.class, R.string.txtInfo);
        // The expected text has two spaces between the city and the zip.
        assertEquals("Leeds  LS1", text(info, R.id.txtCityStateZip));
        assertEquals("555-01", text(info, R.id.txtTelephone));
        // "Group" is the name TestData.contractor gives to every group it creates.
        assertEquals("Group", text(info, R.id.txtContractorGroup));
        tab(preview, "contractor_notes", PreviewContractorNotes.class, R.string.txtNotes);
    }
}
