/*
 * Loads pay-in slips by Id and finds the ones that can count as prepayments for a sales invoice.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;

import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.SalesInvoice;

import java.util.ArrayList;

public class PayInSlipAdapter extends DocumentAdapter {
	
	public PayInSlipAdapter(Context ctx) {
		super(ctx);
	}
	
	public PayInSlip getItem(int Id) {
		PayInSlip item = new PayInSlip();
		item.Id = Id;
		PayInSlip NewItem = (PayInSlip) super.getItem(item);
		return NewItem;
	}
	
	public ArrayList<PayInSlip> getPrePaymentDocumentList(SalesInvoice salesInvoice) {
		// A slip matches when it has the invoice's SourceDocumentId and ContractorId, has bit 1 of
		// Status and bit 8 of DocumentType set, and has TopDocumentId 0.
		String whereString =
				"(SourceDocumentId=" + Integer.toString(salesInvoice.SourceDocumentId) + ")and" +
				"(Status & " + Integer.toString(1) + ")and" +
				"((DocumentType & " + Integer.toString(8) + "))and" +
				"(TopDocumentId=0)and" +
				"(ContractorId=" + Integer.toString(salesInvoice.ContractorId) + ")";
		
		ArrayList<Document> prePaymentDocuments = getList(null, whereString, false);
		ArrayList<PayInSlip> prePayments = new ArrayList<PayInSlip>();
		// Each returned Document is cast to PayInSlip, so getList must produce PayInSlip instances
		// for these rows.
		for (Document document: prePaymentDocuments) {
			prePayments.add((PayInSlip) document);
		}
		
		return prePayments;
	}

}
