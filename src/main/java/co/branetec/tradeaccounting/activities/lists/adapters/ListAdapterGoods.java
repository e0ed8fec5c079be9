/*
 * Binds each good in the shared static DataListGoods.ITEMS list to a row view, reading that list
 * directly instead of keeping a copy. The goods loader fills that list in the background and then
 * installs this adapter. Each row is inflated once and its child views are cached in a holder
 * stored in the view's tag. Recycled rows reuse that holder. A category header shows only where a
 * row's category id differs from the one before it, so runs of goods in the same category share
 * one header.
 */
package co.branetec.tradeaccounting.activities.lists.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.DataListGoods;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class ListAdapterGoods extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Scratch value only: it is recomputed from the previous row on every getView call, so nothing
	 * carries over between calls.
	 */
	private int OldCategoryId = 0;
	
	public ListAdapterGoods (Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount () {
		// The count and the rows both come from the shared static list, so they reflect whatever
		// DataListGoods.ITEMS holds at call time.
		return DataListGoods.ITEMS.size();
	}
	
	public Object getItem (int position) {
		// Returns the boxed position, not the Good object.
		return position;
	}
	
	public long getItemId (int position) {
		return position;
	}
	
	public View getView (int position, View convertView, ViewGroup parent) {
		Good item = DataListGoods.ITEMS.get(position);
		GoodItemViewHolder holder;

		// Child views are looked up only when a row is first inflated. Because recycled rows keep
		// whatever the last bind set, every branch below sets both the shown and the hidden state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_good, null);

			holder = new GoodItemViewHolder();
			holder.imgGoodIsFull = (ImageView) convertView.findViewById(R.id.imgGoodIsFull);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtGoodItemName);
			holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtGoodCategoryName);
			holder.txtSKU = (TextView)convertView.findViewById(R.id.txtSKU);
			holder.llSKU = (LinearLayout)convertView.findViewById(R.id.llSKU);
			holder.txtUOMName = (TextView)convertView.findViewById(R.id.txtUOM);
			holder.txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
			holder.txtQuantity = (TextView)convertView.findViewById(R.id.txtQuantity);
			holder.txtQuantityCaption = (TextView)convertView.findViewById(R.id.txtQuantityCaption);
			holder.txtMostImportantGoodsItem = (TextView)convertView.findViewById(R.id.txtMostImportantGoodsItem);
			// The marker colour is applied only at inflate time, so a changed preference appears
			// only on newly inflated rows.
			holder.txtMostImportantGoodsItem.setBackgroundColor(TAPreferences.getMostImportantGoodsColor(context));
			holder.txtQuantityAddedCaption = (TextView)convertView.findViewById(R.id.txtQuantityAddedCaption);
			
			convertView.setTag(holder);
		} 
		else {
			holder = (GoodItemViewHolder) convertView.getTag();
		}

		holder.item = item;

		// Only stock goods with a positive quantity get the full icon. A zero or negative
		// quantity, or any other good type, gets the empty icon.
		if (item.GoodType == TAConstants.GoodType.Good){
			if (item.Quantity > 0)
				holder.imgGoodIsFull.setImageResource(R.drawable.good_full);
			else
				holder.imgGoodIsFull.setImageResource(R.drawable.good_empty);
		}
		else{
			holder.imgGoodIsFull.setImageResource(R.drawable.good_empty);
		}
		
		// For items with a positive Id, the background downloader is handed the image view
		// together with the icon just set as its current drawable.
		if (item != null && item.Id > 0){
			DataListGoods.drawableBackgroundDownloader.loadDrawable(item.Id, holder.imgGoodIsFull, 
					holder.imgGoodIsFull.getDrawable(), 
					context);
		}
		holder.txtName.setText(Html.fromHtml(item.Name));
		// Fixes the name's width to the list's current width.
		holder.txtName.setWidth(parent.getWidth());
		// Goods with a positive quantity are shown in bold.
		if (item.Quantity > 0)
			holder.txtName.setTypeface(Typeface.DEFAULT_BOLD);
		else
			holder.txtName.setTypeface(Typeface.DEFAULT);
		
		// The first row compares against 0, so it shows a header unless its own category id is 0.
		// For category ids [3, 3, 5], rows 0 and 2 show headers and row 1 hides its header.
		if (position > 0){
			OldCategoryId =  DataListGoods.ITEMS.get(position - 1).GoodsCategoryId;
		}
		else{
			OldCategoryId = 0;
		}
		
		// Without a category object the header text is cleared. Its visibility is still
		// decided below.
		if (item.getGoodsCategory() != null){
			holder.txtCategoryName.setText(Html.fromHtml(item.getGoodsCategory().Name));
			holder.txtCategoryName.setWidth(parent.getWidth());
		}
		else
			holder.txtCategoryName.setText("");
		
		if (OldCategoryId == item.GoodsCategoryId)
			holder.txtCategoryName.setVisibility(View.GONE);
		else
			holder.txtCategoryName.setVisibility(View.VISIBLE);
		
		if (item.getUOM() != null){
			holder.txtUOMName.setText(Html.fromHtml(item.getUOM().Name));
		}
		else
			holder.txtUOMName.setText("");
		
		// A null or empty SKU hides the whole SKU block, not just its text.
		if (item.SKU == null || item.SKU.equalsIgnoreCase("")){
			holder.llSKU.setVisibility(View.GONE);
		}
		else{
			holder.llSKU.setVisibility(View.VISIBLE);
			holder.txtSKU.setText(Html.fromHtml(item.SKU));
		}
		holder.txtPrice.setText(item.getSalePrice1Formatted());
		// Services have no stock, so their quantity and caption are hidden. Other types show the
		// quantity with 3 decimals.
		if (item.GoodType == TAConstants.GoodType.Service){
			holder.txtQuantity.setVisibility(View.GONE);
			holder.txtQuantityCaption.setVisibility(View.GONE);
		}
		else{
			holder.txtQuantity.setVisibility(View.VISIBLE);
			holder.txtQuantityCaption.setVisibility(View.VISIBLE);
			holder.txtQuantity.setText(Utils.NumberFormat(item.Quantity, 3));
		}
		
		// Any nonzero value marks the good as most important.
		if (item.MostImportantGoodsItem != 0){
			holder.txtMostImportantGoodsItem.setVisibility(View.VISIBLE);
		}
		else{
			holder.txtMostImportantGoodsItem.setVisibility(View.GONE);
		}
			
		// When the good already has a detail line in the current document, its localized caption
		// is followed by that line's quantity with 3 decimals.
		if (item.documentDetailInDocument == null)
			holder.txtQuantityAddedCaption.setVisibility(View.GONE);
		else{
			holder.txtQuantityAddedCaption.setVisibility(View.VISIBLE);
			holder.txtQuantityAddedCaption.setText(context.getString(R.string.txtQuantityAddedToDocument) + " " + Utils.NumberFormat(item.documentDetailInDocument.Quantity, 3));
		}
		
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row. The item field is reassigned on every bind.
	 */
	public class GoodItemViewHolder {
		Good item;
		ImageView imgGoodIsFull;
		TextView txtName;
		TextView txtCategoryName;
		TextView txtSKU;
		LinearLayout llSKU;
		TextView txtUOMName;
		TextView txtPrice;
		TextView txtQuantity;
		TextView txtQuantityCaption;
		TextView txtMostImportantGoodsItem;
		TextView txtQuantityAddedCaption;

	}

}
