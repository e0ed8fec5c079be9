/*
 * Root of every entity here: a public integer Id, starting at 0, and a dataChanged flag.
 */
package co.branetec.tradeaccounting.entities;

import java.io.Serializable;

public abstract class BaseEntityClass implements Serializable{
	
	private static final long serialVersionUID = 7510408680095452531L;
	public int Id = 0;

	public Boolean dataChanged = false;
}
