/*
 * Models a sales invoice whose approval takes goods out of stock and records, for each sold line,
 * which purchase parties supplied it, and whose rollback returns those quantities. Approval runs
 * the base approval first. It then lowers each good's stock, spreads the sold quantity over
 * purchase parties through inventory journal records, and sets the line's purchase price from that
 * spread before calcAmount totals sale, purchase, tax and discount. Rollback reads the same
 * journal records back by document Id to restore good and party quantities, then deletes them.
 * bindPrepayments rolls back each prepayment, points it at this invoice and approves it again, and
 * update saves the invoice unless the database already holds it as approved.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.BindPrepaymentsException;
import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.ItemNotFoundException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DocumentDetailAdapter;
import co.branetec.tradeaccounting.data.adapters.InventoryJournalAdapter;
import co.branetec.tradeaccounting.data.adapters.PayInSlipAdapter;
import co.branetec.tradeaccounting.data.adapters.SalesInvoiceAdapter;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

public class SalesInvoice extends GoodsDocument {

	private static final long serialVersionUID = -5672935790412169705L;
	/**
	 * Total purchase cost of the lines, summed in calcAmount alongside Amount, which holds the
	 * sale total.
	 */
	public double PurchaseAmount = 0;

	public SalesInvoice() {
		super();
		// Sales invoice document type
		DocumentType = TAConstants.DocumentType.SalesInvoice;
	}
	
	@Override
	public double getPurchaseAmount() {
		return PurchaseAmount;
	}

	@Override
	public double getSaleAmount() {
		return Amount;
	}

	@Override
	public void calcAmount() {
		// Approved documents keep their amounts
		if ((Status & TAConstants.Status.Approved) > 0) return;
		// Totals are rebuilt from zero on every call, so repeated calls give the same result.
		Amount = 0;
		PurchaseAmount = 0;
		for (DocumentDetail dd: detail) {
			Amount = Amount + dd.getSaleAmount();
			PurchaseAmount = PurchaseAmount + dd.getPurchaseAmount();
		}
		// Tax is taken out of a tax-inclusive Amount and rounded to cents: Amount 118 with TaxRate
		// 0.18 gives 118 * 0.18 / 1.18 = 18, which is 1800 after multiplying by 100 and rounding,
		// then 18.00 after the division below.
		TaxAmount = Math.round(Amount * TaxRate / (1 + TaxRate) * 100);
		TaxAmount = TaxAmount / 100f;
		Discount = calcDiscount();
	}

	@Override
	protected void innerApprove(Context context, SQLiteDatabase database) throws UpdateException, ApproveException {

		// The base approval runs before the type check and before the stock changes below.
		super.innerApprove(context, database);
		
		if (DocumentType != TAConstants.DocumentType.SalesInvoice) {
			throw new ApproveException(context, R.string.msgWrongDocumentType);
		}

		// When this preference is false, any line that would push stock below zero, or that has no
		// purchase party, stops the approval.
		boolean negativeRestsAllow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NegativeRestsAllow", false);
		
		for (DocumentDetail detailItem: detail) {
			
			// Load good item
			detailItem.loadGoodItem(context, database);
			
			// Check quantity
			if (detailItem.Quantity <= 0) {
				throw new ApproveException(context, R.string.msgNullQuantity, detailItem.getGoodItem().Name);
			}

			// Goods (not services) are taken from stock
			if (detailItem.getGoodItem().GoodType == TAConstants.GoodType.Good) {

				// Decrease quantity in good item
				detailItem.getGoodItem().Quantity = detailItem.getGoodItem().Quantity - detailItem.Quantity;
				// The quantity is lowered in memory before this check, but the good item is
				// written to the database only once the check passes.
				if (detailItem.getGoodItem().Quantity < 0 && !negativeRestsAllow) {
					throw new ApproveException(context, R.string.msgNotEnoughQuantity, detailItem.getGoodItem().Name);
				}

				detailItem.getGoodItem().update(context, database);
			
				//	Update purchase parties if it's single user application
				if (TAPreferences.getApplicationType(context) == TAConstants.ApplicationType.TradeAccounting) {
					
					DocumentDetailAdapter detailAdapter = new DocumentDetailAdapter(context);
					detailAdapter.open(database);
					
					// The arguments true, false select the first set of parties. If that set is
					// empty and negative rests are allowed, the code falls back to the set
					// returned with false, false and keeps only its last party.
					ArrayList<DocumentDetail> list = detailAdapter.getPurchaseParties(detailItem.GoodId, true, false);
					if (list == null || list.size() <= 0) {
						// Throw error if negative rests not allowed
						if (!negativeRestsAllow) {
							throw new ApproveException(context, R.string.msgNoPurchaseParties, detailItem.getGoodItem().Name);
						} else {
							// Get non exact purchase parties and get last 
							list = detailAdapter.getPurchaseParties(detailItem.GoodId, false, false);
							if (list == null || list.size() <= 0) {
								throw new ApproveException(context, R.string.msgNoPurchaseParties, detailItem.getGoodItem().Name);
							}
							ArrayList<DocumentDetail> list1 = new ArrayList<DocumentDetail>();
							list1.add(list.get(list.size()-1));
							list = list1;
						}
					}
					
					// The sold quantity is spread over the parties in list order, with one journal
					// record for each party used, until none is left.
					double qtyToSale = detailItem.Quantity;
					double itemPurchasePrice = 0;
					for (int index=0; index < list.size() & qtyToSale > 0; index++)	{
						DocumentDetail pp = list.get(index);
						InventoryJournalRecord r = new InventoryJournalRecord();
						r.DateOfApprove = DateOfApprove;
						r.DetailId = detailItem.Id;
						r.DocumentId = Id;
						r.DocumentType = DocumentType; 
						r.GoodId = detailItem.GoodId;
						r.IssueReceipt = getDirection();
						r.PIDetailId = pp.Id;
						r.PIDocumentId = pp.DocumentId;
						r.PurchasePrice = pp.PurchasePrice;
						r.SalePrice = detailItem.SalePrice;
						// A party that covers the remainder keeps the difference; otherwise it is
						// emptied and the rest carries over to the next party.
						if (pp.CurrentQuantity >= qtyToSale) {
							pp.CurrentQuantity = pp.CurrentQuantity - qtyToSale;
							r.Quantity = qtyToSale;
							qtyToSale = 0;
						}
						else {
							qtyToSale = qtyToSale - pp.CurrentQuantity;  
							r.Quantity = pp.CurrentQuantity;
							pp.CurrentQuantity = 0;
							// If it is last record assign it to remainder of pPartyQuantity
							if (index == (list.size()-1) & qtyToSale > 0) {
								pp.CurrentQuantity = pp.CurrentQuantity - qtyToSale;
								r.Quantity = r.Quantity + qtyToSale;
								qtyToSale = 0;
							}
						}
						// Adds up the cost party by party: with prices 5 and 6 in the example
						// above, 4*5 + 6*6 = 56.
						itemPurchasePrice = itemPurchasePrice + r.Quantity * r.PurchasePrice;
						detailAdapter.update(pp);
						r.update(context, database);
					}
					// The line's purchase price becomes the weighted average, 56 / 10 = 5.6;
					// Quantity is above zero here because of the earlier quantity check.
					detailItem.PurchasePrice = itemPurchasePrice / detailItem.Quantity;
				}
			
			} else {

				// If it is service item set purchase price to 0
				detailItem.PurchasePrice = 0;
			
			}
		}
		// Recomputes the totals so that PurchaseAmount reflects the prices just set, unless Status
		// already carries the Approved flag, in which case calcAmount returns at once.
		calcAmount();
	}

	@Override
	protected void innerRollback(Context context, SQLiteDatabase database) throws UpdateException, DeleteItemException, RollbackException, ItemNotFoundException {

		super.innerRollback(context, database);
		if (DocumentType != TAConstants.DocumentType.SalesInvoice) {
			throw new RollbackException(context, R.string.msgWrongDocumentType);
		}
		
		// Each journal record that innerApprove wrote for this document names the party detail it
		// drew from, so undoing it restores both the stock and the party quantity.
		InventoryJournalAdapter journal = new InventoryJournalAdapter(context);
		journal.open(database);
		ArrayList<InventoryJournalRecord> records = journal.getRecordsByDocumentNumber(Id);
		for (InventoryJournalRecord rec: records) {
			DocumentDetailAdapter detailAdapter = new DocumentDetailAdapter(context);
			detailAdapter.open(database);
			DocumentDetail detail;
			try {
				// A NullPointerException from the lookup and a null result are both reported as a
				// missing purchase party, together with its id.
				detail = detailAdapter.getItem(rec.PIDetailId);
			} catch (NullPointerException ex) {
				throw new ItemNotFoundException(context, R.string.msgPurchasePartyNotFound, Integer.valueOf(rec.PIDetailId));
			}
			if (detail == null) {
				throw new ItemNotFoundException(context, R.string.msgPurchasePartyNotFound, Integer.valueOf(rec.PIDetailId));
			}
			detail.loadGoodItem(context, database);
			// The stock is raised on the party detail's good item by the quantity that the record
			// took.
			detail.getGoodItem().Quantity = detail.getGoodItem().Quantity + rec.Quantity;
			detail.getGoodItem().update(context, database);
			
			detail.CurrentQuantity = detail.CurrentQuantity + rec.Quantity;
			detailAdapter.update(detail);
			// The record is deleted only after both quantities have been written back.
			journal.deleteItem(rec.Id);
		}
	}
	
	/**
	 * Returns how many prepayments were rebound. Each one is rolled back, pointed at this invoice
	 * through TopDocumentId, and approved again.
	 */
	public int bindPrepayments(Context context, SQLiteDatabase db) throws BindPrepaymentsException {
		
		// Prepayments can't be reapproved in this status
		if (Status == 8) {
			throw new BindPrepaymentsException(context.getString(R.string.msgCantReapprovePrepayments), 0);
		}
		
		int result = 0;
		PayInSlipAdapter psa = new PayInSlipAdapter(context);
		psa.open(db);
		ArrayList<PayInSlip> list = psa.getPrePaymentDocumentList(this);
		if (list != null && list.size() > 0) {
			for (PayInSlip pis: list) {
				// Joins a transaction the caller already has open; otherwise each prepayment gets
				// its own transaction, so earlier ones stay committed if a later one fails.
				boolean isInTransaction = db.inTransaction(); 
				if (!isInTransaction) {
					db.beginTransaction();
				}
				try {
					pis.rollback(context, db);
					pis.TopDocumentId = this.Id;
					pis.approve(context, db);
					result++;
					if (!isInTransaction) {
						db.setTransactionSuccessful();
					}
				} catch (Exception e) {
					// Any failure is rethrown with the count of prepayments already rebound.
					throw new  BindPrepaymentsException(e.getMessage(), result);
				} finally {
					// Only a transaction this loop opened is ended here, and one that never
					// reached setTransactionSuccessful is rolled back by endTransaction; an outer
					// transaction is left to its owner.
					if (!isInTransaction) {
						db.endTransaction();
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void update(Context context, SQLiteDatabase database, boolean checkApproved)	throws UpdateException {
		// The approval state is read from the database by Id, not from this object's Status.
		if (checkApproved && isApprovedInDatabase(Id, context, database)) {
			throw new UpdateException(context, R.string.msgAllreadyApproved, Integer.toString(Id));
		}
		SalesInvoiceAdapter adapter = new SalesInvoiceAdapter(context);
		adapter.open(database);
		adapter.update(this);
	}
}
