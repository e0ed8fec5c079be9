/*
 * Static fields hold the sales invoice being edited and whether it changed.
 */
package co.branetec.tradeaccounting.data;

import co.branetec.tradeaccounting.entities.SalesInvoice;

public class DataEditorSalesInvoice
{
    public static boolean dataChanged = false;
    public static SalesInvoice ITEM = null;
}
