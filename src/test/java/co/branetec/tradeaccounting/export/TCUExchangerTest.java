/*
 * Calls TCUExchanger's post methods directly, first against the TcuServerTestBase server and then
 * against a local HttpServer that answers every request with status 500. The second test requires
 * each of four posts to throw IOException, and the saved order's Status and the location's
 * not-uploaded state to stay as they were.
 */
package co.branetec.tradeaccounting.export;

import android.app.Application;

import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.TCUMobileLocation;
import co.branetec.tradeaccounting.entities.UOM;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class TCUExchangerTest extends TcuServerTestBase {

	@Test
	public void aSingleLocationIsReadByTheServer() throws Exception {
		TCUMobileLocation location = new TCUMobileLocation();
		location.Latitude = 50.45;
		// getTcuServiceUri builds the address from the host and the port as a string.
		TCUExchanger.PostLocation(location, TCUExchanger.getTcuServiceUri("localhost", Integer.toString(server.getPort())));
		assertEquals(50.45, server.list("Locations").get(0).get("Latitude"));
	}

	/** The server answers the posts with an error status: they fail, the document and the location stay unsent. */
	@Test
	public void postsTheServerRejectsFailAndLeaveTheDocumentAndTheLocationUnsent() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer failing = HttpServer.create(new InetSocketAddress(0), 0);
		// A length of -1 sends the headers with no body, so every path gets a bare 500.
		failing.createContext("/", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
		failing.start();
		String uri = TCUExchanger.getTcuServiceUri("localhost", Integer.toString(failing.getAddress().getPort()));
		Application app = RuntimeEnvironment.getApplication();
		DBAdapter db = new DBAdapter(app).open();
		CustomerOrder order = new CustomerOrder();
		order.DocumentType = 4;
		// Status 1 is the value the assertion below expects to survive the failed post.
		order.Status = 1;
		order.setContractorItem(TestData.contractor(db, "Kiosk"));
		db.documentAdapter.update(order);
		db.tCUMobileLocationAdapter.update(new TCUMobileLocation());
		try {
			assertThrows(IOException.class, () -> new TCUExchanger(app, uri)
					.PostPartialList(new ArrayList<Document>(Collections.singletonList(order)), 0, 100, db));
			assertThrows(IOException.class, () -> TCUExchanger.PostLocationList(db.tCUMobileLocationAdapter.getListNotUploaded(), db, uri));
			assertThrows(IOException.class, () -> TCUExchanger.PostHtmlStringForPrint("<p>Invoice</p>", uri));
			assertThrows(IOException.class, () -> TCUExchanger.PostUomList(new ArrayList<UOM>(), db, uri));
			assertEquals(1, db.customerOrderAdapter.getItem(order.Id).Status);
			assertEquals(1, db.tCUMobileLocationAdapter.getListNotUploaded().size());
		} finally {
			failing.stop(0);
			db.close();
		}
	}
}
