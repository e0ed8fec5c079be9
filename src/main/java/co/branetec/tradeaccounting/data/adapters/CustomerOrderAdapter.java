/*
 * Loads a customer order by id through GoodsDocumentAdapter, which is given the CustomerOrder
 * class, and casts the result.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.CustomerOrder;

public class CustomerOrderAdapter extends GoodsDocumentAdapter {

	public CustomerOrderAdapter(Context context) {
		super(context, CustomerOrder.class);
	}

	public CustomerOrder getItem(int id)
	{
		CustomerOrder newItem = new CustomerOrder();
		newItem.Id = id;
		return (CustomerOrder) super.getItem(newItem);
	}

}
