/*
 * Loads sales invoices by Id; GoodsDocumentAdapter loads and saves their detail lines along with
 * the header.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.SalesInvoice;

public class SalesInvoiceAdapter extends GoodsDocumentAdapter {
	
	public SalesInvoiceAdapter(Context ctx) {
		super(ctx, SalesInvoice.class);
	}
	
	public SalesInvoice getItem(int Id) {
		SalesInvoice item = new SalesInvoice();
		item.Id = Id;
		SalesInvoice NewItem = (SalesInvoice) super.getItem(item);
		return NewItem;
	}
	
	
}
