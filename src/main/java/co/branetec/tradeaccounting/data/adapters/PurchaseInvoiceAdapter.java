/*
 * Loads purchase invoices by Id through GoodsDocumentAdapter, which also loads detail lines.
 * Saving uses its transactional update, which replaces the lines.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.PurchaseInvoice;

public class PurchaseInvoiceAdapter extends GoodsDocumentAdapter {

	public PurchaseInvoiceAdapter(Context c) {
		super(c, PurchaseInvoice.class);
	}

	public PurchaseInvoice getItem(int id) {
		PurchaseInvoice g = new PurchaseInvoice();
		g.Id = id;
		g = (PurchaseInvoice) super.getItem(g);
		return g;
	}

}
