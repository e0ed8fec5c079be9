/*
 * Builds the Registration activity under Robolectric and checks that it shows the same
 * registration key Defence computes for device 0. Registering with no owner name, then with a key
 * that does not match, is refused with a dialog each time. A refused attempt stores neither owner
 * nor key, and the screen stays open.
 */
package co.branetec.tradeaccounting;

import android.widget.EditText;
import android.widget.TextView;

import co.branetec.agclasses.utils.Defence;
import co.branetec.tradeaccounting.utils.TAPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registration shows the device's key and refuses an empty owner and a wrong answer key. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheKeyAndRefusesAnEmptyOwnerAndAWrongKey() {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        assertEquals(new Defence(registration).getRegistrationKey(0),
                ((TextView) registration.findViewById(R.id.txtRegKey)).getText().toString());

        // Both fields are still empty here, so the owner name check is the one that answers.
        registration.findViewById(R.id.btnRegister).performClick();
        assertEquals(registration.getString(R.string.msgLicenseOwnerNameIsEmpty), latestMessage());

        ((EditText) registration.findViewById(R.id.editLicenseOwner)).setText("Corner Store");
        ((EditText) registration.findViewById(R.id.editAnswerKey)).setText("MEUCIQCkey");
        // With an owner filled in, the key is checked next and refused.
        registration.findViewById(R.id.btnRegister).performClick();
        assertEquals(registration.getString(R.string.msgWrongKey), latestMessage());
        // Empty strings show that the refused attempt saved nothing.
        assertEquals("", TAPreferences.getAnswerKey(registration));
        assertEquals("", TAPreferences.getLicenseOwner(registration));
        assertFalse(registration.isFinishing());
    }
}
