package co.branetec.tradeaccounting.entities;

import java.io.Serializable;

/**
 * Adds no members of its own; it is a distinct serializable dictionary type.
 */
public class RestaurantTable extends BaseDictionaryClass implements Serializable {
	
	private static final long serialVersionUID = -6403795148128240811L;

}
