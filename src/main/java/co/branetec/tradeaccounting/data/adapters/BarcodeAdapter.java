/*
 * Reads and writes Barcode rows through TableAdapter, where the Name column holds the code text.
 * It finds one barcode by id or by code, lists the barcodes of a good or of all goods, and looks
 * up ids in a list already loaded.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Barcode;

import java.util.ArrayList;

public class BarcodeAdapter extends TableAdapter {

	public BarcodeAdapter(Context context) {
        super(context, Barcode.class);
	}


	public Barcode getItem(int id)
	{
		Barcode newItem = new Barcode();
		newItem.Id = id;
		return (Barcode) super.getItem(newItem);
	}

	/**
	 * Matches the code with LIKE as a bound parameter and reads only the first matching row. With
	 * no match it returns an empty Barcode, never null, so callers must check its fields.
	 */
	public Barcode getItem(String barcode)
	{
		Barcode newItem = new Barcode();
		Cursor rawData = db.query(getTableName(), GetColumnNames(), "Name like ?", new String[]{barcode}, null, null, null);
		if (rawData.getCount() > 0)
		{
			rawData.moveToFirst();
			read(rawData, newItem, false);
		}
		rawData.close();
		return newItem;
	}

	public Barcode getItem(int id, ArrayList<Barcode> itemsList) {
		if (itemsList == null) return null;
		for (Barcode item : itemsList) {
			if (item.Id == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns 0 both for a missing id and for a null list, which a caller cannot tell apart from
	 * the first position.
	 */
	public int getItemPosition(int id, ArrayList<Barcode> itemsList) {
		if (itemsList == null) return 0;
		for (int i = 0; i < itemsList.size(); i++) {
			if (itemsList.get(i).Id == id) {
				return i;
			}
		}
		return 0;
	}


	/**
	 * A null item is ignored, and a missing or empty Name is refused before TableAdapter.update
	 * runs.
	 */
	public void update(Barcode item) throws UpdateException {
        if (item == null) return;
		if (item.Name == null || !(item.Name.length() > 0)) {
			throw new UpdateException(context, R.string.msgBarcodeIsEmpty);
		}
		super.update(item);
	}


	/**
	 * A goodId of 0 or below adds no condition and returns every barcode.
	 */
	public ArrayList<Barcode> getList(int goodId) {
		final ArrayList<Barcode> itemsList = new ArrayList<>();

		String sqlWhere = null;
		if (goodId > 0) {
			sqlWhere = " GoodId=" + Integer.toString(goodId);
		}


		Cursor rawData = db.query(getTableName(), GetColumnNames(), sqlWhere, null, null, null, null);
		if (rawData.getCount() > 0)
		{
			rawData.moveToFirst();

			do {
				Barcode newItem = new Barcode();
				read(rawData, newItem, false);
				itemsList.add(newItem);

			} while (rawData.moveToNext());

		}
		rawData.close();

		return itemsList;
	}

}
