/*
 * Checks the document preview screen from export to output. Each test builds an in-memory
 * document, renders it through an export class and opens PreviewDocument with the same extras the
 * editor passes. It then inspects one of four outputs: the HTML loaded into the WebView, the file
 * written for e-mail, the record posted to the local test server, or the bytes written to a shadow
 * Bluetooth socket. The base class starts the server and points HostingPort at it, and company
 * adds the shop details printed in headers. Background work is awaited by polling while idling the
 * main looper, and dropDriver clears the static printer driver between tests.
 */
package co.branetec.tradeaccounting.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.branetec.agclasses.exceptions.DocumentNotApprovedException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.export.Export;
import co.branetec.tradeaccounting.export.DocumentExport.CustomerOrderExport;
import co.branetec.tradeaccounting.export.DocumentExport.DocumentExport;
import co.branetec.tradeaccounting.export.DocumentExport.PayInSlipExport;
import co.branetec.tradeaccounting.export.DocumentExport.SalesInvoiceExport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * LoadedWebView replaces Robolectric's WebView shadow for every test in this class, so the preview
 * sees a view with a real frame and a fixed content height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewDocumentTest.LoadedWebView.class)
public class PreviewDocumentTest extends TcuServerTestBase {

	/** Robolectric renders no page: the view takes its frame and reports a short document's height. */
	@Implements(WebView.class)
	public static class LoadedWebView extends ShadowWebView {
		/**
		 * The WebView this shadow belongs to. The real View code needs it to run setFrame on.
		 */
		@RealObject
		private WebView real;

		/**
		 * A reflector over View, so setFrame can reach the framework's View implementation from
		 * inside the shadow.
		 */
		@ForType(View.class)
		interface ViewFrame {
			@Direct
			boolean setFrame(int left, int top, int right, int bottom);
		}

		/**
		 * Forwarding to View keeps the frame the layout assigns, so the view's width and height
		 * are the sizes it was laid out with.
		 */
		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
		}

		@Implementation
		protected int getContentHeight() {
			// A fixed height of 400, as a short loaded page would report. Robolectric loads no
			// page, so it would otherwise give no useful height.
			return 400;
		}

