/*
 * Lets the user edit the quantity fields of one DocumentDetail, received in the intent under
 * DOCUMENT_DETAIL_ITEM, and returns the edited object as the result. Each of the four numeric
 * fields writes its value into item when it loses focus, after which loadFromItem refreshes all
 * four fields from item, so the screen always shows what the item holds after its setter ran.
 * Pressing Ok does not take focus away from the field being typed in, so Ok parses and stores that
 * field's text itself before packing the item into the result. Cancel ends with RESULT_CANCELED
 * and no item.
 */
package co.branetec.tradeaccounting.activities.others;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextNumeric;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGood;
import co.branetec.tradeaccounting.entities.DocumentDetail;

public class PackageCalculatorActiviy extends Activity {
	TextView txtGoodName;
	EditTextNumeric editQuantity;
	EditTextNumeric editQuantityInPack;
	EditTextNumeric editQuantityPack;
	EditTextNumeric editQuantityAdd;
	Button btnOk;
	Button btnCancel;
	
	/**
	 * Deserialized from the launching intent; every edit goes into this object and it is the one
	 * returned on Ok.
	 */
	DocumentDetail item;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and setContentView so that the layout is
		// inflated with it.
		Utils.setTheme(this, true);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.package_calculator);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		txtGoodName = (TextView) findViewById(R.id.txtGoodItemName);
		editQuantity = (EditTextNumeric) findViewById(R.id.editQuantity);
		editQuantityInPack = (EditTextNumeric) findViewById(R.id.editQuantityInPack);
		editQuantityPack = (EditTextNumeric) findViewById(R.id.editQuantityPack);
		editQuantityAdd = (EditTextNumeric) findViewById(R.id.editQuantityAdd);
		btnOk = (Button) findViewById(R.id.btnOk);
		// The caller must put a DocumentDetail under this key, because loadFromItem reads it
		// straight away and later code never checks it for null.
		item = (DocumentDetail) getIntent().getExtras().get("DOCUMENT_DETAIL_ITEM");
		loadFromItem();	
		
		setTitle(R.string.txtPackageCalculator);
		
		// Focus starts on the pack count field.
		editQuantityPack.requestFocus();
		editQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The field runs its own focus handling first, then on focus loss only the item is
				// updated and all fields are reloaded.
				editQuantity.focusChanged(view, hasFocus);
				if (!hasFocus) {
					item.setQuantity(editQuantity.getValue());
					loadFromItem();
				}
			}
		});

		editQuantityInPack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				editQuantityInPack.focusChanged(view, hasFocus);
				if (!hasFocus) {
					item.setQuantityInPack(editQuantityInPack.getValue());
					loadFromItem();
				}
			}
		});

		editQuantityPack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				editQuantityPack.focusChanged(view, hasFocus);
				if (!hasFocus) {
					item.setQuantityPack(editQuantityPack.getValue());
					loadFromItem();
				}
			}
		});

		editQuantityAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				editQuantityAdd.focusChanged(view, hasFocus);
				if (!hasFocus) {
					item.setQuantityAdd(editQuantityAdd.getValue());
					loadFromItem();
				}
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{

					// The field that still has focus has not gone through its focus-loss listener,
					// so its text is parsed here; a parse error jumps to the catch and the
					// activity stays open.
					if(editQuantity.hasFocus()) {
						editQuantity.parseValue(editQuantity.getText().toString());
						item.setQuantity(editQuantity.getValue());
					}				
					
					if(editQuantityPack.hasFocus()) {
						editQuantityPack.parseValue(editQuantityPack.getText().toString());
						item.setQuantityPack(editQuantityPack.getValue());
					}
					
					if(editQuantityInPack.hasFocus()) {
						editQuantityInPack.parseValue(editQuantityInPack.getText().toString());
						item.setQuantityInPack(editQuantityInPack.getValue());
					}

					if(editQuantityAdd.hasFocus()) {
						editQuantityAdd.parseValue(editQuantityAdd.getText().toString());
						item.setQuantityAdd(editQuantityAdd.getValue());
					}
					
					Intent dataIntent = new Intent(getBaseContext(), PackageCalculatorActiviy.class);
					Bundle bundle = new Bundle();
					
					// The edited item goes back under the same key it arrived with.
					bundle.putSerializable("DOCUMENT_DETAIL_ITEM", item);
					dataIntent.putExtras(bundle);

					setResult(RESULT_OK, dataIntent);
					finish();					
				} catch(Exception e) {
					// Any failure while parsing or building the result is shown in a message box
					// instead of finishing.
					Utils.msgBox(e.getMessage(), PackageCalculatorActiviy.this);
				}
			}		
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Cancel returns no extras, so the caller gets no item back.
				Intent dataIntent = new Intent(getBaseContext(), EditorGood.class);
				setResult(RESULT_CANCELED, dataIntent);
				finish();					
			}		
		});
		
	}
	private void loadFromItem() {
		// Without a good item the name label keeps whatever text the layout gives it.
		if (item.getGoodItem() != null) {
			txtGoodName.setText(item.getGoodItem().Name);
		}
		editQuantity.setValue(item.getQuantity());
		editQuantityPack.setValue(item.getQuantityPack());
		editQuantityInPack.setValue(item.getQuantityInPack());
		editQuantityAdd.setValue(item.getQuantityAdd());
	}
}
