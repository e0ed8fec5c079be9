/*
 * Reads and writes inventory journal records. The three lookup methods each build a WHERE clause
 * from an Id and pass it to getRecords, which runs that clause on the journal table.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.tradeaccounting.entities.InventoryJournalRecord;

import java.util.ArrayList;

public class InventoryJournalAdapter extends TableAdapter {
	
	public InventoryJournalAdapter(Context ctx) {
		super(ctx, InventoryJournalRecord.class);
	}

	public InventoryJournalRecord getItem(int Id) {
		InventoryJournalRecord item = new InventoryJournalRecord();
		item.Id = Id;
		InventoryJournalRecord NewItem = (InventoryJournalRecord) super.getItem((Object)item);
		return NewItem;
	}
	
	/**
	 * A null record is ignored.
	 */
	public void update(InventoryJournalRecord item) {
		if (item != null) {
			super.update(item);
		}
    }

	
	public ArrayList<InventoryJournalRecord> getRecords(		
			//Actual filter string
			String FilterString
	) {
		ArrayList<InventoryJournalRecord> MyList = new ArrayList<InventoryJournalRecord>();
		
		// FilterString goes in as the raw selection, so null returns every row. Unlike the other
		// list methods here, an empty result gives an empty list with no placeholder.
		Cursor NewCursor = db.query(
				getTableName(),
				GetColumnNames(),
				FilterString, null, null, null, null);
		

		if (NewCursor.getCount() > 0) {
			NewCursor.moveToFirst();
			do { 
				InventoryJournalRecord NewItem = new InventoryJournalRecord();
				read(NewCursor, NewItem);
						
				MyList.add(NewItem);				
			} while (NewCursor.moveToNext());
		} 
		
		NewCursor.close();
		
		return MyList;
	}

	public ArrayList<InventoryJournalRecord> getRecordsByDocumentNumber(		
			int Id
	) {
		String FilterString = "";
		
		FilterString = FilterString +
				"DocumentId = " + Integer.toString(Id);
		
		return this.getRecords(FilterString);
	}
	
	public ArrayList<InventoryJournalRecord> getRecordsFromPurchaseInvoice(		
			int Id
	) {
		String FilterString = "";
		
		// For Id 7 this builds "(PIDocumentId = 7)and(IssueReceipt=0)", keeping only records with
		// IssueReceipt 0 that are linked to that purchase invoice.
		FilterString = FilterString +
				"(PIDocumentId = " + Integer.toString(Id) + ")" +
				"and(IssueReceipt=0)";
		
		return this.getRecords(FilterString);
	}

	public ArrayList<InventoryJournalRecord> getRecordFromDocumentDetail(		
			int Id
	) {
		String FilterString = "";
		
		FilterString = FilterString +
				"DetailId = " + Integer.toString(Id);
		
		return this.getRecords(FilterString);
	}

}
