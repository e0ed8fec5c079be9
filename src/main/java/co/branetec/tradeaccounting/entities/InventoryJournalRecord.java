/*
 * Records one stock movement per approved document line, with links back to the purchase-invoice
 * line that supplied the goods, and saves itself through the inventory journal adapter.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.tradeaccounting.data.adapters.InventoryJournalAdapter;

import java.util.Date;

public class InventoryJournalRecord extends BaseEntityClass {
	
	private static final long serialVersionUID = -3610914458123178458L;
	
	public int DetailId = 0;
	public int DocumentId = 0;
	/**
	 * Point at the purchase invoice and line the goods came from; a purchase invoice sets them to
	 * itself.
	 */
	public int PIDetailId = 0;
	public int PIDocumentId = 0;
	public int GoodId = 0;
	public int DocumentType = 0;
	/**
	 * Filled from the document's getDirection(), telling issue from receipt.
	 */
	public boolean IssueReceipt = false;
	public Date DateOfApprove = new Date();
	public double Quantity = 0.0;
	public double PurchasePrice = 0.0;
	public double SalePrice = 0.0;

	/**
	 * Uses the caller's database so the write can join the surrounding approval work.
	 */
	public void update(Context context, SQLiteDatabase database){
		InventoryJournalAdapter inJA = new InventoryJournalAdapter(context);
		inJA.open(database);
		inJA.update(this);
	}

}
