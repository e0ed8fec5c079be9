/*
 * Shows the lines of the CustomerOrder passed in the launching intent as a list, lets the user
 * raise or lower each line's quantity, and hands the order back to the caller. onCreate reads the
 * order, binds DetailAdapter to it and fills the totals through orderRefresh. Each row's plus and
 * minus buttons change the shared customerOrder in place, recalculate it and call orderRefresh
 * again. Place Order returns it with RESULT_OK and Return to Menu with RESULT_CANCELED, and both
 * results carry the edited order under "CustomerOrder".
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;

import java.text.NumberFormat;

public class EditorMenuOrder extends Activity {

	ListView lstDetail;
	Button btnPlaceOrder;
	Button btnReturnToMenu;
	TextView txtAmount;
	TextView txtOrderedPositions;
	CustomerOrder customerOrder;
	DetailAdapter detailAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editor_menu_order);

		// When the "CustomerOrder" extra is absent this is null, and it is replaced by an empty
		// order so the adapter and the totals still have an order to read.
		customerOrder = (CustomerOrder) (this.getIntent().getExtras().get("CustomerOrder"));
		if (customerOrder == null)
			customerOrder = new CustomerOrder();
		lstDetail = (ListView) findViewById(R.id.lstDetail);

		detailAdapter = new DetailAdapter(this);
		lstDetail.setAdapter(detailAdapter);

		txtAmount = (TextView) findViewById(R.id.txtAmount);
		txtOrderedPositions = (TextView)findViewById(R.id.txtOrderedPositions);

		// orderRefresh writes to txtAmount and txtOrderedPositions, so it can only run after both
		// views have been found.
		orderRefresh();

		btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
		btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK, new Intent().putExtra("CustomerOrder", customerOrder));
				finish();
			}
		});
		
		btnReturnToMenu = (Button) findViewById(R.id.btnReturnToMenu);
		btnReturnToMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel path still sends back the edited order, so quantity changes made here
				// reach the caller; only the result code tells the two buttons apart.
				Intent returnIntent = new Intent(EditorMenuOrder.this,
						EditorMenuOrder.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CustomerOrder", customerOrder);
				returnIntent.putExtras(bundle);
				setResult(Activity.RESULT_CANCELED, returnIntent);
				finish();
			}
		});
	}

	/**
	 * Shows the order total and the quantity sum rounded to a whole number, for example a sum of
	 * 2.5 shows "3". It reads the values from the last calcAmount, so callers recalculate before
	 * calling it.
	 */
	public void orderRefresh() {
		txtAmount.setText(customerOrder.getAmountWithMoneyName());
		txtOrderedPositions.setText(Long.toString(Math.round(customerOrder.getSumQuantity())));
	}

	/**
	 * Lists customerOrder.detail by index; getItem returns the position itself, not the detail
	 * line.
	 */
	private class DetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Holds the previous row's category id, which getView recomputes on every call.
		 */
		private int OldCategoryId = 0;

		public DetailAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return customerOrder.detail.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_list_menu_order, null);
				holder = new ViewHolder();

				holder.txtCategoryName = (TextView) convertView
						.findViewById(R.id.txtGoodCategoryName);
				holder.txtGoodItemName = (TextView) convertView
						.findViewById(R.id.txtGoodItemName);
				holder.txtQuantity = (TextView) convertView
						.findViewById(R.id.txtQuantity);
				holder.txtSalePrice = (TextView) convertView
						.findViewById(R.id.txtSalePrice);
				holder.btnPlus = (Button) convertView.findViewById(R.id.btnPlus);
				holder.btnMinus = (Button) convertView
						.findViewById(R.id.btnMinus);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.detailItem = customerOrder.detail.get(position);
			Good good = holder.detailItem.getGoodItem();
			GoodsCategory goodCat = good.getGoodsCategory();

			holder.txtGoodItemName.setText(good.Name);

			// The category header is shown only when a row's category differs from the previous
			// row's. For example, categories 3, 3, 5 show a header on rows 0 and 2. Row 0 is
			// compared with 0, so it always gets a header unless its category id is 0.
			if (position > 0)
				OldCategoryId = customerOrder.detail.get(position - 1)
				.getGoodItem().GoodsCategoryId;
			else
				OldCategoryId = 0;

			holder.txtCategoryName.setText(goodCat.Name);

			if (OldCategoryId == goodCat.Id)
				holder.txtCategoryName.setVisibility(View.GONE);
			else
				holder.txtCategoryName.setVisibility(View.VISIBLE);

			holder.txtQuantity.setText(NumberFormat.getNumberInstance().format(holder.detailItem.getQuantity()));
			holder.txtSalePrice.setText(holder.detailItem.getSalePriceWithMoneName());
			// Listeners are set again on every bind because a recycled row now holds a different
			// detail line; each click acts on the holder's current detailItem.
			holder.onClickBind();
			return convertView;
		}

		/**
		 * Caches a row's views and the detail line bound to it, and is stored as the row view's
		 * tag.
		 */
		private class ViewHolder {
			TextView txtCategoryName;
			TextView txtGoodItemName;
			TextView txtQuantity;
			TextView txtSalePrice;
			Button btnPlus;
			Button btnMinus;
			DocumentDetail detailItem;

			public void onClickBind() {
				btnPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The quantity changes on the detail object that customerOrder holds, so
						// calcAmount sees it before orderRefresh shows the new totals.
						detailItem.Quantity = detailItem.Quantity + 1;
						txtQuantity.setText(NumberFormat.getNumberInstance().format(detailItem.getQuantity()));
						customerOrder.calcAmount();
						orderRefresh();
					}
				});

				btnMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						detailItem.Quantity = detailItem.Quantity - 1;
						txtQuantity.setText(NumberFormat.getNumberInstance().format(detailItem.getQuantity()));
						// At zero or below, for example 1 going to 0, the line is removed from the
						// order. notifyDataSetChanged is needed because getCount reads the detail
						// size.
						if (detailItem.Quantity <= 0) {
							customerOrder.removeDetailItem(detailItem);
							detailAdapter.notifyDataSetChanged();
						}
						customerOrder.calcAmount();
						orderRefresh();
					}
				});
			}
		}

	}
}
