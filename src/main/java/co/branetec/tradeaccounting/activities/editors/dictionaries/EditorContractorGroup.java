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
import co.branetec.tradeaccounting.entities.ContractorGroup;

/**
 * This is contractor group card activity class.<br>
 * Allows to accomplish a group card: view, edit, create new item. 
 */
public class EditorContractorGroup extends Activity {
    
    EditTextA editCGName;
    Button btnOk, btnCancel;
    ContractorGroup item;
	/**
	 * 0 means a new group is being created.
	 */
	int Id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate and setContentView, so the inflated views use it.
    	Utils.setTheme(this, true);
        super.onCreate(savedInstanceState);
        // inflate layout and assign it to the window
        setContentView(R.layout.editor_contractor_group);
        Bundle bundle = getIntent().getExtras();
        // A missing "Id" reads as 0, which opens an empty new group.
        Id = bundle.getInt("Id");
        
        DBAdapter dbAdapter = new DBAdapter(this);
    	dbAdapter.open();
    	
    	// Load data from DB or initialize it if it is new item
        if(Id > 0)
        {
            item = dbAdapter.contractorGroupAdapter.getItem(Id);
        } else {
        	item = new ContractorGroup();
        }
        
        // interactive form elements
        editCGName = (EditTextA) findViewById(R.id.editContractorGroup);
        editCGName.setText(item.Name);
        setTitle( R.string.titleContractorGroupCard);
        btnOk = (Button) findViewById(R.id.btnContractorGroupOk);
        btnCancel = (Button) findViewById(R.id.btnContractorGroupCancel);
    	// Closed once loading is done. The OK handler opens its own adapter to save.
    	dbAdapter.close();
    	
		// Click event handler of btnOk button
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					try 
					{
						//======== save item ==========
						DBAdapter dbAdapter = new DBAdapter(EditorContractorGroup.this);
				    	dbAdapter.open();
				    	
				    	item.Name = editCGName.getText().toString();
				    	
					    dbAdapter.contractorGroupAdapter.update(item);
				    	
			    		dbAdapter.close();
					       // return result to calling activity
			    		Bundle bundle = new Bundle();
			    		// item.Id is read after update(), so it is whatever update() left on the
			    		// item. EditorContractor selects the group only when it is above 0.
			    		bundle.putInt("Id", item.Id);
				    	Intent cardIntent = new Intent( getBaseContext(), EditorContractorGroup.class);
				    	cardIntent.putExtras(bundle);
			    	    // EditorContractor reloads its group list only for RESULT_OK with request
			    	    // code 8.
			    	    setResult(RESULT_OK, cardIntent);
			    		finish();
					} catch (Exception e) {
						// If the save fails, the card stays open and shows the error message, and
						// no result is set.
						Utils.msgBox(e.getMessage(), EditorContractorGroup.this);
					}
			}// onclick
		});// OnClickListener
		
		// Click event handler of btnCancel button
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					try 
					{
						// return to calling activity
						Bundle bundle = new Bundle();
			    		bundle.putInt("Id", item.Id);
				    	Intent cardIntent = new Intent( getBaseContext(), EditorContractorGroup.class);
				    	cardIntent.putExtras(bundle);
			    	    // The Id is sent with the cancel too, but EditorContractor ignores results
			    	    // that are not OK.
			    	    setResult(RESULT_CANCELED, cardIntent);
						finish();
					} catch (Exception e) {
						Utils.msgBox(e.getMessage(), EditorContractorGroup.this) ;
					}
			}// onclick
		});// OnClickListener

    }

}
