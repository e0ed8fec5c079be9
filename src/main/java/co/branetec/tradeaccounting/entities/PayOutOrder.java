package co.branetec.tradeaccounting.entities;

public class PayOutOrder extends CashDocument {
	
	private static final long serialVersionUID = 8367902477060744086L;

	/**
	 * Document type 16 is fixed when the object is created.
	 */
	public PayOutOrder(){
		DocumentType = 16;
	}


}
