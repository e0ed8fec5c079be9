/*
 * Tests the data exchange menu by clicking its list rows (row 0 imports, 1 exports new documents,
 * 2 exports all, 3 wipes the database) against the TcuServerTestBase server. Each test then checks
 * the local database or the server's lists. clickRow builds a new activity for every click.
 * awaitDialog is given the message text expected when an action ends. seedDocuments leaves its
 * DBAdapter open, and the caller closes it.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.ContractorGroup;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.entities.SalesInvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrandMenuDataExchangerTest extends TcuServerTestBase {

	/**
	 * performItemClick needs a row view, so the adapter builds one for the position; the position
	 * also serves as the id.
	 */
	private GrandMenuDataExchanger clickRow(int position) {
		GrandMenuDataExchanger activity = Robolectric.buildActivity(GrandMenuDataExchanger.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lstMainMenu);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return activity;
	}

	/** The sample data holds two items of each dictionary. */
	@Test
	public void importLoadsTheServersDictionariesIntoAnEmptyDatabase() throws Exception {
		// The invoice detail check below depends on document bodies being loaded with this setting
		// on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("LoadDocumentBody", true).commit();
		GrandMenuDataExchanger activity = clickRow(0);
		awaitDialog(activity.getString(R.string.msgDataImportComplete));

		DBAdapter db = new DBAdapter(activity).open();
		// The two-item counts here match the sample data described above.
		assertEquals(2, db.uOMAdapter.getList(null).size());
		assertEquals("Drinks", db.goodsCategoryAdapter.getItem(1).Name);
		Good water = db.goodAdapter.getItem(1);
		assertEquals("Mineral water 0.5 l", water.Name);
		assertEquals("4820000000017", water.listBarcodes.get(0).Name);
		assertEquals(1, water.listGoodsImages.size());
		assertEquals(2, db.contractorGroupAdapter.getList(null).size());
		Contractor shop = db.contractorAdapter.getItem(1);
		assertEquals(2, shop.listDeliveryPoints.size());
		SalesInvoice invoice = db.salesInvoiceAdapter.getItem(1);
		assertEquals("S-1", invoice.DocumentNumber);
		assertEquals(120, invoice.detail.get(0).Quantity, 0);
		assertEquals(40, db.payInSlipAdapter.getItem(2).Amount, 0);
		db.close();
	}

	/** A contractor with a saved customer order (Status 1) and an already sent sales invoice (Status 5). */
	private DBAdapter seedDocuments() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		ContractorGroup group = new ContractorGroup();
		group.Name = "Shops";
		db.contractorGroupAdapter.update(group);
		Contractor contractor = new Contractor();
		contractor.Name = "Kiosk";
		contractor.ContractorGroupId = group.Id;
		db.contractorAdapter.update(contractor);
		// Both documents are saved through documentAdapter against the same contractor.
		GoodsDocument order = new CustomerOrder(), invoice = new SalesInvoice();
		order.DocumentType = 4;
		order.DocumentNumber = "O-7";
		order.Status = 1;
		invoice.DocumentType = 1;
		invoice.DocumentNumber = "S-9";
		invoice.Status = 5;
		for (GoodsDocument doc : new GoodsDocument[] {order, invoice}) {
			doc.setContractorItem(contractor);
			db.documentAdapter.update(doc);
		}
		return db;
	}

	@Test
	public void exportSendsNewDocumentsAndMarksThemUploadedExportAllSendsEveryDocument() throws Exception {
		GrandMenuDataExchanger activity = clickRow(1);
		// On an empty database the export reports that nothing was found.
		awaitDialog(activity.getString(R.string.txtNoItemsFound));
		DBAdapter db = seedDocuments();

		activity = clickRow(1);
		awaitDialog(activity.getString(R.string.msgDataExportComplete));
		// The list grows to three with O-7 last, while the sent invoice S-9 (Status 5) is left
		// out.
		assertEquals(3, server.list("Documents").size());
		assertEquals("O-7", server.list("Documents").get(2).get("DocumentNumber"));
		// After the export the order carries Status 5, the value the seeded sent invoice has.
		assertEquals(5, db.customerOrderAdapter.getItem(1).Status);

		activity = clickRow(2);
		awaitDialog(activity.getString(R.string.msgDataExportComplete));
		// Exporting all adds one more document, S-9, at the end.
		assertEquals(4, server.list("Documents").size());
		assertEquals("S-9", server.list("Documents").get(3).get("DocumentNumber"));
		db.close();
	}

	@Test
	public void deleteWipesTheDatabaseOnlyAfterConfirming() throws Exception {
		DBAdapter db = seedDocuments();
		clickRow(3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Declining leaves the single seeded contractor in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, db.contractorAdapter.getList(null, 0, false, 0).size());

		clickRow(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.msgBaseCleared));
		db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// The contractor list still returns a first row, but it has Id 0, unlike the seeded
		// contractor.
		assertEquals(0, db.contractorAdapter.getList(null, 0, false, 0).get(0).Id);
		assertEquals(0, db.documentAdapter.getList("", "", false).size());
		db.close();
	}

	@Test
	public void importFromAServerThatDoesNotAnswerShowsTheError() throws Exception {
		// With the server stopped the connection is refused; the error dialog is checked as soon
		// as clickRow returns, without awaitDialog.
		server.stop();
		GrandMenuDataExchanger activity = clickRow(0);
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("refused"));
	}

	/**
	 * A server that takes the connection and never answers: the import gives up with the timeout.
	 * The socket closes after 30 s, so that a request without a timeout ends too.
	 */
	@Test
	public void importFromAServerThatNeverAnswersShowsTheTimeout() throws Exception {
		// Port 0 picks a free port. The socket is never accepted from, so a request gets no
		// answer.
		final ServerSocket silent = new ServerSocket(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("HostingPort", Integer.toString(silent.getLocalPort())).commit();
		new Thread(() -> { try { Thread.sleep(30000); silent.close(); } catch (Exception e) { } }).start();
		clickRow(0);
		// Closing here, once the click has returned, ends the socket before the 30 s thread would.
		silent.close();
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("timed out"));
	}

	/**
	 * The server loses a contractor after counting them (the counts are read before the click
	 * returns, the contractors last): the import still ends with what it has.
	 */
	@Test
	public void importEndsWhenAContractorIsDeletedOnTheServerMeanwhile() throws Exception {
		GrandMenuDataExchanger activity = clickRow(0);
		// Index 1 is removed after the click, while the contractors are still to be read.
		server.list("Contractors").remove(1);
		awaitDialog(activity.getString(R.string.msgDataImportComplete));
		DBAdapter db = new DBAdapter(activity).open();
		assertEquals("Corner shop", db.contractorAdapter.getItem(1).Name);
		db.close();
	}
}
