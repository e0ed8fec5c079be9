/*
 * Reads InventoryJournalRecord rows matching raw where clauses. Each specialised getter builds a
 * clause from an integer id and hands it to getRecords, which reads every matching row into a new
 * list. The list is empty when nothing matches. update ignores null records and otherwise defers
 * to the TableAdapter base.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.tradeaccounting.entities.InventoryJournalRecord;

import java.util.ArrayList;

public class InventoryJournalAdapter extends TableAdapter {

	public InventoryJournalAdapter(Context c) {
		super(c, InventoryJournalRecord.class);
	}
	
	public InventoryJournalRecord getItem(int id){
		InventoryJournalRecord i = new InventoryJournalRecord();
		i.Id = id;
		return (InventoryJournalRecord)super.getItem(i);
	}

	public void update(InventoryJournalRecord i) {
		if (i == null) return;
		super.update(i);
	}
	
	/**
	 * The clause is passed to the query unchanged: null returns every record. With no ordering,
	 * rows come in whatever order the database yields.
	 */
	public ArrayList<InventoryJournalRecord> getRecords(String where){
		ArrayList<InventoryJournalRecord> list = new ArrayList<InventoryJournalRecord>();
		Cursor c = db.query(getTableName(), GetColumnNames(), 
							where, 
							null, null, null, null);
		if(c.getCount()>0) {
			c.moveToFirst();
			do{
				InventoryJournalRecord record = new InventoryJournalRecord();
				read(c, record, false);
				list.add(record);
			}while(c.moveToNext());
		}
		c.close();
		return list;
	}

	public ArrayList<InventoryJournalRecord> getRecordsByDocumentNumber(int docId) {
		return getRecords("DocumentId = "+Integer.toString(docId));
	}

	public ArrayList<InventoryJournalRecord> getRecordsFromPurchaseInvoice(int invoiceId) {
		// Keeps only records linked to the purchase invoice through PIDocumentId whose
		// IssueReceipt column is 0.
		return getRecords("(PIDocumentId = "+Integer.toString(invoiceId)+")" +
				"and(IssueReceipt=0)");
	}

	public ArrayList<InventoryJournalRecord> getRecordFromDocumentDetail(int detailId) {
		return getRecords("DetailId = "+Integer.toString(detailId));
	}

}
