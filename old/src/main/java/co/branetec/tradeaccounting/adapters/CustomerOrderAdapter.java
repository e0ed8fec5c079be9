/*
 * Customer orders reuse the goods-document adapter logic. getItem passes a CustomerOrder holding
 * only the Id as the lookup key and casts the result.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.CustomerOrder;

public class CustomerOrderAdapter extends GoodsDocumentAdapter {
	public CustomerOrderAdapter(Context ctx) {
		super(ctx, CustomerOrder.class);
	}
	
	public CustomerOrder getItem(int Id) {
		CustomerOrder item = new CustomerOrder();
		item.Id = Id;
		CustomerOrder NewItem = (CustomerOrder) super.getItem(item);
		
		return NewItem;
	}
	
}
