/*
 * A cash document fixed to the pay-out order type at construction.
 */
package co.branetec.tradeaccounting.entities;

import co.branetec.tradeaccounting.utils.TAConstants;

public class PayOutOrder extends CashDocument {
	
	private static final long serialVersionUID = 8367902477060744086L;

	public PayOutOrder(){
		DocumentType = TAConstants.DocumentType.PayOutOrder;
	}


}
