/*
 * Builds a sales report for the application's current view period. doInBackground reads the period
 * and calls open. open queries approved sales invoices grouped by good name, pack size and sale
 * price, stores the rows in listItems and adds up purchase and sale totals in public fields.
 * onPostExecute then installs ListViewAdapter, which renders each row from DataItem's derived
 * amounts and binds the grand totals on every row, showing them only under the last one. listItems
 * and the totals are written on the background thread and read by the adapter on the UI thread
 * after loading.
 */
package co.branetec.tradeaccounting.activities.lists.adapters.async_loaders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.TableAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListAdapterAsyncLoaderReportIssue extends ListAdapterAsyncLoaderBase {
	/**
	 * Grand totals. open adds to the amount fields without resetting them, so they cover every
	 * open call made on this instance.
	 */
	public double PurchaseAmount, SaleAmount, Profit, MarkUp;
	public String getPurchaseAmountFormatted(){
		return Utils.MoneyFormat(PurchaseAmount);
	}
	public String getSaleAmountFormatted(){
		return Utils.MoneyFormat(SaleAmount);
	}
	public String getMarkUpFormatted(){
		return Utils.PercentFormat(MarkUp);
	}
	public String getProfitFormatted(){
		return Utils.MoneyFormat(Profit);
	}
	
	public ArrayList<DataItem> listItems = new ArrayList<DataItem>();
	
	public ListAdapterAsyncLoaderReportIssue(Activity activity,  LinearLayout progressDownload, ListView listView
			, TableLayout layoutFilter, TextView txtFilter) {
		// A fixed position of 0 and an empty query make the base afterLoad hide the filter bar and
		// select the first row.
		super(activity, 0, "", progressDownload, listView, layoutFilter, txtFilter);
	}
	
	/**
	 * Profit is sale minus purchase. MarkUp is sale divided by purchase minus 1, and is set only
	 * when purchase is nonzero; otherwise it keeps its previous value. For example, purchase 80
	 * and sale 100 give profit 20 and markup 0.25.
	 */
	public void open(Context context, Date startDate, Date endDate){
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		DataAdapter dataAdapter = new DataAdapter(context);
		dataAdapter.open(dbAdapter.getDatabase());
		listItems = dataAdapter.getList(startDate, endDate);
		for (DataItem item : listItems) {
			PurchaseAmount += item.getPurchaseAmount();
			SaleAmount += item.getSaleAmount();
		}
		Profit = SaleAmount - PurchaseAmount;
		if (PurchaseAmount != 0)
			MarkUp = SaleAmount / PurchaseAmount - 1;
		// Only the database adapter is closed here. getList closes its cursor itself.
		dbAdapter.close();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDownload.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Long doInBackground(Object... params) {
		// The period comes from the application object, so it is shared with the other screens
		// that read it.
		ViewPeriod viewPeriod = ((TradeAccountingApplication)activity.getApplicationContext()).getViewPeriod();
		open(activity, viewPeriod.startDate, viewPeriod.endDate);
		return null;
	}

	@Override
	protected void setAdapter() {
		listView.setAdapter(new ListViewAdapter(activity));
	}
	
	private class DataAdapter extends TableAdapter {

		public DataAdapter(Context context) {
			super(context, DataItem.class);
		}
		
		public ArrayList<DataItem> getList(Date fromDate, Date toDate) {
			// The upper bound is moved one day forward and compared with <, so documents on the
			// end date itself are included. For example, a range from the 1st to the 3rd covers
			// approve dates from the 1st up to, but not including, the 4th.
			Date toDateP1 = DateUtils.dateForward(toDate, 1);
			ArrayList<DataItem> list = new ArrayList<DataItem>();
			// Only sales invoices are counted, and only those whose Status has the Approved bit
			// set, tested with a bitwise AND.
			String where = " where Datetime(Document.DateOfApprove) >= Datetime('" + DateUtils.getDateToStringNullTime(fromDate) + 
					"') and Datetime(Document.DateOfApprove) < Datetime('" + DateUtils.getDateToStringNullTime(toDateP1) + "')";				
			where = where + " and(DocumentType=" + Integer.toString(TAConstants.DocumentType.SalesInvoice) + ")";
			where = where + "and(Status & " + Integer.toString(TAConstants.Status.Approved) + ")";
			// PurchasePriceMiddle is the quantity-weighted average purchase price: 2 units at 10
			// and 3 at 15 give (20 + 45) / 5 = 13. Grouping by sale price splits a good sold at
			// two prices into two rows. The column aliases match DataItem's field names.
			Cursor c = db.rawQuery("select Good.Name as GoodName, Good.QuantityInPack, sum(DocumentDetail.PurchasePrice * DocumentDetail.Quantity)/sum(DocumentDetail.Quantity) as PurchasePriceMiddle, DocumentDetail.SalePrice, " +
					"sum(DocumentDetail.Quantity) as SumQuantity from Good inner join DocumentDetail on Good.Id=DocumentDetail.GoodId " +
					"inner join Document on DocumentDetail.DocumentId=Document.Id" + where + " group by Good.Name, Good.QuantityInPack, DocumentDetail.SalePrice " +
					"order by Good.Name, Document.Id, DocumentDetail.Id", null);
			// With no matching rows, a single placeholder row with the localized "no items" name
			// and zero amounts is returned. The list and its totals row therefore still appear,
			// and the totals stay 0.
			if (c.getCount() > 0){
				c.moveToFirst();
				do{
					DataItem item = new DataItem();
					read(c, item, false);
					list.add(item);
				}
				while (c.moveToNext());
			}
			else{
				DataItem item = new DataItem();
				item.Id = 0;
				item.GoodName = context.getString(R.string.txtNoItemsFound);
				list.add(item);
			}
			c.close();
			return list;
 		}
	}
	
	/**
	 * One report row: a good at one sale price, with its summed quantity and average purchase
	 * price, from which the amounts are derived.
	 */
	public class DataItem extends BaseEntityClass{
		private static final long serialVersionUID = -6450097081108880343L;
		public String GoodName = "";
		public double PurchasePriceMiddle = 0, SalePrice = 0, SumQuantity = 0, QuantityInPack = 0; 
		
		public String getPurchasePriceFormatted(){
			return Utils.MoneyFormat(PurchasePriceMiddle);
		}
		
		public String getSalePriceFormatted(){
			return Utils.MoneyFormat(SalePrice);
		}

		/**
		 * The purchase amount is quantity times the average purchase price, and the sale amount
		 * below is quantity times the sale price.
		 */
		public double getPurchaseAmount(){
			return SumQuantity * PurchasePriceMiddle;
		}
		
		public String getPurchaseAmountFormatted(){
			return Utils.MoneyFormat(getPurchaseAmount());
		}
		

		public double getSaleAmount(){
			return SumQuantity * SalePrice;
		}
		
		public String getSaleAmountFormatted(){
			return Utils.MoneyFormat(getSaleAmount());
		}

		/**
		 * Returns a fraction, not a percentage number: purchase 8 and sale 10 give 0.25, shown as
		 * 25%. A purchase price of 0 or less returns 1, which shows as 100%.
		 */
		public double getMarkupPercent(){
			if (PurchasePriceMiddle > 0)
				return (SalePrice - PurchasePriceMiddle) / PurchasePriceMiddle;
			else
				return 1;
		}
		
		public String getMarkupPercentFormatted(){
			return NumberFormat.getPercentInstance().format(getMarkupPercent());
		}

		public double getProfit(){
			return getSaleAmount() - getPurchaseAmount();
		}
		
		public String getProfitFormatted(){
			return Utils.MoneyFormat(getProfit());
		}

		/**
		 * A pack size of 0 or less is overwritten in the field with SumQuantity, which gives one
		 * pack. The result is truncated: 25 units with 12 per pack give (int) 2.08 = 2. The
		 * placeholder row's 0/0 is NaN, which the int cast turns into 0.
		 */
		public double getQuantityPack(){
			if (QuantityInPack <= 0)
				QuantityInPack = SumQuantity;
			return (int)(SumQuantity / QuantityInPack);
		}
		
		public String getQuantityPackFormatted(){
			return Utils.NumberFormat(getQuantityPack());
		}
	}
	
	/**
	 * Reads the outer listItems and totals directly, so it must be installed only after open has
	 * filled them, as setAdapter is in onPostExecute.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the DataItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataItem item = listItems.get(position);
			ViewHolder holder;
			// Views are looked up only on first inflate. Recycled rows reuse the holder from the
			// tag, so every field is reset below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_issue_report, null);
				holder = new ViewHolder();
				
				holder.txtGoodItemName = (TextView) convertView.findViewById(R.id.txtGoodItemName);
				holder.txtQuantity = (TextView) convertView.findViewById(R.id.txtQuantity);
				holder.txtPurchasePrice = (TextView) convertView.findViewById(R.id.txtPurchasePrice);
				holder.txtSalePrice = (TextView) convertView.findViewById(R.id.txtSalePrice);
				holder.txtQuantityPack = (TextView) convertView.findViewById(R.id.txtQuantityPack);
				holder.txtSaleAmount = (TextView) convertView.findViewById(R.id.txtSaleAmount);
				holder.txtPurchaseAmount = (TextView) convertView.findViewById(R.id.txtPurchaseAmount);
				holder.txtMarkUpPercent = (TextView) convertView.findViewById(R.id.txtMarkupPercent);
				holder.txtProfit = (TextView) convertView.findViewById(R.id.txtProfit);
				
				holder.llTotal = (LinearLayout)convertView.findViewById(R.id.llTotal);
				
				holder.txtSaleAmountTotal = (TextView) convertView.findViewById(R.id.txtSaleAmountTotal);
				holder.txtPurchaseAmountTotal = (TextView) convertView.findViewById(R.id.txtPurchaseAmountTotal);
				holder.txtMarkUpTotal = (TextView) convertView.findViewById(R.id.txtMarkupPercentTotal);
				holder.txtProfitTotal = (TextView) convertView.findViewById(R.id.txtProfitTotal);

				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder)convertView.getTag();
			
			holder.txtGoodItemName.setText(item.GoodName);
			holder.txtQuantity.setText(NumberFormat.getNumberInstance().format(item.SumQuantity));
			holder.txtSalePrice.setText(item.getSalePriceFormatted());
			holder.txtPurchasePrice.setText(item.getPurchasePriceFormatted());
			holder.txtPurchaseAmount.setText(item.getPurchaseAmountFormatted());
			holder.txtQuantityPack.setText(item.getQuantityPackFormatted());
			holder.txtSaleAmount.setText(item.getSaleAmountFormatted());
			holder.txtMarkUpPercent.setText(item.getMarkupPercentFormatted());
			holder.txtProfit.setText(item.getProfitFormatted());
			
			// The grand totals are bound on every row, and only their container's visibility
			// depends on the position.
			holder.txtPurchaseAmountTotal.setText(getPurchaseAmountFormatted());
			holder.txtSaleAmountTotal.setText(getSaleAmountFormatted());
			holder.txtProfitTotal.setText(getProfitFormatted());
			holder.txtMarkUpTotal.setText(getMarkUpFormatted());
			
			// totals are shown only under the last row
			if ((position + 1) >= listItems.size()){
				holder.llTotal.setVisibility(View.VISIBLE);
			}
			else{
				holder.llTotal.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Caches one row's views, including the totals block that only the last row shows.
		 */
		private class ViewHolder {
			TextView txtGoodItemName;
			TextView txtQuantity;
			TextView txtPurchasePrice;
			TextView txtSalePrice;
			TextView txtQuantityPack;
			TextView txtSaleAmount;
			TextView txtPurchaseAmount;
			TextView txtMarkUpPercent;
			TextView txtProfit;

			LinearLayout llTotal;
			
			TextView txtSaleAmountTotal;
			TextView txtPurchaseAmountTotal;
			TextView txtMarkUpTotal;
			TextView txtProfitTotal;
			
		}
		
	}
}
