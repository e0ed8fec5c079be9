/*
 * Stores UOM records through TableAdapter and adds checks: a save needs a non-empty Name, and a
 * delete is refused while any Good row refers to the unit through UOMId. List reads never return
 * an empty list.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.UOM;

import java.util.ArrayList;

public class UOMAdapter extends TableAdapter {
	public UOMAdapter(Context context) {
		super(context, UOM.class);
	}

	public UOM getItem(int uomId) {
		UOM uom = new UOM();
		uom.Id = uomId;
		return (UOM) super.getItem(uom);
	}

	public UOM getItem(int uomId, ArrayList<UOM> list) {
		if (list == null)
			return null;
		for (UOM uom : list) {
			if (uom.Id == uomId)
				return uom;
		}
		return null;
	}

	/**
	 * Returns 0 for a null list, for no match, and for a match at index 0 alike.
	 */
	public int getItemPosition(int uomId, ArrayList<UOM> list) {
		if (list == null)
			return 0;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).Id == uomId)
				return i;
		}
		return 0;
	}

	public void update(UOM item) throws UpdateException {
		if (item == null)
			return;
		// A null or empty Name stops the save with an UpdateException before anything is written.
		if (item.Name == null || item.Name.length() <= 0)
			throw new UpdateException(this.context, R.string.msgUOMNameIsEmpty);
		super.update(item);
	}

	@Override
	public void deleteItem(int UOMId) throws DeleteItemException {
		// The Good table is counted first, and only a count of zero lets the row be deleted; the
		// base delete can still throw if no row has that id.
		if (getGoodsCount(UOMId) > 0)
			throw new DeleteItemException(this.context, R.string.msgUOMContainGoods);
		else
			super.deleteItem(UOMId);
	}

	public ArrayList<UOM> getList(String filter) {
		String tableName = this.getTableName();
		String[] columnNames = this.GetColumnNames();
		String selection = "";
		String[] selectionArgs = null;
		// The filter is passed as a bound argument wrapped in % signs, so "kg" matches any Name
		// containing kg; a null or empty filter lists every row.
		if (filter != null && !filter.isEmpty()) {
			selection += "(Name like ?)";
			selectionArgs = new String[] { "%" + filter + "%" };
		}
		Cursor cursor = null;
		if (!selection.isEmpty())
			cursor = db.query(tableName, columnNames, selection, selectionArgs, null, null, null);
		else
			cursor = db.query(tableName, columnNames, null, null, null, null, null);
		UOM uom = null;
		ArrayList<UOM> list = new ArrayList<UOM>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				uom = new UOM();
				read(cursor, uom, false);
				list.add(uom);
			} while (cursor.moveToNext());
		} else {
			// An empty result yields one placeholder UOM with Id 0 whose Name is the
			// txtNoItemsFound string, so a single element is not necessarily a real unit.
			uom = new UOM();
			uom.Id = 0;
			uom.Name = this.context.getString(R.string.txtNoItemsFound);
			list.add(uom);
		}
		cursor.close();
		return list;
	}

	/**
	 * Reads the single aggregate row of a count over Good rows with this UOMId; 0 is returned if
	 * the cursor has no row.
	 */
	public int getGoodsCount(int UOMId) {
		String Query = "select count(Id) as count_id from Good where UOMId=" + Integer.toString(UOMId);
		Cursor cur = db.rawQuery(Query, null);
		int count = cur.getCount();
		int Value = 0;
		if (count > 0) {
			cur.moveToFirst();
			Value = cur.getInt(0);
		}
		cur.close();
		return Value;
	}
}
