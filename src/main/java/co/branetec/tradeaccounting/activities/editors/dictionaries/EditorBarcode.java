/*
 * Edits the name of one barcode passed in the "BARCODE" extra, with its good in "GOOD". OK rejects
 * an empty name, and otherwise returns the edited barcode under "BARCODE" with RESULT_OK. Cancel
 * returns only the barcode's Id with RESULT_CANCELED.
 */
package co.branetec.tradeaccounting.activities.editors.dictionaries;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextA;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Barcode;
import co.branetec.tradeaccounting.entities.Good;

public class EditorBarcode extends Activity {

	EditTextA editBarcodeName;
    Button btnOk;
    Button btnCancel;
	
	Barcode item;
    Good parentGood;
	
	int Id = 0;

	public void onCreate(Bundle savedInstanceState) {
    	Utils.setTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_barcode);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

       	// The launching intent must carry both extras; a missing bundle or barcode fails here or
       	// when the name is read.
       	item = (Barcode)b.get("BARCODE");
       	parentGood = (Good)b.get("GOOD");
        
        editBarcodeName = (EditTextA)findViewById(R.id.editBarcode);
		editBarcodeName.setText(item.Name);

		setTitle(R.string.titleBarcode);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				item.Name = editBarcodeName.getText().toString();
				// An empty name shows a message and keeps the editor open, while a name of only
				// spaces is accepted.
				if(item.Name != null && !item.Name.equalsIgnoreCase("")) {
					Intent i = new Intent(getBaseContext(), EditorBarcode.class);
					Bundle b = new Bundle();
					// The edited object goes back serialized, so the caller receives a copy rather
					// than its own instance.
					b.putSerializable("BARCODE", item);
					i.putExtras(b);
					setResult(RESULT_OK, i);
					finish();
				} else {
					Utils.msgBox(R.string.msgBarcodeIsEmpty, EditorBarcode.this);
				}

			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Bundle b = new Bundle();
				// The cancel result carries only the Id, under the key "Id", and none of the typed
				// text.
				b.putInt("Id", item.Id);
				Intent i = new Intent(getBaseContext(), EditorBarcode.class);
				i.putExtras(b);
				setResult(RESULT_CANCELED, i);
				finish();

			}
		});

		
	}

}
