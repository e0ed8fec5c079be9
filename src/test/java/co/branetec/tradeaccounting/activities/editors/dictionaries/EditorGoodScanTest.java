/*
 * Opens the good editor for a new item in scan mode and feeds a barcode back as the scanner's
 * result. It then checks the editor's reaction to a barcode that is recognised and to one that is
 * not.
 */
package co.branetec.tradeaccounting.activities.editors.dictionaries;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TcuServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorGoodScanTest extends TcuServerTestBase {

	/** Opens the editor for a new good by scanning and hands it the scanner's result. */
	private EditorGood scan(String barcode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorGood.class)
				.putExtra("Id", 0).putExtra("SCAN_BARCODE", true);
		EditorGood editor = Robolectric.buildActivity(EditorGood.class, intent).setup().get();
		// Setup has already started the scanner, so its intent is the next started activity.
		// receiveResult hands it back with RESULT_OK and the code in SCAN_RESULT.
		Intent scanner = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
		return editor;
	}

	@Test
	public void aScannedBarcodeTheServiceKnowsNamesTheGoodAnUnknownOneIsReported() throws Exception {
		// The first barcode is recognised, so the editor fills the name field with the good's
		// name.
		EditorGood editor = scan("4820000000017");
		assertEquals("Mineral water 0.5 l", ((EditText) editor.findViewById(R.id.editGoodItemName)).getText().toString());

		// The second barcode is unknown, so the editor shows an alert whose message is
		// msgBarcodeNotFound formatted with that barcode.
		editor = scan("4000000000000");
		assertEquals(editor.getString(R.string.msgBarcodeNotFound, "4000000000000"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