		@Implementation
		protected float getScale() {
			// With a scale of 1, any height computed as content height times scale stays 400.
			return 1f;
		}
	}

	/**
	 * The Robolectric application, used as the context for exports, preferences and string
	 * lookups.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void company() {
		// These shop details go into the headers of generated pages and receipts. The tests look
		// for "Corner Store" in both.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("CompanyName", "Corner Store").putString("CompanyAddress", "5 High St")
			.putString("CityStateZip", "Leeds LS1").putString("CompanyPhone", "555-0100").commit();
	}

	@After
	public void dropDriver() {
		// The driver is a static field on the application class, so it outlives the activity.
		// Closing and nulling it keeps one test's printer connection from reaching the next test.
		if (TradeAccountingApplication.printerDriver != null)
			TradeAccountingApplication.printerDriver.closePrinter();
		TradeAccountingApplication.printerDriver = null;
	}

	/**
	 * Gives a goods document the test customer, a number, a 20% tax rate and one line of 3 units
	 * of a good priced 12.5, which the tests expect to show as 3 × 12.50 = 37.50. Status 1 is
	 * accepted by the exports, while unapprovedDocumentIsRefused shows that Status 8 is refused.
	 */
	private static <T extends GoodsDocument> T withLine(T doc, String number) throws Exception {
		doc.setContractorItem(customer());
		doc.DocumentNumber = number;
		doc.TaxRate = 0.2;
		Good tea = new Good();
		tea.Id = 7;
		tea.Name = "Green tea";
		tea.Price1 = 12.5;
		// The line is built from the good itself. The tests expect it to carry the 12.50 price, so
		// only the quantity is set here.
		DocumentDetail line = doc.documentDetailNew(tea);
		line.setQuantity(3);
		doc.addDetailItem(line);
		doc.Status = 1;
		return doc;
	}

	private static Contractor customer() {
		Contractor c = new Contractor();
		c.Name = "Acme Cafe";
		c.Address = "1 Main St";
		c.City = "Springfield";
		c.EMail = "buyer@example.com";
		// A balance of -40, which the pay-in slip test checks through the contractor's own
		// formatting.
		c.Saldo = -40;
		return c;
	}

	/** The extras EditorDocument.printPreview hands to the preview. */
	private PreviewDocument open(DocumentExport export, Document doc) throws Exception {
		// The HTML and the print text are rendered here, before the screen starts, just as the
		// editor does. Every test then compares the screen's output with these extras.
		Intent intent = new Intent(app, PreviewDocument.class)
			.putExtra("email", doc.getContractorItem().EMail)
			.putExtra("fileName", export.generateFilename())
			.putExtra("htmlString", export.getHtmlString(doc))
			.putExtra("simpleTextPrintString", export.getPrintString(doc))
			.putExtra("DocumentType", doc.DocumentType)
			.putExtra("directPrint", false);
		// setup runs create, start and resume. Idling the main looper afterwards lets posted work
		// finish before the test reads the page.
		PreviewDocument activity = Robolectric.buildActivity(PreviewDocument.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String shownPage(PreviewDocument activity) throws Exception {
		// Robolectric records the data passed to loadData. It is URL-decoded here so the tests can
		// match plain HTML text.
		return URLDecoder.decode(shadowOf(activity.webView).getLastLoadData().data, "UTF-8");
	}

	/**
	 * Polls up to 200 times, 50 ms apart, which is about 10 seconds. Between checks it idles the
	 * main looper so results posted by background threads can run. The final assertTrue fails the
	 * test if the condition never held.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Scans every dialog shown so far, not only the latest, for an AlertDialog whose message view
	 * holds exactly this text. A dialog shown later, such as a progress dialog, therefore cannot
	 * hide the match.
	 */
	private static boolean dialogShown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView text = d.findViewById(android.R.id.message);
			if (d instanceof AlertDialog && text != null && message.equals(text.getText().toString()))
				return true;
		}
		return false;
	}

	@Test
	public void previewSalesInvoiceShowsLinesTotalsAndComment() throws Exception {
		SalesInvoice invoice = withLine(new SalesInvoice(), "SI-12");
		// The dollar sign must come through unchanged in the page's supporting-document line.
		invoice.SupportingDocument = "Order 5 paid $10";
		String page = shownPage(open(new SalesInvoiceExport(app), invoice));

		assertTrue(page, page.contains("Sales invoice No SI-12"));
		assertTrue(page, page.contains("<b>Corner Store</b>"));
		assertTrue(page, page.contains("Customer: <b>Acme Cafe</b>"));
		assertTrue(page, page.contains("<td>Green tea</td><td align=right>12.50</td><td align=right>37.50</td>"));
		assertTrue(page, page.contains("<b>37.50</b>"));
		// 6.25 equals 37.50 × 0.2 / 1.2, and the invoice total shown stays 37.50.
		assertTrue(page, page.contains("6.25"));
		assertTrue(page, page.contains("Supporting document: Order 5 paid $10"));
	}

	@Test
	public void previewCustomerOrderShowsLinesAndNoCommentBlock() throws Exception {
		String page = shownPage(open(new CustomerOrderExport(app), withLine(new CustomerOrder(), "CO-3")));

		assertTrue(page, page.contains("Customer order No CO-3"));
		assertTrue(page, page.contains("<td>Green tea</td><td align=right>12.50</td><td align=right>37.50</td>"));
		// 45.00 equals 37.50 × 1.2, so the order total is above the line sum, unlike the invoice's
		// 37.50 in the test above.
		assertTrue(page, page.contains("<b>45.00</b>"));
		assertFalse(page, page.contains("Supporting document"));
	}

	@Test
	public void previewPayInSlipShowsPayerAmountAndBalance() throws Exception {
		PayInSlip slip = new PayInSlip();
		slip.setContractorItem(customer());
		slip.DocumentNumber = "PIS-4";
		slip.Amount = 25;
		slip.SupportingDocument = "Invoice SI-12";
		slip.Status = 1;
		String page = shownPage(open(new PayInSlipExport(app), slip));

		assertTrue(page, page.contains("Cash receipt No PIS-4"));
		assertTrue(page, page.contains("Received from: <b>Acme Cafe</b>"));
		assertTrue(page, page.contains("Amount: <b>25.00 $</b>"));
		assertTrue(page, page.contains("Supporting document: Invoice SI-12"));
		// The expected balance comes from getSaldoFormatted on a fresh customer rather than a
		// literal, so the check follows the contractor's own format for -40.
		assertTrue(page, page.contains("Customer balance: " + customer().getSaldoFormatted()));
	}

	/**
	 * Dollar signs in customer and good names must appear exactly as typed in all three HTML
	 * exports.
	 */
	@Test
	public void namesWithADollarSignAreExportedAsTyped() throws Exception {
		SalesInvoice invoice = withLine(new SalesInvoice(), "SI-20");
		invoice.getContractorItem().Name = "Buck$ Deli";
		invoice.detail.get(0).getGoodItem().Name = "Gift card $20";
		CustomerOrder order = withLine(new CustomerOrder(), "CO-4");
		order.detail.get(0).getGoodItem().Name = "Gift card $20";
		PayInSlip slip = new PayInSlip();
		slip.setContractorItem(invoice.getContractorItem());
		slip.DocumentNumber = "PIS-5";
		slip.Status = 1;

		String page = new SalesInvoiceExport(app).getHtmlString(invoice);
		assertTrue(page, page.contains("Customer: <b>Buck$ Deli</b>") && page.contains("<td>Gift card $20</td>"));
		page = new CustomerOrderExport(app).getHtmlString(order);
		assertTrue(page, page.contains("<td>Gift card $20</td>"));
		page = new PayInSlipExport(app).getHtmlString(slip);
		assertTrue(page, page.contains("Received from: <b>Buck$ Deli</b>"));
	}

	@Test
	public void printStringIsOfTheDocumentGiven() throws Exception {
		SalesInvoiceExport export = new SalesInvoiceExport(app);
		export.getHtmlString(withLine(new SalesInvoice(), "SI-21"));
		SalesInvoice invoice = withLine(new SalesInvoice(), "SI-22");
		invoice.getContractorItem().Name = "Bay Bakery";
		String receipt = export.getPrintString(invoice);
		assertTrue(receipt, receipt.contains("SI-22") && receipt.contains("Bay Bakery"));

		PayInSlip slip = new PayInSlip();
		slip.setContractorItem(customer());
		slip.DocumentNumber = "PIS-6";
		slip.Status = 1;
		receipt = new PayInSlipExport(app).getPrintString(slip);
		assertTrue(receipt, receipt.contains("PIS-6") && receipt.contains("Acme Cafe"));
		receipt = new CustomerOrderExport(app).getPrintString(withLine(new CustomerOrder(), "CO-5"));
		assertTrue(receipt, receipt.contains("CO-5") && receipt.contains("Acme Cafe"));
	}

	@Test
	public void unapprovedDocumentIsRefused() throws Exception {
		SalesInvoice invoice = withLine(new SalesInvoice(), "SI-13");
		// With Status 8, getHtmlString throws DocumentNotApprovedException carrying the
		// msgCantPrintNotApproved text. fail() runs only if nothing is thrown.
		invoice.Status = 8;
		try {
			new SalesInvoiceExport(app).getHtmlString(invoice);
			fail();
		} catch (DocumentNotApprovedException e) {
			assertEquals(app.getString(R.string.msgCantPrintNotApproved), e.getMessage());
		}
	}

	@Test
	public void emailWritesTheFileAndSendsIt() throws Exception {
		PreviewDocument activity = open(new SalesInvoiceExport(app), withLine(new SalesInvoice(), "SI-14"));
		// clickMenuItem invokes the menu item's handler without opening the menu.
		shadowOf(activity).clickMenuItem(R.id.mnuItemSendEmail);

		// The file is expected in Export.EXPORT_PATH under the fileName extra. That name must be
		// SI_, eight digits, six digits, three digits and .html, and the file must hold exactly
		// the htmlString extra.
		File file = new File(Export.EXPORT_PATH, activity.getIntent().getStringExtra("fileName"));
		assertTrue(file.getName().matches("SI_\\d{8}_\\d{6}_\\d{3}\\.html"));
		assertEquals(activity.getIntent().getStringExtra("htmlString"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// The started intent wraps the send intent in EXTRA_INTENT, so the test unwraps it to
		// check the action, the customer's address and the file attached as the stream.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("buyer@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sendToPrintServerPostsTheHtml() throws Exception {
		PreviewDocument activity = open(new SalesInvoiceExport(app), withLine(new SalesInvoice(), "SI-19"));
		shadowOf(activity).clickMenuItem(R.id.mnuItemSendToPrintServer);

		// Sending finishes off the main thread, and the msgBackupUploaded toast marks that it is
		// done. After that the server must hold exactly one PrintDocuments record whose HtmlString
		// equals the page.
		waitFor(() -> app.getString(R.string.msgBackupUploaded).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.list("PrintDocuments").size());
		assertEquals(activity.getIntent().getStringExtra("htmlString"), server.list("PrintDocuments").get(0).get("HtmlString"));
	}

	@Test
	public void printServerConnectionFailureShowsTheErrorDialog() throws Exception {
		// Binding port 0 takes a free port, and closing the socket at once leaves a port that
		// nothing listens on. Pointing HostingPort at it makes the connection fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("HostingPort", String.valueOf(closed.getLocalPort())).commit();
		PreviewDocument activity = open(new SalesInvoiceExport(app), withLine(new SalesInvoice(), "SI-15"));
		shadowOf(activity).clickMenuItem(R.id.mnuItemSendToPrintServer);

		waitFor(() -> dialogShown(app.getString(R.string.msgCantCreateConnection)));
	}

	@Test
	public void printOnTheSelectedBluetoothPrinter() throws Exception {
		// The shadow adapter is switched on so the print path finds Bluetooth enabled.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		((ShadowBluetoothAdapter) shadowOf(adapter)).setEnabled(true);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("PrinterSelection", "bth://00:11:22:33:44:55").commit();
		PreviewDocument activity = open(new SalesInvoiceExport(app), withLine(new SalesInvoice(), "SI-16"));
		shadowOf(activity).clickMenuItem(R.id.mnuItemPrint);

		waitFor(() -> TradeAccountingApplication.printerDriver != null
			&& TradeAccountingApplication.printerDriver.isPrinterConnected());
		// The driver's private socket field is read by reflection. Robolectric's shadow socket
		// keeps everything written to its output stream in a sink the test can read.
		BluetoothSocket socket = ReflectionHelpers.getField(TradeAccountingApplication.printerDriver, "socket");
		InputStream printed = shadowOf(socket).getOutputStreamSink();
		StringBuilder receipt = new StringBuilder();
		// Reads whatever bytes have arrived, one char each, and keeps polling until the text ends
		// with "=\n\n", which the test takes as the end of the receipt.
		waitFor(() -> {
			while (printed.available() > 0)
				receipt.append((char) printed.read());
			return receipt.toString().endsWith("=\n\n");
		});
		assertTrue(receipt.toString(), receipt.toString().startsWith("Sales invoice SI-16\nCorner Store\n"));
		assertTrue(receipt.toString(), receipt.toString().contains("Green tea\n3 X 12.50 $"));
		assertTrue(receipt.toString(), receipt.toString().contains("= 37.50 $\n"));
	}

	@Test
	public void printWithoutBluetoothShowsTheMessage() throws Exception {
		// Reports that the device has no Bluetooth, so printing is expected to stop with
		// msgBluetoothNotAvailable.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("PrinterSelection", "bth://00:11:22:33:44:55").commit();
		PreviewDocument activity = open(new SalesInvoiceExport(app), withLine(new SalesInvoice(), "SI-17"));
		shadowOf(activity).clickMenuItem(R.id.mnuItemPrint);

		waitFor(() -> dialogShown(app.getString(R.string.msgBluetoothNotAvailable)));
	}

	@Test
	public void printOnAnUnsupportedConnectionClosesTheProgress() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("PrinterSelection", "usb://printer").commit();
		PreviewDocument activity = open(new SalesInvoiceExport(app), withLine(new SalesInvoice(), "SI-23"));
		shadowOf(activity).clickMenuItem(R.id.mnuItemPrint);

		waitFor(() -> dialogShown("Unsupported connection string"));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void printWithNoPrinterSelectedSaysNotConnected() throws Exception {
		// No PrinterSelection is stored in this test, and printing is expected to report
		// printer_not_connected.
		PreviewDocument activity = open(new SalesInvoiceExport(app), withLine(new SalesInvoice(), "SI-18"));
		shadowOf(activity).clickMenuItem(R.id.mnuItemPrint);

		waitFor(() -> dialogShown(app.getString(R.string.printer_not_connected)));
	}
}
