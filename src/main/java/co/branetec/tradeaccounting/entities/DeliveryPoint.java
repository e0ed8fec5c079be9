/*
 * Named delivery address belonging to the contractor given by ContractorId.
 */
package co.branetec.tradeaccounting.entities;

import java.io.Serializable;

public class DeliveryPoint extends BaseDictionaryClass implements Serializable {
	
	// fields //
	private static final long serialVersionUID = 8715431143856655594L;

	public int ContractorId = 0;
	// end fields //
}
