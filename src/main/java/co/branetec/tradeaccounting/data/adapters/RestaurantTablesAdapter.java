/*
 * Reads restaurant tables and looks them up by Id in a list loaded earlier. getList returns every
 * table in the database's order. When there are none, it returns a single placeholder with Id 0
 * and the "no items found" text as its name.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.RestaurantTable;

import java.util.ArrayList;

public class RestaurantTablesAdapter extends TableAdapter {

	public RestaurantTablesAdapter(Context ctx) {
		super(ctx,RestaurantTable.class);
	}

	public RestaurantTable getItem(int id) {
		RestaurantTable t = new RestaurantTable();
		t.Id = id;
		return (RestaurantTable) super.getItem(t);
	}
	
	/**
	 * Linear scan of a list already loaded with getList; gives null when the list is null or no Id
	 * matches.
	 */
	public RestaurantTable getItem(int id, ArrayList<RestaurantTable> allTables) {
		if (allTables == null)
			return null;
		for(RestaurantTable t : allTables){
			if (t.Id == id) {
				return t;
			}
		}
		return null;
	}
	/**
	 * A null list, an Id that is not found and a match at index 0 all return 0, so the result
	 * alone does not show whether the table was found.
	 */
	public int getItemPosition(int id, ArrayList<RestaurantTable> allTables) {
		if (allTables == null)
			return 0;
		for( int i = 0; i < allTables.size(); i++){
			if (allTables.get(i).Id == id) {
				return i;
			}
		}
		return 0;
	}

	public ArrayList<RestaurantTable> getList() {
		ArrayList<RestaurantTable> list = new ArrayList<RestaurantTable>();
		Cursor c = db.query(getTableName(), GetColumnNames(), 
								null, 
								null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				RestaurantTable t = new RestaurantTable();
		        read(c, t, false);
				list.add(t);
			} while (c.moveToNext()); 
		} else {
			// Placeholder that keeps the list non-empty; callers tell it apart from a real table
			// by its Id of 0.
			RestaurantTable t = new RestaurantTable();
			t.Id = 0;
			t.Name = context.getString(R.string.txtNoItemsFound);
			list.add(t);
		}
		c.close();
		return list;
	}
}
