/*
 * Reads, saves and deletes TCUMobileLocation rows through the reflective mapping in TableAdapter,
 * and adds queries keyed on the IsUploaded flag. Single-row reads load blob fields, while list
 * reads leave them unset. The database must be supplied through open before any query runs.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.entities.TCUMobileLocation;

import java.util.ArrayList;

public class TCUMobileLocationAdapter extends TableAdapter {

	public TCUMobileLocationAdapter(Context context) {
		super(context, TCUMobileLocation.class);
	}

	/**
	 * Builds a probe entity that carries only the id; the base lookup fills it from the matching
	 * row, or returns null when no row has that id.
	 */
	public TCUMobileLocation getItem(int locationId) {
		TCUMobileLocation MobileLocation = new TCUMobileLocation();
		MobileLocation.Id = locationId;
		return (TCUMobileLocation) super.getItem(MobileLocation);
	}

	public TCUMobileLocation getItem(int locationId, ArrayList<TCUMobileLocation> list) {
		if (list == null)
			return null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).Id == locationId)
				return list.get(i);
		}
		return null;
	}

	/**
	 * Linear search of an in-memory list that returns 0 for a null list, for no match, and for a
	 * match at index 0 alike.
	 */
	public int getItemPosition(int locationId, ArrayList<TCUMobileLocation> list) {
		if (list == null)
			return 0;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).Id == locationId)
				return i;
		}
		return 0;
	}

	public void update(TCUMobileLocation item) throws UpdateException {
		if (item == null)
			return;
		super.update(item);
	}

	@Override
	public void deleteItem(int locationId) throws DeleteItemException {
		super.deleteItem(locationId);
	}

	/**
	 * Removes every row whose IsUploaded is nonzero and returns the number removed; rows with
	 * IsUploaded 0 are kept.
	 */
	public int deleteUploaded() {
		return db.delete(this._TableName, "IsUploaded<>0", null);
	}

	public int deleteAll() {
		return db.delete(this._TableName, null, null);
	}

	public ArrayList<TCUMobileLocation> getList() {
		String tableName = this.getTableName();
		String[] columnNames = this.GetColumnNames();
		String selection = null;
		Cursor cursor = db.query(tableName, columnNames, selection, null, null, null, null);
		return getListInternal(cursor);
	}

	public ArrayList<TCUMobileLocation> getListNotUploaded() {
		String Query = "select * from TCUMobileLocation where IsUploaded=0";
		Cursor _Cursor = db.rawQuery(Query, null);
		return getListInternal(_Cursor);
	}

	/**
	 * Walks the cursor from its first row, maps each row into a new entity with blob fields
	 * skipped, and closes the cursor afterwards; an empty cursor gives an empty list.
	 */
	private ArrayList<TCUMobileLocation> getListInternal(Cursor cursor) {
		TCUMobileLocation MobileLocation = null;
		ArrayList<TCUMobileLocation> list = new ArrayList<TCUMobileLocation>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				MobileLocation = new TCUMobileLocation();
				read(cursor, MobileLocation, false);
				list.add(MobileLocation);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

}
