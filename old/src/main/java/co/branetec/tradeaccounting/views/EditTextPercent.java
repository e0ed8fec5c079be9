/*
 * Numeric field for percentages, storing fractions such as 0.15 for fifteen percent. While focused
 * it shows the value times 100 as a plain number. Otherwise it shows the percent-formatted value.
 * Parsing accepts text either with or without the percent sign.
 */
package co.branetec.tradeaccounting.views;

import android.content.Context;
import android.util.AttributeSet;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.exceptions.ParseNumericValueException;
import co.branetec.tradeaccounting.utils.Utils;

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
	protected void putFormattedText(boolean hasFocus) {
		if (!getLocked()) {
			String myText;
			if (hasFocus) {
				// A stored 0.15 is shown as 15 while editing.
				myText = Utils.NumberFormat(getValue() * 100); 
			} else {
				myText = Utils.PercentFormat(getValue());
			}
			setText(myText);
		}
	}
	
	@Override
	public void parseValue(String strValue) throws ParseNumericValueException {
		if (!getLocked()) {
			double tmpValue;
			try {
				// A percent parse of "15%" yields 0.15. Text without the sign, such as "15",
				// throws here and goes to the fallback.
				tmpValue = NumberFormat.getPercentInstance().parse(strValue).doubleValue();
				setValue(tmpValue);
			} catch (ParseException e) {
				try {
					// try to parse the same value but without percent sign
					super.parseValue(strValue);
					setValue(getValue()/100);
				} catch (ParseNumericValueException e1) {
					// The message is reported as a percentage error even when the plain-number
					// parse is what failed.
					throw new ParseNumericValueException(getContext(), R.string.msgWrongPercentageValue);
				}
			}
		}
	}

}
