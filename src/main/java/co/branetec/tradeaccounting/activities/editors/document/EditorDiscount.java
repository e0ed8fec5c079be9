/*
 * Small dialog for entering one discount or markup, either as an amount or as a percent. The
 * caller passes VALUE_OR_PERCENT (true means percent), DISCOUNT_VALUE and DISCOUNT_OR_MARKUP.
 * onCreate shows only the matching input, fills it with the value, and switches the labels to
 * markup wording when asked. Ok parses the visible field and returns the mode and the new value
 * with RESULT_OK. Cancel returns the mode and the value exactly as received, with RESULT_CANCELED.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextMoney;
import co.branetec.agclasses.views.EditTextPercent;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class EditorDiscount extends Activity {

	EditTextMoney editDiscountAmount;
	EditTextPercent editDiscountPercent;

	TextView txtDiscountAmount, txtDiscountPercent;

	Button btnOk;
	Button btnCancel;

	boolean valueOrPercent; // TRUE - Percent, FALSE - Value
	boolean discountOrMarkup; // TRUE - Markup, FALSE - Discount
	/**
	 * Holds the incoming value until Ok replaces it with the parsed one.
	 */
	double discountValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this, true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editor_discount);

		txtDiscountAmount = (TextView) findViewById(R.id.txtDiscountAmount);
		txtDiscountPercent = (TextView) findViewById(R.id.txtDiscountPercent);
		editDiscountAmount = (EditTextMoney) findViewById(R.id.editDiscountAmount);
		editDiscountPercent = (EditTextPercent) findViewById(R.id.editDiscountPercent);

		Bundle extras = getIntent().getExtras();
		// Missing keys fall back to amount mode, discount wording and a value of 0. The extras
		// bundle itself must be present.
		valueOrPercent = extras.getBoolean("VALUE_OR_PERCENT", false);
		discountValue = extras.getDouble("DISCOUNT_VALUE", 0);
		discountOrMarkup = extras.getBoolean("DISCOUNT_OR_MARKUP", false);

		// For example, VALUE_OR_PERCENT true with DISCOUNT_VALUE 10 hides the amount label and
		// field and shows 10 in the percent field. false with 10 shows 10 as an amount.
		if (valueOrPercent) {
			txtDiscountAmount.setVisibility(android.view.View.GONE);
			editDiscountAmount.setVisibility(android.view.View.GONE);
			editDiscountPercent.setValue(discountValue);
		} else {
			txtDiscountPercent.setVisibility(android.view.View.GONE);
			editDiscountPercent.setVisibility(android.view.View.GONE);
			editDiscountAmount.setValue(discountValue);
		}
		
		// Only the labels change for a markup. The flag is not sent back in the result.
		if(discountOrMarkup){
			txtDiscountAmount.setText(R.string.txtMarkupAmount);
			txtDiscountPercent.setText(R.string.txtMarkupPercent);
		}

		// кнопка Save
		btnOk = (Button) findViewById(R.id.btnOk);
		// кнопка Cancel
		btnCancel = (Button) findViewById(R.id.btnCancel);

		// Whether numeric input is used comes from the user's preference.
		Utils.setNumericKeyboard(this, TAPreferences.getUseNumericKeyboard(this));

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					if (valueOrPercent) {
						// The on-screen text is parsed here, so the result is what the user sees
						// now. If parsing throws, the catch below shows the message and the dialog
						// stays open.
						editDiscountPercent.parseValue(editDiscountPercent.getText().toString());
						discountValue = editDiscountPercent.getValue();
					} else {
						editDiscountAmount.parseValue(editDiscountAmount.getText().toString());
						discountValue = editDiscountAmount.getValue();
					}

					// The mode goes back with the value, so the caller knows whether the number is
					// a percent or an amount.
					Bundle b = new Bundle();
					b.putBoolean("VALUE_OR_PERCENT", valueOrPercent);
					b.putDouble("DISCOUNT_VALUE", discountValue);
					Intent intent = new Intent(getBaseContext(),
							EditorDiscount.class);
					intent.putExtras(b);
					setResult(RESULT_OK, intent);

					finish();
				} catch (Exception e) {
					Utils.msgBox(e.getMessage(), EditorDiscount.this);
				}
			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putBoolean("VALUE_OR_PERCENT", valueOrPercent);
				// discountValue changes only after a successful parse, and a successful Ok closes
				// the dialog, so Cancel returns the value the caller sent.
				b.putDouble("DISCOUNT_VALUE", discountValue);
				Intent intent = new Intent(getBaseContext(),
						EditorDiscount.class);
				intent.putExtras(b);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
}
