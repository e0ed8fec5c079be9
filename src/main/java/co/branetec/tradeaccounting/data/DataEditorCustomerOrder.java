/*
 * Static fields hold the customer order being edited and whether it changed.
 */
package co.branetec.tradeaccounting.data;

import co.branetec.tradeaccounting.entities.CustomerOrder;

public class DataEditorCustomerOrder
{
    public static boolean dataChanged = false;
    public static CustomerOrder ITEM = null;
}
