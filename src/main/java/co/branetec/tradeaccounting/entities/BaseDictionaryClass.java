/*
 * Abstract base for dictionary entities, adding a public Name to the inherited Id.
 */
package co.branetec.tradeaccounting.entities;

import java.io.Serializable;

public abstract class BaseDictionaryClass extends BaseEntityClass implements Serializable, Cloneable {

	private static final long serialVersionUID = -6710938035946315068L;
	public String Name;
}
