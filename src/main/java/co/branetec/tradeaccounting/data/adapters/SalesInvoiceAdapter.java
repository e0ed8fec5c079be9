/*
 * Loads sales invoices by Id through GoodsDocumentAdapter, which also loads detail lines. Saving
 * uses the inherited update, which replaces them.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.SalesInvoice;

public class SalesInvoiceAdapter extends GoodsDocumentAdapter {

	public SalesInvoiceAdapter(Context c) {
		super(c, SalesInvoice.class);
	}

	public SalesInvoice getItem(int id) {
		SalesInvoice g = new SalesInvoice();
		g.Id = id;
		g = (SalesInvoice) super.getItem(g);
		return g;
	}
	
}
