/*
 * Payment documents that settle a goods invoice, the top document, during the approve and rollback
 * steps run by Document. On approval, the invoice named by TopDocumentId is loaded. The payment is
 * rejected if that invoice is not approved, belongs to a different contractor, or would be
 * overpaid. Otherwise the payment amount is added to the invoice's AmountPaid and written back.
 * Rollback subtracts the same amount again.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.utils.TAConstants;

public abstract class CashDocument extends Document {
	
	private static final long serialVersionUID = -5885527175507558195L;

	@Override
	protected void innerApprove(Context context, SQLiteDatabase database) throws ApproveException, UpdateException {

	    // This replaces the cached top document with a fresh copy read through the same database,
	    // so the checks below see its stored status and paid amount.
	    loadTopDocument(context, database);

	    GoodsDocument document = ((GoodsDocument)getTopDocument());

	    if(document != null){
	    	// status 8: not approved; document type 2: purchase invoice
	    	if(document.Status == 8)
				if(document.DocumentType == TAConstants.DocumentType.PurchaseInvoice)
		    		throw new ApproveException(context, R.string.msgPurchaseInvoiceNotApproved, document.DocumentNumber);
				else
					throw new ApproveException(context, R.string.msgSalesInvoiceNotApproved, document.DocumentNumber);
	    	else if(ContractorId != document.ContractorId)
				if(document.DocumentType == TAConstants.DocumentType.PurchaseInvoice)
					throw new ApproveException(context, R.string.msgPurchaseInvoiceContractorDifferent, document.DocumentNumber);
				else
					throw new ApproveException(context, R.string.msgSalesInvoiceContractorDifferent, document.DocumentNumber);
	    	else if(document.getAmountToPay() - Amount <= -0.01)
				throw new ApproveException(context, R.string.msgPaymentMoreThenNeed, Utils.MoneyFormat(Amount), Utils.MoneyFormat(document.getAmountToPay()));
	
	    	document.AmountPaid += Amount;
	    	AmountPaid = Amount;
	    	// Passing false skips the already-approved check, which would reject this invoice
	    	// because it was just required to be approved.
	    	document.update(context, database, false);
	    }
	    else if(TopDocumentId > 0)
			throw new ApproveException(context, R.string.msgCantFindDocumentForPayment);
	}
	
	
	@Override
	protected void innerRollback(Context context, SQLiteDatabase database) throws UpdateException, RollbackException {
	    loadTopDocument(context, database);

	    GoodsDocument document = ((GoodsDocument)getTopDocument());
	    if(document != null){
	    	// The full payment Amount is subtracted, reversing the addition made on approval.
	    	document.AmountPaid -= Amount;
	    	document.update(context, database, false);
	    }
	    else if(TopDocumentId > 0)
			throw new RollbackException(context, R.string.msgCantFindDocumentForPayment);
	    
	    AmountPaid = 0;
	}
}
