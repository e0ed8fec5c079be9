/*
 * Static holders, shared process-wide, for one Contractor being edited and a flag for whether its
 * data changed.
 */
package co.branetec.tradeaccounting.data;

import co.branetec.tradeaccounting.entities.Contractor;

public class DataEditorContractor {
    ///////////////////////////////////////
    // static members
    ///////////////////////////////////////
    public static boolean dataChanged = false;
    public static Contractor ITEM = null;
}
