/*
 * Numeric input field for money amounts. While focused it shows the stored value as a plain number
 * for editing, and after focus leaves it shows the money-formatted value. Parsing and storage come
 * from the parent class.
 */
package co.branetec.tradeaccounting.views;

import android.content.Context;
import android.util.AttributeSet;

import co.branetec.tradeaccounting.utils.Utils;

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
	protected void putFormattedText(boolean hasFocus) {
		if (!getLocked()) {
			String myText;
			// The focused form leaves out money formatting so the text can be edited and parsed
			// back.
			if (hasFocus) {
				myText = Utils.NumberFormat(getValue());
			} else {
				myText = Utils.MoneyFormat(getValue());
			}
			setText(myText);
		}
	}
	
}
