/*
 * Unit-of-measure card: it loads a UOM by Id, or creates a new one when the Id is 0 or missing,
 * lets the user change its name and writes it back to the database. The flow follows the other
 * dictionary editors. The load happens in onCreate through a short-lived DBAdapter. Save opens its
 * own adapter, updates the row and returns the Id with RESULT_OK. Cancel returns the Id with
 * RESULT_CANCELED without saving.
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
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.UOM;

public class EditorUOM extends Activity {
	// data extracted from intent
	int Id = 0;
	UOM item;
	
	// interface widgets
	EditTextA editUOMName;
	Button btnOk;
	Button btnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_uom);
		
		// get parameters from intent
		Bundle extras = getIntent().getExtras();
		// The caller must send extras. Without an "Id" key this yields 0, which means a new unit.
		Id = extras.getInt("Id", 0);
		
		// get data from DB
		DBAdapter dbA = new DBAdapter(this);
		dbA.open();
		// For example, Id 3 reads unit 3 from uOMAdapter, while Id 0 builds an empty UOM whose
		// Name is shown as is.
		if(Id > 0)
			item = dbA.uOMAdapter.getItem(Id);
		else
			item = new UOM();
		
		// get widgets
		editUOMName = (EditTextA)findViewById(R.id.editUOM);
		
		// put data to widgets
		editUOMName.setText(item.Name);
		this.setTitle(R.string.titleUOMCard);
		btnOk = (Button)findViewById(R.id.btnUOMOk);
		btnCancel = (Button)findViewById(R.id.btnUOMCancel);
		
		// The adapter is closed here; item stays in the field and is what Save later updates.
		dbA.close();
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// write data to DB
					DBAdapter dbA = new DBAdapter(EditorUOM.this);
					dbA.open();
					// set changed values to item
					item.Name = editUOMName.getText().toString();
					// update receives the edited item whether it was loaded or newly created.
					dbA.uOMAdapter.update(item);
					dbA.close();
					
					Bundle b = new Bundle();
					// item.Id is read after update, so the caller gets the Id as update leaves it.
					b.putInt("Id", item.Id);
					// create new intent for return data
					Intent intent = new Intent(getBaseContext(), EditorUOM.class);
					intent.putExtras(b);
					setResult(RESULT_OK, intent);
					
					finish();
				} catch (Exception e) {
					Utils.msgBox(e.getMessage(), EditorUOM.this);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Bundle b = new Bundle();
				// The Id goes back even on cancel, so the caller can tell which unit the editor
				// was opened for.
				b.putInt("Id", item.Id);
				// create new intent for data return
				Intent intent = new Intent(getBaseContext(), EditorUOM.class);
				intent.putExtras(b);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
}
