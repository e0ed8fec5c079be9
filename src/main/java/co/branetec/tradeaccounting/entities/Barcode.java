/*
 * Dictionary entry for a barcode, tied to a good through GoodId.
 */
package co.branetec.tradeaccounting.entities;

import java.io.Serializable;

public class Barcode extends BaseDictionaryClass implements Serializable {

	private static final long serialVersionUID = -2859156788114320555L;
	public int GoodId;
}
