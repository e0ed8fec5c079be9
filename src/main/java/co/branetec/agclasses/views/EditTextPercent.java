/*
 * Number field for fractions shown as percentages: a stored 0.15 is edited as "15" while focused
 * and shown in percent format otherwise.
 */
package co.branetec.agclasses.views;

import android.content.Context;
import android.util.AttributeSet;

import co.branetec.agclasses.R;
import co.branetec.agclasses.exceptions.ParseNumericValueException;
import co.branetec.agclasses.utils.Utils;

import java.text.NumberFormat;
import java.text.ParseException;

public class EditTextPercent extends EditTextNumeric {

	public EditTextPercent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextPercent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextPercent(Context context) {
		super(context);
	}
	
	@Override
	protected void putFormattedText(boolean focusedChange){
		if (getLocked()) return;
	    if (focusedChange){
	    	setText(Utils.NumberFormat(getValue()*100));
	       }else{
	    	setText(Utils.PercentFormat(getValue()));
	    }
	}
	
	@Override
	public void parseValue(String str) throws ParseNumericValueException{
		if (getLocked()) return;
		try {
		     // Text with a percent sign parses straight to a fraction, so "15%" gives 0.15;
		     // without it the percent parse fails, and the plain-number parse below gives 15,
		     // which is divided by 100 to get 0.15.
		     setValue(NumberFormat.getPercentInstance().parse(str).doubleValue());
		} catch (ParseException e){
			try {
				super.parseValue(str);
				setValue(getValue()/100);
			} catch (ParseNumericValueException pe) {
		      throw new ParseNumericValueException(getContext(), R.string.msgWrongPercentageValue);
			}
		}
	}
}
