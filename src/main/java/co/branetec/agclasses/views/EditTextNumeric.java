/*
 * Numeric text field that keeps its number in a double field and treats the visible text only as a
 * display of it. Gaining focus adds a watcher that turns typed dots into the locale's decimal
 * separator, shows the plain number and selects it all. Losing focus removes the watcher and
 * parses the text back into the value, which reformats the display. Subclasses change the display
 * through putFormattedText and the parsing through parseValue.
 */
package co.branetec.agclasses.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;

import co.branetec.agclasses.R;
import co.branetec.agclasses.exceptions.ParseNumericValueException;
import co.branetec.agclasses.utils.Utils;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class EditTextNumeric extends EditTextA {

	private final String TAG = "EditTextNumeric";
	/**
	 * The number itself; starts at 0 and changes only through setValue.
	 */
	private double value = 0;
	
	public EditTextNumeric(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setFormatFocusChange();
	}
	public EditTextNumeric(Context context, AttributeSet attrs){
		super(context, attrs);
		setFormatFocusChange();
	}
	public EditTextNumeric(Context context) {
		super(context);
		setFormatFocusChange();
	}
	
	public void setValue (double value)
	{
	    this.value = value;
	    putFormattedText(hasFocus());
	}
	
	public void increment()
	{
	    setValue(getValue()+1);
	}
	
	public void decrement()
	{
	    double newValue = getValue() - 1;
	    // Clamps at zero, so 0.5 steps down to 0 rather than -0.5; increment has no upper limit.
	    if (newValue < 0){
	        newValue = 0;
	    }
	    setValue(newValue);
	}
	
	public double getValue(){
	    return value;
	}
	
	protected void setDecimalFilter(){
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
		String accepted = "-0123456789" + dfs.getDecimalSeparator();
		// In a comma-separator locale the accepted set becomes digits, minus, comma and dot, so a
		// typed dot is still allowed and is then rewritten by separatorWatcher.
		if (!Character.toString(dfs.getDecimalSeparator()).equalsIgnoreCase(".")){
			accepted += ".";	//adding dot as international standard
		}
		setKeyListener(DigitsKeyListener.getInstance(accepted));
	}

	protected String getDecimalSeparator(){
		return Character.toString(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator());
	}
	
	protected TextWatcher separatorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		public void afterTextChanged(Editable s){
			String ss = s.toString();
		    String ds = getDecimalSeparator();	//correct decimal separator need to be used.
		    if (!(ds.equalsIgnoreCase(".")) && (ss.indexOf(".") >= 0)){	//check for possible input dot on non-dot separator locale
		    	int di = ss.indexOf('.', 0);
		    	while((di >= 0) && (di < ss.length())){
		    		// Swaps one character for one, so positions found in the original string stay
		    		// valid; with a comma separator "3.5" becomes "3,5".
		    		s.replace(di, di+1, ds);
		    		di = ss.indexOf('.', di + 1);	//search again after replace
		    	}
		    }
		}
	};
	
	public void focusChanged(View v, boolean hasFocus){
	    if(!hasFocus){
	    	try {
	    		try {
	    			removeTextChangedListener(separatorWatcher);
					
				} catch (Exception e) {
				}
	    		// A good entry goes through setValue, so the display is reformatted at once.
	    		parseValue(getText().toString());
	    	} catch (ParseNumericValueException e) {
	    		Utils.msgBox(e.getMessage(), getContext());
	    		// On a bad entry the stored value is kept and its text is put back.
	    		putFormattedText(hasFocus);
	    	}
	    }else{
	    	addTextChangedListener(separatorWatcher);
	    	putFormattedText(hasFocus);
	 		setFullSelection();
	    }
	 }

	 public void setUseNumbericKeyboard(boolean use){
		if (use){
			setDecimalFilter();
		};
	}

	public void parseValue(String str) throws ParseNumericValueException{
		if (getLocked()) return;
		try {
		     // Uses the default-locale number format, which reads the leading number and ignores
		     // the rest, so "12abc" gives 12; only text with no leading number throws.
		     setValue(NumberFormat.getNumberInstance().parse(str).doubleValue());
		} catch (ParseException e){
		      // The text is not properly formatted
			throw new ParseNumericValueException(getContext(), R.string.msgWrongDoubleValue);
		}
	 }
	 
	protected void putFormattedText(boolean focusedChange){
		if (getLocked()) return;
	    setText(Utils.NumberFormat(getValue()));
	}
	
	protected void setFormatFocusChange(){
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
	       public void onFocusChange(View v, boolean hasFocus) {
	    	   focusChanged(v, hasFocus);
	       }
	 	});
	}
}
