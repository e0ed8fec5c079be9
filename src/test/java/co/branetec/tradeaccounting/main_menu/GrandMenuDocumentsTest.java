/*
 * Starts GrandMenuDocuments twice. With default settings, tapping row 3 must open ListDocument
 * with DocumentType 8. With ApplicationType set to TCU Mobile, the first row's llMenuItem is GONE
 * and the second stays VISIBLE.
 */
package co.branetec.tradeaccounting.main_menu;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.lists.ListDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The documents submenu opens the list of the row's document type. */
@RunWith(RobolectricTestRunner.class)
public class GrandMenuDocumentsTest {

    @Test
    public void rowsOpenTheirDocumentListsAndTcuMobileHidesPurchases() {
        GrandMenuDocuments menu = Ui.start(GrandMenuDocuments.class, new Intent());
        ListView list = menu.findViewById(R.id.lstMainMenu);
        Ui.tap(list, 3);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(ListDocument.class.getName(), opened.getComponent().getClassName());
        assertEquals(8, opened.getIntExtra("DocumentType", -1));

        // The setting takes effect for an activity started after it, so a new menu is started
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ApplicationType", "TCU Mobile").commit();
        menu = Ui.start(GrandMenuDocuments.class, new Intent());
        list = menu.findViewById(R.id.lstMainMenu);
        // populateItems lays out the rows so that getChildAt returns views.
        shadowOf(list).populateItems();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.llMenuItem).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.llMenuItem).getVisibility());
    }
}
