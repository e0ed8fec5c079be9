/*
 * A cash document fixed to the pay-in slip type at construction.
 */
package co.branetec.tradeaccounting.entities;

import co.branetec.tradeaccounting.utils.TAConstants;

public class PayInSlip extends CashDocument{
	
	private static final long serialVersionUID = 8367902477060744086L;

	public PayInSlip(){
		DocumentType = TAConstants.DocumentType.PayInSlip;
	}

}
