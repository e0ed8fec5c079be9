/*
 * Reads restaurant tables for selection lists. getList returns every table, and the two helpers
 * find a table or its index in an already loaded list, so a picker can map a stored Id to an entry
 * without another query.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.RestaurantTable;

import java.util.ArrayList;

public class RestaurantTablesAdapter extends TableAdapter{

	public RestaurantTablesAdapter(Context ctx) {
		super(ctx, RestaurantTable.class);
	}

	public RestaurantTable getItem(int Id) {
		RestaurantTable NewItem = new RestaurantTable();
		NewItem.Id = Id;
		return (RestaurantTable) super.getItem(NewItem);
	}

    public RestaurantTable getItem(int Id, ArrayList<RestaurantTable> listOfRestaurantTable) {
        if (listOfRestaurantTable != null) {
            for (RestaurantTable gcItem: listOfRestaurantTable) {
                if (gcItem.Id == Id) {
                    return gcItem;
                }
            }
        }

        return null;
    }

    /**
     * Returns the index of the first entry with this Id, or 0 when the list is null or lacks the
     * Id.
     */
    public int getItemPosition(int Id, ArrayList<RestaurantTable> listOfRestaurantTable) {
        if (listOfRestaurantTable != null) {
            for (int i = 0; i < listOfRestaurantTable.size(); i++) {
                RestaurantTable gcItem = listOfRestaurantTable.get(i);
                if (gcItem.Id == Id) {
                    return i;
                }
            }
        }

        return 0;
    }

	public ArrayList<RestaurantTable> getList() {
		ArrayList<RestaurantTable> MyList = new ArrayList<RestaurantTable>();
		RestaurantTable NewItem;
		
		// No selection or sort order is passed, so rows come back in whatever order SQLite returns
		// them.
		Cursor NewCursor = db.query(
				getTableName(),
				GetColumnNames(),
				null, null, null, null, null);		

		if (NewCursor.getCount() > 0) {
			NewCursor.moveToFirst();
			do { 
				NewItem = new RestaurantTable();
				read(NewCursor, NewItem);
				MyList.add(NewItem);
			} while (NewCursor.moveToNext());
		} else {
			// An empty table still yields one placeholder row with Id 0 and the no-items text.
			NewItem = new RestaurantTable();
			NewItem.Id = 0;
			NewItem.Name = context.getString(R.string.txtNoItemsFound);
			MyList.add(NewItem);
		}

		NewCursor.close();	
		return MyList;
	}

}
