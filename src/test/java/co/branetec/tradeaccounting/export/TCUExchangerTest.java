package co.branetec.tradeaccounting.export;

import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.entities.TCUMobileLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TCUExchangerTest extends TcuServerTestBase {

	@Test
	public void aSingleLocationIsReadByTheServer() throws Exception {
		TCUMobileLocation location = new TCUMobileLocation();
		location.Latitude = 50.45;
		TCUExchanger.PostLocation(location, TCUExchanger.getTcuServiceUri("localhost", Integer.toString(server.getPort())));
		assertEquals(50.45, server.list("Locations").get(0).get("Latitude"));
	}
}
