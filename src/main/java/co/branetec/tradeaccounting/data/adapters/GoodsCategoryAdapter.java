/*
 * Reads and writes goods categories through the TableAdapter base, and refuses to delete a
 * category while goods still belong to it. getList returns categories sorted by name with
 * localized collation. When nothing matches, it returns a single placeholder whose Id is 0 instead
 * of an empty list. getGoodsCount counts goods through GoodAdapter's filtered list and reads a
 * lone Id-0 entry there as zero. The two list-based helpers search a list loaded earlier instead
 * of querying once per item.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;

public class GoodsCategoryAdapter extends TableAdapter{
	public GoodsCategoryAdapter(Context c) {
		super(c, GoodsCategory.class);
	}
	public GoodsCategory getItem(int id) {
		GoodsCategory gc = new GoodsCategory();
		gc.Id = id;
		return (GoodsCategory) super.getItem(gc);
	}
	/**
	 * Linear scan of a list loaded earlier, for example by getList; gives null when the list is
	 * null or no Id matches.
	 */
	public GoodsCategory getItem(int id, ArrayList<GoodsCategory> allGoodsCategories) {
		if (allGoodsCategories == null)
			return null;
		for(GoodsCategory gc : allGoodsCategories){
			if (gc.Id == id) {
				return gc;
			}
		}
		return null;
	}
	/**
	 * A null list, an Id that is not found and a match at index 0 all give 0, so a caller cannot
	 * tell them apart by the result.
	 */
	public static int getItemPosition(int id, ArrayList<GoodsCategory> allGoodsCategories) {
		if (allGoodsCategories == null)
			return 0;
		for( int i = 0; i < allGoodsCategories.size(); i++){
			if (allGoodsCategories.get(i).Id == id) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * A null category is ignored without error; a null or empty name is rejected before the base
	 * update writes anything.
	 */
	public void update(GoodsCategory gc) throws UpdateException {
		if (gc != null) { 
			if(gc.Name == null || gc.Name.length() <=0 ){
				throw new UpdateException(context, R.string.msgGoodsCategoryNameIsEmpty);
			}
			super.update(gc);
		}
	}

	@Override
	public void deleteItem(int id) throws DeleteItemException {
		// AnyType with onlyNotZeroQuantity false counts every good in the category, including
		// goods with no stock.
		if(getGoodsCount(id, TAConstants.GoodType.AnyType, false) > 0){
			throw new DeleteItemException(context, R.string.msgGoodsCategoryContainGoods);
		}
		super.deleteItem(id);		
	}
	public ArrayList<GoodsCategory> getList(String selection){
		ArrayList<GoodsCategory> list = new ArrayList<GoodsCategory>();
		String where = "";
		String[] args = null;
		// The search is a substring match through LIKE with a bound argument, so "tea" becomes
		// "%tea%" and matches "Green tea".
		if (selection !=null && selection != ""){
			where = " where (Name like ?)";
			args = new String[]{"%"+selection+"%"};
		}
		String sql = "select GoodsCategory.* from GoodsCategory "+
		where+" order by GoodsCategory.Name COLLATE LOCALIZED ASC";
		Cursor c = db.rawQuery(sql,args);
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				GoodsCategory gc = new GoodsCategory();
		        read(c, gc, false);
				list.add(gc);
			} while (c.moveToNext());
		} else {
			// Placeholder so the list is never empty; callers recognise it by Id 0.
			GoodsCategory gc = new GoodsCategory();
			gc.Id = 0;
			gc.Name = context.getString(R.string.txtNoItemsFound);
			list.add(gc);
		}
		c.close();
		return list;
	}

	public int getGoodsCount(int id, int type, boolean onlyNotZeroQuantity) {
		GoodAdapter goodAdapter = new GoodAdapter(context);
		goodAdapter.open(db);
		// A null selection skips name filtering. An empty result comes back as one placeholder
		// with Id 0, which is why a single Id-0 entry counts as 0; three matching goods give 3.
		ArrayList<Good> list = goodAdapter.getList(null, id, false, type, onlyNotZeroQuantity);
		if(list == null) {
			return 0;
		}else
			if(list.size()==1 && list.get(0).Id == 0){
				return 0;
			}else {
			return list.size(); 
		}
	}
}
