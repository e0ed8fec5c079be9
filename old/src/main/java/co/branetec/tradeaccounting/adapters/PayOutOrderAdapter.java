/*
 * Loads a pay-out order by Id through the generic DocumentAdapter loader and casts the result to
 * PayOutOrder.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.PayOutOrder;

public class PayOutOrderAdapter extends DocumentAdapter {
	
	public PayOutOrderAdapter(Context ctx) {
		super(ctx);
	}
	
	public PayOutOrder getItem(int Id) {
		PayOutOrder item = new PayOutOrder();
		item.Id = Id;
		PayOutOrder NewItem = (PayOutOrder) super.getItem(item);
		return NewItem;
	}


}
