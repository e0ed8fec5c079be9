/*
 * Loads a pay-out order by passing a PayOutOrder that holds only the Id to DocumentAdapter.getItem
 * and casting the result.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.PayOutOrder;

public class PayOutOrderAdapter extends DocumentAdapter {
	
	public PayOutOrderAdapter(Context c) {
		super(c);
	}
	
	public PayOutOrder getItem(int id) {
		PayOutOrder g = new PayOutOrder();
		g.Id = id;
		g = (PayOutOrder) super.getItem(g);
		return g;
	}
}
