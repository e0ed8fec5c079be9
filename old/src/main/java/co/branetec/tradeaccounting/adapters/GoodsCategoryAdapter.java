/*
 * Stores goods categories for category pickers. getList reads all categories, or those whose name
 * matches, sorted by name, and the two list helpers find an entry or its index in an already
 * loaded list. deleteItem calls getGoodsCount, which runs GoodAdapter.getList, and refuses to
 * delete a category that still holds goods.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;

import java.util.ArrayList;

public class GoodsCategoryAdapter extends TableAdapter{

	public GoodsCategoryAdapter(Context ctx) {
		super(ctx, GoodsCategory.class);
	}

	public GoodsCategory getItem(int Id) {
		GoodsCategory NewItem = new GoodsCategory();
		NewItem.Id = Id;
		return (GoodsCategory) super.getItem(NewItem);
	}

    /**
     * Linear search; a null list or no match gives null.
     */
    public GoodsCategory getItem(int Id, ArrayList<GoodsCategory> listOfGoodsCategory) {
        if (listOfGoodsCategory != null) {
            for (GoodsCategory gcItem: listOfGoodsCategory) {
                if (gcItem.Id == Id) {
                    return gcItem;
                }
            }
        }

        return null;
    }

    /**
     * Returns the index of the first entry with this Id, or 0 when the list is null or has no
     * match.
     */
    public static int getItemPosition(int Id, ArrayList<GoodsCategory> listOfGoodsCategory) {
        if (listOfGoodsCategory != null) {
            for (int i = 0; i < listOfGoodsCategory.size(); i++) {
                GoodsCategory gcItem = listOfGoodsCategory.get(i);
                if (gcItem.Id == Id) {
                    return i;
                }
            }
        }

        return 0;
    }


	/**
	 * A null item is ignored; a null or empty name is rejected before anything is written.
	 */
	public void update(GoodsCategory item)  throws UpdateException{
		if (item != null) {
			if (item.Name == null || item.Name.length() <= 0)
				throw new UpdateException(context, R.string.msgGoodsCategoryNameIsEmpty);
			else
				super.update(item);
		}
    }
	
	@Override
	public void deleteItem(int Id) throws DeleteItemException {
		// Type 0 and onlyExistingGoods false add no filter, so goods of every type and quantity
		// count.
		if (getGoodsCount(Id, 0, false) > 0) {
			throw new DeleteItemException(context, R.string.msgGoodsCategoryContainGoods);
		}
		
		super.deleteItem(Id); 
	}
	
	public ArrayList<GoodsCategory> getList(String Filter) {
		ArrayList<GoodsCategory> MyList = new ArrayList<GoodsCategory>();
		GoodsCategory NewItem;
		
		String FilterString = "";
		String[] FilterArgs = null;
		
		// The filter is bound as a parameter wrapped in %, so "tea" becomes "%tea%" and matches
		// any name containing it.
		if ((Filter!= null) && (Filter != "")) {
			FilterString = FilterString +  
					" where" + 
					" (Name like ?)";
			FilterArgs = new String[] { "%" + Filter + "%" };
		}
		
		Cursor NewCursor = db.rawQuery(
			    "select GoodsCategory.* from GoodsCategory " + 
				FilterString + 
				" order by GoodsCategory.Name COLLATE LOCALIZED ASC", FilterArgs);		
		
		if (NewCursor.getCount() > 0) {
			NewCursor.moveToFirst();
			do { 
				NewItem = new GoodsCategory();
				read(NewCursor, NewItem);
				MyList.add(NewItem);
			} while (NewCursor.moveToNext());
		} else {
			// An empty result still yields one placeholder row with Id 0 and the no-items text.
			NewItem = new GoodsCategory();
			NewItem.Id = 0;
			NewItem.Name = context.getString(R.string.txtNoItemsFound);
			MyList.add(NewItem);
		}

		NewCursor.close();	
		return MyList;
	}

	public int getGoodsCount(int CategoryId, int goodType, boolean onlyExistingGoods) {
		GoodAdapter ga = new GoodAdapter(context);
		ga.open(this.db);
		ArrayList<Good> gList = ga.getList(null, CategoryId, false, goodType, onlyExistingGoods);
		if (gList == null) 
			return 0;
		else {
			// A single Id-0 row is GoodAdapter.getList's no-match placeholder, so it counts as
			// zero.
			if ((gList.size() == 1) && (gList.get(0).Id == 0))
				return 0;
			else 
				return gList.size();
		}
	}
	
	
}
