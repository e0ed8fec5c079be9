/*
 * Edit field that keeps a double as its real value and rebuilds its text from it. The text depends
 * on whether the field has focus. A focus listener set up in every constructor drives the cycle.
 * Gaining focus shows the value and selects all of it. Losing focus parses the typed text back
 * into the value through parseValue, and setValue then rewrites the text. Subclasses change only
 * the text form and the parsing. Both steps are skipped while getLocked() returns true.
 */
package co.branetec.tradeaccounting.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.exceptions.ParseNumericValueException;
import co.branetec.tradeaccounting.utils.Utils;

import java.text.NumberFormat;
import java.text.ParseException;

public class EditTextNumeric extends EditTextA {
	/**
	 * The value the text is built from. It stays 0 until a value is set or parsed.
	 */
	private double value = 0;

	public EditTextNumeric(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFormatFocusChange();
	}

	public EditTextNumeric(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFormatFocusChange();
	}

	public EditTextNumeric(Context context) {
		super(context);
		setFormatFocusChange();
	}

	public void setValue(double value) {
		this.value = value;
		// The current focus state picks which text form the override writes.
		boolean focused = hasFocus();
		putFormattedText(focused);
	}
	
	public double getValue() {
		return value;
	}
	
	public void focusChanged(View v, boolean hasFocus) {
		// On failure the message box is shown and the text is restored from the last good value,
		// so bad input is dropped.
		if (!hasFocus) {
			try {
				parseValue(getText().toString());
			} catch (ParseNumericValueException ex) {
				Utils.msgBox(ex.getMessage(), getContext());
				putFormattedText(hasFocus);
			}
		} else {
			putFormattedText(hasFocus);
			setFullSelection();
		}
		
	}
	
	protected void setFormatFocusChange() {
		// The phone input class is used as the keyboard for digits and separators.
		setInputType(InputType.TYPE_CLASS_PHONE);
		
        this.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				focusChanged(v, hasFocus);
			}
        
        });
	}	
	
	public void parseValue(String strValue) throws ParseNumericValueException {
		if (!getLocked()) {
			double tmpValue;
			try {
				// The parser uses the default locale and reads the leading number only. In a US
				// locale "12.5abc" gives 12.5. A ParseException comes only when the text does not
				// start with a number.
				tmpValue = NumberFormat.getNumberInstance().parse(strValue).doubleValue();
				setValue(tmpValue);
			} catch (ParseException e) {
				throw new ParseNumericValueException(getContext(), R.string.msgWrongDoubleValue);
			}
		}
	}
	
	protected void putFormattedText(boolean hasFocus) {
		if (!getLocked()) {
			setText(Utils.NumberFormat(getValue()));
		}
	}
	
}
