/*
 * Read-only info page for one contractor, loaded by the "Id" extra and copied field by field into
 * text views; the tabbed contractor preview hosts it as its info tab. When Id is 0 or missing, an
 * empty Contractor is shown instead of closing.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;

public class PreviewContractorInfo extends Activity {
	Contractor MyContractor;
	int Id;
	
	DBAdapter dbAdapter;
	
	// controls on the form
	TextView Name, Address, CityStateZip, TaxId, Phone, Email, Description, ContractorGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Id = 0;
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_contractor_info);
		
		// Get data from the parent activity
		Bundle bundle = this.getIntent().getExtras();
		
		// initialize variables
		Id = bundle.getInt("Id", 0);
		
		// load the contractor from the database
		if (Id > 0) {
			dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			MyContractor = dbAdapter.contractorAdapter.getItem(Id);
			dbAdapter.close();
		} else {
			// A new Contractor lets the screen open without a stored record, with its fields left
			// as a fresh Contractor has them.
			MyContractor = new Contractor();
		}
		
		setTitle(R.string.titleContractorPreview);
		
		Name = (TextView) findViewById(R.id.txtContractorName);
		Name.setText(MyContractor.Name);

		TaxId = (TextView) findViewById(R.id.txtTaxId);
		TaxId.setText(MyContractor.TaxId);
		
		Address = (TextView) findViewById(R.id.txtAddress);
		Address.setText(MyContractor.Address);

		CityStateZip = (TextView) findViewById(R.id.txtCityStateZip);
		// City, state and zip share one view, joined by single spaces: "A", "B", "C" gives "A B
		// C".
		CityStateZip.setText(MyContractor.City + " " + MyContractor.CountryState + " " + MyContractor.Zip);
		
		Phone = (TextView) findViewById(R.id.txtTelephone);
		Phone.setText(MyContractor.Telephone);
		
		Email = (TextView) findViewById(R.id.txtEmail);
		Email.setText(MyContractor.EMail);
		
		Description = (TextView) findViewById(R.id.txtContractorDescription);
		Description.setText(MyContractor.Description);
		
		ContractorGroup = (TextView) findViewById(R.id.txtContractorGroup);
		ContractorGroup.setText(MyContractor.getContractorGroup().Name);
	}
}
