package co.branetec.tradeaccounting.reports;

import android.content.Context;
import android.content.Intent;

/**
 * Interface fields are implicitly public static final, so NAME and DESC are constants shared by
 * every chart.
 */
public interface IChart {
	
	static final String NAME = "name";
	static final String DESC = "desc";

	/**
	* Returns the chart name.
	* @return the chart name
	*/
	public String getName();
	  
	/**
	* Returns the chart description.
	* @return the chart description
	*/
	public String getDesc();

	/**
	* Executes the chart demo.
	* @param context the context
	* @return the built intent
	*/
	public Intent execute(Context context);
	
}
