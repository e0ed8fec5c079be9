/*
 * Static holders, shared process-wide, for one Good being edited and a flag for whether its data
 * changed.
 */
package co.branetec.tradeaccounting.data;

import co.branetec.tradeaccounting.entities.Good;

public class DataEditorGood {
    ///////////////////////////////////////
    // static members
    ///////////////////////////////////////
    public static boolean dataChanged = false;
    public static Good ITEM = null;
}
