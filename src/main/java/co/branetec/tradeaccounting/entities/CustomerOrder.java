/*
 * Customer order: a goods document that totals its lines plus tax but never changes contractor
 * saldo. Approve and rollback only confirm the document type, because Document.approve and
 * rollback already handle status changes and persistence. It is saved through CustomerOrderAdapter
 * and reports its pre-tax amount as sales and zero as purchases.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.CustomerOrderAdapter;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.io.Serializable;

public class CustomerOrder extends GoodsDocument implements Serializable {

	private static final long serialVersionUID = -1291762480626856470L;

	@Override
	public void calcAmount() {
		// approved documents keep their amounts
		if((Status & TAConstants.Status.Approved) > 0)
			return;
		
		// The amount is rebuilt from scratch from the lines. For example, lines totalling 99.99 at
		// a TaxRate of 0.07 give 6.9993 tax; times 100 that is 699.93, which rounds to 700, so the
		// tax is 7.00 and Amount becomes 106.99.
		Amount = 0;
		for(DocumentDetail dd : detail){
			Amount += dd.getSaleAmount();
		}
		TaxAmount = Math.round(Amount * TaxRate * 100) / 100.0;
		Amount += TaxAmount;
		Discount = calcDiscount();
	}
	

	public CustomerOrder() {
		super();
		DocumentType = TAConstants.DocumentType.CustomerOrder;
	}
	
	
	@Override
	protected void innerApprove(Context context, SQLiteDatabase database) throws ApproveException {
		if(DocumentType != TAConstants.DocumentType.CustomerOrder)
			throw new ApproveException(context, R.string.msgWrongDocumentType);
	}
	
	
	@Override
	protected void innerRollback(Context context, SQLiteDatabase database) throws RollbackException {
		if(DocumentType != TAConstants.DocumentType.CustomerOrder)
			throw new RollbackException(context, R.string.msgWrongDocumentType);

	}
	
	@Override
	public void update(Context context, SQLiteDatabase database, boolean accurateVersionCheckNeeded) throws UpdateException {
		// Same rule as Document.update: a version check fails when the stored copy is already
		// approved.
		if(accurateVersionCheckNeeded && isApprovedInDatabase(Id, context, database))
			throw new UpdateException(context, R.string.msgAllreadyApproved, Integer.toString(Id));

		CustomerOrderAdapter adapter = new CustomerOrderAdapter(context);
	    adapter.open(database);
	    adapter.update(this);
	}
	
	
	@Override
	protected void changeContractorSaldoApprove() {
		// for CustomerOrder nuffing
	}

	@Override
	protected void changeContractorSaldoRollback() {
		// for CustomerOrder nuffing
	}

	@Override
	public double getSaleAmount() {
		// Since Amount includes tax after calcAmount, this gives the pre-tax line total.
		return Amount - TaxAmount;
	}

	@Override
	public double getPurchaseAmount() {
		return 0;
	}
}
