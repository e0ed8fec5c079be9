package co.branetec.tradeaccounting.entities;

import java.io.Serializable;

/**
 * UOM (unit of measurement) dictionary item
 */
public class UOM extends BaseDictionaryClass implements Serializable {

	/**
	 * Fixed id keeps serialized UOM objects readable after class changes.
	 */
	private static final long serialVersionUID = -6206576103324415508L;

}
