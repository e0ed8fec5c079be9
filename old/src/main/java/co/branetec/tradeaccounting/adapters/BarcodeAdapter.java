/*
 * Reads and writes Barcode rows through the inherited TableAdapter helpers, using the db handle
 * and context the base class holds. A single barcode is found by Id or by its text. Lists come
 * from the table, filtered by good, or from a list the caller passes in. Saving checks the name
 * first.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Barcode;

import java.util.ArrayList;

public class BarcodeAdapter extends TableAdapter {
	public BarcodeAdapter(Context ctx) {
		super(ctx, Barcode.class);
	}
	
	public Barcode getItem(int Id) {
		Barcode NewItem = new Barcode();
		NewItem.Id = Id;
		NewItem = (Barcode) super.getItem(NewItem);
		
		return NewItem;
	}
	
	public Barcode getItem(String barcodeValue) {
		Barcode NewItem = new Barcode();

        // The value is bound as a LIKE pattern with no wildcards added, and only the first
        // matching row is read. With no match an empty Barcode is returned, not null.
        Cursor NewCursor = db.query(this.getTableName(), this.GetColumnNames(), "Name like ?", new String[] {barcodeValue}, null,
                null, null);
        if (NewCursor.getCount() > 0) {
            NewCursor.moveToFirst();
            read(NewCursor, NewItem);
        }
        NewCursor.close();

        return NewItem;
    }
	
	public Barcode getItem(int Id, ArrayList<Barcode> listOfBarcode) {
		if (listOfBarcode != null) {
			for (Barcode bItem: listOfBarcode) {
				if (bItem.Id == Id) {
					return bItem;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 when the list is null or no Id matches, the same value as a match at the first
	 * position.
	 */
	public int getItemPosition(int Id, ArrayList<Barcode> listOfBarcode) {
		if (listOfBarcode != null) {
			for (int i=0; i<listOfBarcode.size(); i++) {
				Barcode bItem = listOfBarcode.get(i);
				if (bItem.Id == Id) {
					return i;
				}
			}
		}
		return 0;
	}
	
	public void update(Barcode item) throws UpdateException {
		if (item!=null) {
			// A null item is ignored silently, and an empty name is rejected before anything
			// reaches the table.
			if ((item.Name == null)||(item.Name.length()<=0)) {
				throw new UpdateException(context, R.string.msgBarcodeIsEmpty);
			} else {
				super.update(item);
			}
		}
	}
	
	public ArrayList<Barcode> getList(int GoodId) {
		ArrayList<Barcode> MyList = new ArrayList<Barcode>();
		Barcode NewItem;
		Cursor NewCursor;
		
		String FilterString = null;
		// A GoodId of 0 or less leaves the filter null, so every barcode is returned.
		if (GoodId>0) FilterString = " GoodId="+Integer.toString(GoodId);
		NewCursor = db.query(this.getTableName(), this.GetColumnNames(), FilterString, null, null, null, null);
	
		if (NewCursor.getCount() > 0) {
			NewCursor.moveToFirst();
			do {
				NewItem = new Barcode();
				read(NewCursor, NewItem);
				MyList.add(NewItem);
			} while (NewCursor.moveToNext());
		}
		NewCursor.close();
		
		return MyList;
	}
}
