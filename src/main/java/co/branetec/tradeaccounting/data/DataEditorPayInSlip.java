/*
 * Static holders, shared process-wide, for one PayInSlip being edited and a flag for whether its
 * data changed.
 */
package co.branetec.tradeaccounting.data;

import co.branetec.tradeaccounting.entities.PayInSlip;

public class DataEditorPayInSlip {
    ///////////////////////////////////////
    // static members
    ///////////////////////////////////////
    public static boolean dataChanged = false;
    public static PayInSlip ITEM = null;
}
