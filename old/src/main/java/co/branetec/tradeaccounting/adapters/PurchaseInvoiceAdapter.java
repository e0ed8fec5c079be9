/*
 * Loads purchase invoices by Id. Going through GoodsDocumentAdapter means an invoice's detail
 * lines are loaded and saved together with its header.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.PurchaseInvoice;

public class PurchaseInvoiceAdapter extends GoodsDocumentAdapter {
	
	public PurchaseInvoiceAdapter(Context ctx) {
		super(ctx, PurchaseInvoice.class);
	}
	
	public PurchaseInvoice getItem(int Id) {
		PurchaseInvoice item = new PurchaseInvoice();
		item.Id = Id;
		PurchaseInvoice NewItem = (PurchaseInvoice) super.getItem(item);
		return NewItem;
	}

}
