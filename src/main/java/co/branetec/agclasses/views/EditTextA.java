package co.branetec.agclasses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Base text field of the editors.
 */
public class EditTextA extends EditText {

	public EditTextA(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextA(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextA(Context context) {
		super(context);
	}

	/**
	 * A locked field would keep its text when its value is set. No screen locks one: the editors
	 * disable their fields instead.
	 */
	public boolean getLocked() {
		return false;
	}

	public void setFullSelection() {
		selectAll();
	}
}
