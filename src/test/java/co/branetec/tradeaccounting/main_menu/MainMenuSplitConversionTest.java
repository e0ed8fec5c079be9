package co.branetec.tradeaccounting.main_menu;

import android.content.Intent;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TcuServerTestBase;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The split menu's TCU3 conversion option sends the dictionaries to a clear stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class MainMenuSplitConversionTest extends TcuServerTestBase {

    @Test
    public void theConversionOptionSendsTheDictionaries() throws Exception {
        server.stop();
        server = new tcuserver.TcuServer(server.getPort(), "{}");
        MainMenuSplitActivity menu = Ui.start(MainMenuSplitActivity.class, new Intent());
        DBAdapter db = new DBAdapter(menu).open();
        TestData.uom(db, "box");
        db.close();
        Ui.option(menu, R.id.mnuItemTcu3Conversion);
        awaitDialog(menu.getString(R.string.msgTcu3ConversionComplete));
        assertEquals("box", server.list("UOM").get(0).get("Name"));
    }
}
