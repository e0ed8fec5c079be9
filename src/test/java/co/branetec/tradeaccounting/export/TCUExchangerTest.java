package co.branetec.tradeaccounting.export;

import android.app.Activity;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.ContractorGroup;
import co.branetec.tradeaccounting.entities.DeliveryPoint;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.TCUMobileLocation;
import co.branetec.tradeaccounting.entities.UOM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TCUExchangerTest extends TcuServerTestBase {

	private String uri() {
		return TCUExchanger.getTcuServiceUri("localhost", Integer.toString(server.getPort()));
	}

	@Test
	public void conversionPushesTheDictionariesToAClearServerAndIsRefusedOnceItIsNot() throws Exception {
		server.stop();
		server = new tcuserver.TcuServer(server.getPort(), "{}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DBAdapter db = new DBAdapter(activity).open();
		ContractorGroup group = new ContractorGroup();
		group.Name = "Shops";
		db.contractorGroupAdapter.update(group);
		Contractor contractor = new Contractor();
		contractor.Name = "Kiosk";
		contractor.ContractorGroupId = group.Id;
		db.contractorAdapter.update(contractor);
		UOM uom = new UOM();
		uom.Name = "box";
		db.uOMAdapter.update(uom);
		GoodsCategory category = new GoodsCategory();
		category.Name = "Tea";
		db.goodsCategoryAdapter.update(category);
		Good good = new Good();
		good.Name = "Green tea";
		good.GoodsCategoryId = category.Id;
		good.UOMId = uom.Id;
		good.Price1 = 3.5;
		db.goodAdapter.update(good);
		db.close();

		new TCUExchanger(activity, uri()).makeTCU3Conversion();
		awaitDialog(activity.getString(R.string.msgTcu3ConversionComplete));
		assertEquals("Shops", server.list("ContractorGroups").get(0).get("Name"));
		assertEquals("Kiosk", server.list("Contractors").get(0).get("Name"));
		assertEquals("box", server.list("UOM").get(0).get("Name"));
		assertEquals("Tea", server.list("GoodsCategories").get(0).get("Name"));
		assertEquals(3.5, server.list("Goods").get(0).get("Price1"));

		new TCUExchanger(activity, uri()).makeTCU3Conversion();
		awaitDialog(activity.getString(R.string.msgTcu3DatabaseIsNotClear));
	}

	@Test
	public void contractorLocationAndPrintBodiesAreReadByTheServer() throws Exception {
		Contractor contractor = new Contractor();
		contractor.Name = "New shop";
		contractor.ContractorGroupId = 1;
		contractor.State = 16;
		DeliveryPoint point = new DeliveryPoint();
		point.Name = "Gate";
		contractor.listDeliveryPoints.add(point);
		assertEquals(3, new TCUExchanger(Robolectric.buildActivity(Activity.class).get(), uri()).PostContractor(contractor));
		assertEquals(4, contractor.listDeliveryPoints.get(0).Id);
		assertEquals(3, contractor.listDeliveryPoints.get(0).ContractorId);
		assertEquals(20, contractor.State);

		TCUMobileLocation location = new TCUMobileLocation();
		location.Latitude = 50.45;
		assertEquals(1, TCUExchanger.PostLocation(location, uri()));

		TCUExchanger.PostHtmlStringForPrint("<b>Receipt</b>", uri());
		assertEquals("<b>Receipt</b>", server.list("PrintDocuments").get(0).get("HtmlString"));
	}
}
