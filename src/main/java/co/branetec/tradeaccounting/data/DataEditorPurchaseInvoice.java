/*
 * Static fields hold the purchase invoice being edited and whether it changed.
 */
package co.branetec.tradeaccounting.data;

import co.branetec.tradeaccounting.entities.PurchaseInvoice;

public class DataEditorPurchaseInvoice
{
    public static boolean dataChanged = false;
    public static PurchaseInvoice ITEM = null;
}
