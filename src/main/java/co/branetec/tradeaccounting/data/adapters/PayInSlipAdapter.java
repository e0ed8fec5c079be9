/*
 * Loads pay-in slips by Id and finds those that can count as prepayments for a sales invoice. The
 * search builds one where clause from the invoice's SourceDocumentId and ContractorId and uses
 * DocumentAdapter.getList.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;

public class PayInSlipAdapter extends DocumentAdapter {
	
	public PayInSlipAdapter(Context c) {
		super(c);
	}
	
	public PayInSlip getItem(int id) {
		PayInSlip g = new PayInSlip();
		g.Id = id;
		g = (PayInSlip) super.getItem(g);
		return g;
	}
	
	public ArrayList<PayInSlip> getPrePaymentDocumentList(SalesInvoice currentInvoice) {
		// All five conditions must hold: the same SourceDocumentId and ContractorId as the
		// invoice, the Approved bit set in Status, the PayInSlip bit set in DocumentType, and
		// TopDocumentId 0.
		String where =  "(SourceDocumentId="+Integer.toString(currentInvoice.SourceDocumentId) +")"
				+"and(Status & "+ Integer.toString(TAConstants.Status.Approved)+")"
				+"and((DocumentType & "+ Integer.toString(TAConstants.DocumentType.PayInSlip)+"))"
				+"and(TopDocumentId=0)"
				+"and(ContractorId=" + Integer.toString(currentInvoice.ContractorId) + ")";
		ArrayList<Document> allDocs = getList(null, where, false);
		ArrayList<PayInSlip> prePayments = new ArrayList<PayInSlip>();
		// Each Document returned is cast to PayInSlip; an element of another class would throw
		// ClassCastException.
		for(Document d : allDocs){
			prePayments.add((PayInSlip)d);
		}
		return prePayments;
	}
}
