/*
 * Loads the goods list in the background, filtered by query, category, good type, document type
 * and in-stock-only. It then installs a ListAdapterGoods over the filled static list. After the
 * base handling, afterLoad sets the title and rebuilds the filter bar so it names every active
 * filter, not only the text query.
 */
package co.branetec.tradeaccounting.activities.lists.adapters.async_loaders;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.ListAdapterGoods;
import co.branetec.tradeaccounting.data.DataListGoods;
import co.branetec.tradeaccounting.utils.TAConstants;

public class ListAdapterAsyncLoaderGoods extends ListAdapterAsyncLoaderBase {
	/**
	 * A category id of 0 means no category filter, and only positive ids add the category label to
	 * the filter text.
	 */
	protected int goodsCategoryId = 0;
	protected boolean onlyExists = false;
	protected int goodType;
	protected int documentType = 0;
	
	public ListAdapterAsyncLoaderGoods(Activity activity, int listCurrentPosition, String query,
			LinearLayout progressDownload, ListView listView, TableLayout layoutFilter, TextView txtFilter, int goodType , int documentType, int goodsCategoryId, boolean onlyExists) {
		super(activity, listCurrentPosition, query, progressDownload, listView, layoutFilter, txtFilter);
		this.goodType = goodType;
		this.documentType = documentType;
		this.goodsCategoryId = goodsCategoryId;
		this.onlyExists = onlyExists;
	}

	@Override
	protected Long doInBackground(Object... params) {
		// Fills DataListGoods.ITEMS and its title, which the adapter and afterLoad read later on
		// the UI thread.
		DataListGoods.loadData(activity, query, goodsCategoryId, goodType, documentType, onlyExists);
		return null;
	}

	@Override
	protected void setAdapter() {
		listView.setAdapter(new ListAdapterGoods(activity));
	}

	@Override	
	protected void afterLoad(){
		super.afterLoad();
		activity.setTitle(DataListGoods.title);
		
		if (this.query == "")
			this.layoutFilter.setVisibility(View.GONE);
		else{
			this.layoutFilter.setVisibility(View.VISIBLE);
			this.txtFilter.setText(this.query);
		}
		
		// The bar is hidden only when there is no query, no category, no in-stock-only filter and
		// the type is AnyType. Otherwise the text is rebuilt from empty as a list of parts, each
		// ending in "; ". For example, query tea with a category gives the quoted query followed
		// by the category label.
		if (((query == null) || (query.equalsIgnoreCase("")))
			& (this.goodsCategoryId == 0)
			& (!this.onlyExists)
			& (this.goodType == TAConstants.GoodType.AnyType)){
			this.layoutFilter.setVisibility(View.GONE);
		}
		else			
		{	
			this.layoutFilter.setVisibility(View.VISIBLE);
			this.txtFilter.setText("");
			if (query != null && !query.equalsIgnoreCase(""))
				this.txtFilter.setText("\"" + query + "\"; ");
			
			if (this.goodsCategoryId > 0)
				this.txtFilter.setText(this.txtFilter.getText().toString() + activity.getString(R.string.txtGoodsCategory) + "; ");

			// Any positive good type adds the type label.
			if (this.goodType > 0){
				this.txtFilter.setText(this.txtFilter.getText().toString() + activity.getString(R.string.txtGoodType) + "; ");
			}

			if (this.onlyExists){
				this.txtFilter.setText(this.txtFilter.getText().toString() + activity.getString(R.string.txtOnlyExists) + "; ");
			}
		}
			
	}

}
