/*
 * Drives the contractor and sales invoice editors through their screens in TCU Mobile mode. It
 * then checks what `server.list` holds, the local database and the activity results. Each test
 * opens its own DBAdapter. The @Before hook stores the application type before any activity
 * starts. The second test later switches that mode to check the editor's menu.
 */
package co.branetec.tradeaccounting.activities.editors;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.PreviewDocument;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorContractor;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorDeliveryPoint;
import co.branetec.tradeaccounting.activities.editors.document.EditorSalesInvoice;
import co.branetec.tradeaccounting.activities.lists.ListContractor;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.SalesInvoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** In TCU Mobile mode the editors send contractors and documents to the accounting server (the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SendToServerTest extends TcuServerTestBase {

    /**
     * Robolectric's application context, used for the preference writes, the database adapters and
     * string lookups.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void tcuMobile() {
        // commit() writes synchronously, so the mode is already stored when the test body starts
        // its first activity.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ApplicationType", "TCU Mobile").commit();
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.lstMainList);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedContractorWithADeliveryPointGoesToTheServer() throws Exception {
        DBAdapter db = new DBAdapter(ctx).open();
        TestData.contractor(db, "Shop");
        // Mode 0 opens the list for browsing; ListContractorTest uses Mode 1 for picking.
        ListContractor list = Ui.start(ListContractor.class, new Intent().putExtra("Mode", 0));
        Ui.click(list, R.id.fabAddNew);
        EditorContractor editor = Ui.startNext(list, EditorContractor.class);
        ((EditText) editor.findViewById(R.id.editContractorName)).setText("Kiosk");
        Ui.click(editor, R.id.btnDeliveryPointAddNew);
        EditorDeliveryPoint point = Ui.startNext(editor, EditorDeliveryPoint.class);
        ((EditText) point.findViewById(R.id.editDeliveryAddress)).setText("2 Station Rd");
        // Once the delivery point editor confirms, the contractor editor's list must hold exactly
        // that one point before the contractor is saved.
        Ui.click(point, R.id.btnOk);
        Ui.finish(editor, point);
        assertEquals(1, ((ListView) editor.findViewById(R.id.lstDeliveryPoints)).getCount());
        // Leaving the editor asks whether to save, and answering yes saves the contractor; the
        // assertions below expect it to have been sent.
        Ui.back(editor);
        Ui.answer(Ui.YES);

        // The newest record under Contractors is the last element of the list. It carries the name
        // and the delivery points as a nested list of maps.
        Map<String, Object> sent = server.list("Contractors").get(server.list("Contractors").size() - 1);
        assertEquals("Kiosk", sent.get("Name"));
        assertEquals("2 Station Rd", ((List<Map<String, Object>>) sent.get("listDeliveryPoints")).get(0).get("Name"));
        // The editor's result intent returns the saved contractor's Id. It must equal the Id in
        // the sent record, and the delivery point must also be stored locally under that Id.
        int id = shadowOf(editor).getResultIntent().getIntExtra("Id", 0);
        assertEquals(((Number) sent.get("Id")).intValue(), id);
        assertEquals("2 Station Rd", db.deliveryPointAdapter.getList(id).get(0).Name);
        db.close();
    }

    @Test
    public void documentIsPrintPreviewedAndSentToTheServerFromItsEditor() throws Exception {
        DBAdapter db = new DBAdapter(ctx).open();
        Contractor shop = TestData.contractor(db, "Shop");
        Good juice = TestData.good(db, "Juice", TestData.category(db, "Drinks"), TestData.uom(db, "pcs"), 1, 5);
        // Sets Juice's stock to 2, the same quantity as the invoice line, and stores it before the
        // invoice is built.
        juice.Quantity = 2;
        db.goodAdapter.update(juice);
        SalesInvoice si = TestData.document(ctx, db, new SalesInvoice(), shop, TestData.line(juice, 2, 0, 5));
        // The adapter is closed before the activities run.
        db.close();
        // DocumentType 1 lists sales invoices, and the only one stored is the first row.
        ListDocument list = Ui.start(ListDocument.class, new Intent().putExtra("DocumentType", 1));
        Ui.tap(rows(list), 0);
        EditorSalesInvoice editor = Ui.startNext(list, EditorSalesInvoice.class);
        // Approval asks for confirmation, answered yes.
        Ui.click(editor, R.id.btnApprove);
        Ui.answer(Ui.YES);

        // Print preview must start PreviewDocument with the rendered HTML in the htmlString extra,
        // and that HTML must contain the invoice number.
        Ui.option(editor, R.id.mnuItemPrintPreview);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewDocument.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("htmlString").contains(si.DocumentNumber));

        Ui.option(editor, R.id.mnuItemUploadToDB);
        // The upload must end with the export-complete message before the sent documents are read;
        // the newest one must carry this invoice's number.
        awaitDialog(ctx.getString(R.string.msgDataExportComplete));
        List<Map<String, Object>> documents = server.list("Documents");
        assertEquals(si.DocumentNumber, documents.get(documents.size() - 1).get("DocumentNumber"));

        // With the application type switched away from TCU Mobile, the upload item must be hidden
        // when the options menu is built again.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ApplicationType", "Trade Accounting").commit();
        assertFalse(Ui.option(editor, 0).findItem(R.id.mnuItemUploadToDB).isVisible());
    }
}
