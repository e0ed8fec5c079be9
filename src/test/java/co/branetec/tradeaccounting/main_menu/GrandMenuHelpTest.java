/*
 * Taps each row of the help menu and checks the VIEW intent it starts, then checks that the store
 * row shows an error dialog when no activity can handle its intent.
 */
package co.branetec.tradeaccounting.main_menu;

import android.content.Intent;
import android.widget.ListView;

import co.branetec.tradeaccounting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrandMenuHelpTest {

	@Test
	public void eachRowOpensItsAddress() {
		GrandMenuHelp activity = Robolectric.buildActivity(GrandMenuHelp.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lstMainMenu);
		// Expected data strings in row order; two of them come from string resources.
		String[] addresses = {"market://details?id=co.branetec.tradeaccounting", activity.getString(R.string.urlAndriyCo),
				"http://ta.vendor.example", activity.getString(R.string.urlHowToReceipt), "http://vendor.example/shop/donate.aspx"};
		// The count must match, so the loop covers every row and no row goes unchecked.
		assertEquals(addresses.length, list.getAdapter().getCount());
		for (int i = 0; i < addresses.length; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(addresses[i], opened.getDataString());
		}
	}

	@Test
	public void feedbackWithNoStoreAppShowsTheError() {
		GrandMenuHelp activity = Robolectric.buildActivity(GrandMenuHelp.class).setup().get();
		// checkActivities(true) makes starting an intent with no handling activity fail, so row 0,
		// the store address, must end in the error dialog.
		shadowOf(activity.getApplication()).checkActivities(true);
		ListView list = (ListView) activity.findViewById(R.id.lstMainMenu);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
