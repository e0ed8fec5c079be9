/*
 * Named dictionary entry grouping contractors; carries only inherited Id and Name.
 */
package co.branetec.tradeaccounting.entities;

import java.io.Serializable;

public class ContractorGroup extends BaseDictionaryClass implements Serializable {

	private static final long serialVersionUID = 8233338550973490141L;
}
