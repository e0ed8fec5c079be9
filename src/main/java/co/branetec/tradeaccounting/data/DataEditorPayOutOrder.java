/*
 * Static holders, shared process-wide, for one PayOutOrder being edited and a flag for whether its
 * data changed.
 */
package co.branetec.tradeaccounting.data;

import co.branetec.tradeaccounting.entities.PayOutOrder;

public class DataEditorPayOutOrder {
    ///////////////////////////////////////
    // static members
    ///////////////////////////////////////
    public static boolean dataChanged = false;
    public static PayOutOrder ITEM = null;
}
