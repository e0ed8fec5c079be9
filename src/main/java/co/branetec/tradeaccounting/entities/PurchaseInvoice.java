/*
 * Prices incoming stock and posts it when approved: Amount is the purchase total and SaleAmount
 * the planned sale total, both rebuilt from the lines by calcAmount. Approval raises each good's
 * stock, sets its Price1 to the line sale price and writes a journal record per line; rollback
 * reverses the stock and deletes those records, but only while none of the received quantity has
 * been used.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.ItemNotFoundException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.InventoryJournalAdapter;
import co.branetec.tradeaccounting.data.adapters.PurchaseInvoiceAdapter;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseInvoice extends GoodsDocument implements Serializable {
	
	private static final long serialVersionUID = -5449435995656804193L;
	
	/**
	 * Sum of line sale amounts, kept apart from Amount, which holds the purchase total.
	 */
	public double SaleAmount = 0.0;
	
	public PurchaseInvoice(){
		DocumentType = TAConstants.DocumentType.PurchaseInvoice;
	}

	@Override
	public double getPurchaseAmount() {
		return Amount;
	}
	
	@Override
	public double getSaleAmount(){
		return SaleAmount;
	}
	
	public void calcAmount() {
		// Totals of an approved invoice stay frozen.
		if ((Status&TAConstants.Status.Approved) > 0){
			return;
		}
		Amount = 0.0;
		SaleAmount = 0.0;
		for (DocumentDetail line:detail){
			Amount += line.getPurchaseAmount();
			SaleAmount += line.getSaleAmount();
		}
		Discount = this.calcDiscount();
	}
	
	/**
	 * Spreads a target profit by one ratio over every line: purchase 100 and profit 25 give factor
	 * 1.25, so each SalePrice becomes PurchasePrice × 1.25. A non-positive purchase total leaves
	 * prices unchanged.
	 */
	public void setProfit(double profit){
		double purchaseAmount = getPurchaseAmount();
		if (purchaseAmount <= 0)
			return;
		double factor = profit / purchaseAmount + 1;
		for (DocumentDetail line:detail){
			line.SalePrice = line.PurchasePrice * factor;
		}
		this.calcAmount();
	}
	
	/**
	 * A markup of 0.2 on a purchase of 100 becomes a profit of 20.
	 */
	public void setMarkup(double markup){
		setProfit(getPurchaseAmount()*markup);
	}
	
	@Override
	protected void innerApprove(Context context, SQLiteDatabase db) throws ApproveException, UpdateException {
		// Runs the base checks first, so an empty invoice fails before any stock changes.
		super.innerApprove(context, db);

		if (DocumentType != TAConstants.DocumentType.PurchaseInvoice){
			throw new ApproveException(context, R.string.msgWrongDocumentType);
		}
		for (DocumentDetail line : detail){
			line.loadGoodItem(context, db);
			if (line.getGoodItem().GoodType != TAConstants.GoodType.Good){
				//The rule is cant approve document a document with goods of service type !
				throw new ApproveException(context, R.string.msgCantApproveService, line.getGoodItem().Name);
			}
			if (line.Quantity <= 0){
				//The rule is you cant have lines with non-positive quantities
				throw new ApproveException(context, R.string.msgNullQuantity, line.getGoodItem().Name);
			}
			// CurrentQuantity starts equal to the received quantity; rollback later compares
			// against it.
			line.CurrentQuantity = line.getQuantity();
			// The good's list price becomes this line's sale price, and its stock grows by the
			// line quantity.
			line.getGoodItem().Price1 = line.SalePrice;
			line.getGoodItem().Quantity += line.Quantity;
			line.getGoodItem().update(context, db);
			
			InventoryJournalRecord journalRecord = new InventoryJournalRecord();
			journalRecord.DateOfApprove = DateOfApprove;
			journalRecord.DetailId = line.Id;
			journalRecord.DocumentId = Id;
			journalRecord.DocumentType = DocumentType;
			journalRecord.GoodId = line.GoodId;
			// The invoice is its own supply source, so the PI fields repeat this document and
			// line.
			journalRecord.IssueReceipt = getDirection();
			journalRecord.PIDetailId = line.Id;
			journalRecord.PIDocumentId = Id;
			journalRecord.Quantity = line.Quantity;
			journalRecord.PurchasePrice = line.PurchasePrice;
			journalRecord.SalePrice = line.SalePrice;
			journalRecord.update(context,db);
		}
		calcAmount();
	}

	@Override
	protected void innerRollback(Context context, SQLiteDatabase db)
			throws RollbackException, UpdateException, DeleteItemException, ItemNotFoundException {
		super.innerRollback(context, db);

		if (DocumentType != TAConstants.DocumentType.PurchaseInvoice){
			throw new RollbackException(context, R.string.msgWrongDocumentType);
		}
		
		InventoryJournalAdapter iJA = new InventoryJournalAdapter(context);
		iJA.open(db);
			
		for (DocumentDetail line: detail){
			line.loadGoodItem(context, db);
			// A line whose remaining quantity differs from the received one has been drawn on, so
			// rollback stops.
			if (line.getQuantity() != line.CurrentQuantity){
				//The rule is you cant rollback docs if you have any expence for goods !
				throw new RollbackException(context, R.string.msgHaveExpences, line.getGoodItem().Name);
			}
			// Undoes the stock increase made at approval.
			line.getGoodItem().Quantity -= line.Quantity;
			line.getGoodItem().update(context, db);

//			Remove the inventory journal records of this document line
			ArrayList<InventoryJournalRecord> journalList = iJA.getRecordFromDocumentDetail(line.Id);
			// Lines without journal records just skip the delete.
			if ((journalList==null)||(journalList.size()==0))
				continue;
			for (InventoryJournalRecord iJR : journalList){
				iJA.deleteItem(iJR.Id);
			}
		}
	}

	@Override
	public void update(Context context, SQLiteDatabase db, boolean checkApproved) throws UpdateException {
		// When checkApproved is set, an invoice already approved in the database cannot be
		// overwritten.
		if(checkApproved){
			if (this.isApprovedInDatabase(this.Id, context, db)){
				throw new UpdateException(context, R.string.msgAllreadyApproved, Integer.toString(this.Id));
			}
		}
		PurchaseInvoiceAdapter adapter = new PurchaseInvoiceAdapter(context);
		adapter.open(db);
		adapter.update(this);
	}

}
