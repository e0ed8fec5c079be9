/*
 * Checks Defence's licensing rules under Robolectric: the stored evaluation start date reads back
 * unchanged, work is allowed inside the period with no key, and past the period work is refused
 * for any key given.
 */
package co.branetec.agclasses.utils;

import co.branetec.tradeaccounting.utils.TAPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.*;

/** The evaluation period and the licence key check. */
@RunWith(RobolectricTestRunner.class)
public class DefenceTest {

    @Test
    public void worksInsideTheEvaluationPeriodOnlyAndRefusesKeysNotSignedForTheDevice() {
        Defence defence = new Defence(RuntimeEnvironment.getApplication());
        Date start = TAPreferences.getDateOfStartEvaluation(RuntimeEnvironment.getApplication());
        assertEquals(start, TAPreferences.getDateOfStartEvaluation(RuntimeEnvironment.getApplication()));
        // A start date just read lies inside the period, so an empty key still allows work.
        assertTrue(defence.allowToWork(0, start, ""));

        // Goes back one day more than the evaluation length from today, so this date is outside
        // the period.
        Date expired = DateUtils.dateForward(new Date(), -Defence.EVALUATION_DAYS - 1);
        String key = defence.getRegistrationKey(0);
        assertFalse(defence.allowToWork(0, expired, ""));
        assertFalse(defence.allowToWork(0, expired, key));
        assertFalse(defence.allowToWork(0, expired, "MEUCIQDx"));
        // Inside the period, the device's own key still leaves the document count limited.
        assertTrue(defence.isDocumentQuantityLimited(0, start, key));
        assertNotEquals(key, defence.getRegistrationKey(1));
    }
}
