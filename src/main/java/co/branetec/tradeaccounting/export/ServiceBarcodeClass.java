/*
 * Serializable holder of one barcode record as public fields; the fixed serialVersionUID keeps
 * serialized forms compatible while the class is unchanged.
 */
package co.branetec.tradeaccounting.export;

import java.io.Serializable;
import java.util.Date;

public class ServiceBarcodeClass implements Serializable{
	private static final long serialVersionUID = -7763046021948177289L;
	public int BarcodeId;
	public String Culture;
	public Date DateUpdated;
	public int DescriptionId;
	public String DescriptionText;
	public String BarcodeText;
	public int Rate;
}
