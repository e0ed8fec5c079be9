/*
 * Number field that shows a currency-formatted value when it is not focused and a plain number
 * while focused, so the user edits only digits and the separator, not the currency formatting.
 */
package co.branetec.agclasses.views;

import android.content.Context;
import android.util.AttributeSet;

import co.branetec.agclasses.utils.Utils;

public class EditTextMoney extends EditTextNumeric {

	public EditTextMoney(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextMoney(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextMoney(Context context) {
		super(context);
	}
	
	@Override
    protected void putFormattedText(boolean focusedChange){
		if (getLocked()) return;
	    if (focusedChange){
	    	setText(Utils.NumberFormat(getValue()));
	       }else{
	    	setText(Utils.MoneyFormat(getValue()));
	    }
	}
}
