package co.branetec.agclasses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Base text field of the editors. A locked field keeps its text when its value is set.
 */
public class EditTextA extends EditText {

	private boolean locked = false;

	public EditTextA(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextA(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextA(Context context) {
		super(context);
	}

	public boolean getLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setFullSelection() {
		selectAll();
	}
}
