/*
 * Activation screen: shows a registration key computed for the current application type and lets
 * the user enter a licence owner and an answer key. Both are stored only when the answer key
 * validates for that type. A successful activation shows an approval dialog whose button closes
 * the screen. On creation, a stored key that does not validate is cleared from the field and the
 * completion notice is hidden.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.branetec.agclasses.utils.Defence;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextA;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class Registration extends Activity {

	EditTextA editAnswerKey;
	EditTextA editLicenseOwner;
	TextView txtRegKey;
	TextView txtActivationCompleted;
	Button btnRegister;
	Defence defence;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Utils.setTheme(this, true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		defence = new Defence(this);
        txtActivationCompleted = (TextView) findViewById(R.id.txtActivationCompleted);
        txtRegKey = (TextView) findViewById(R.id.txtRegKey);
        // The key shown depends on the application type, so changing that preference changes the
        // key to register.
        txtRegKey.setText(defence.getRegistrationKey(TAPreferences.getApplicationType(Registration.this)));
        
        editAnswerKey = (EditTextA) findViewById(R.id.editAnswerKey);
        editAnswerKey.setText(TAPreferences.getAnswerKey(this));
		
        editLicenseOwner = (EditTextA) findViewById(R.id.editLicenseOwner);
        editLicenseOwner.setText(TAPreferences.getLicenseOwner(this));
        
        btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				String newLiceneseOwner = editLicenseOwner.getText().toString().trim();
				// The owner is trimmed first, so a name of only spaces counts as empty and nothing
				// is saved.
				if (newLiceneseOwner.equalsIgnoreCase(""))
				{
					Utils.msgBox(R.string.msgLicenseOwnerNameIsEmpty, Registration.this);
				}
				else
				{
					String newAnswerKey = editAnswerKey.getText().toString().trim();
					// The trimmed key is checked against the same application type used to build
					// the registration key shown above.
					if (defence.isKeyValid(newAnswerKey, TAPreferences.getApplicationType(Registration.this)))
					{
						TAPreferences.setAnswerKey(Registration.this, newAnswerKey);
						TAPreferences.setLicenseOwner(Registration.this, newLiceneseOwner);
						// The dialog's button runs finishClickListener, which closes this
						// activity.
						Utils.msgBox(finishClickListener, R.string.msgLicenseApproved, Registration.this, TAPreferences.getApplicationName(Registration.this));
						
						txtActivationCompleted.setVisibility(View.VISIBLE);
					}
					else
					{
						Utils.msgBox(R.string.msgWrongKey, Registration.this);
					}
				}
				
			}
		});
        
        
        txtActivationCompleted = (TextView) findViewById(R.id.txtActivationCompleted);
        
		// Checks the stored key, so a prefilled but invalid key is blanked and the completion text
		// hidden; a valid one leaves the text at its layout visibility.
		if (!defence.isKeyValid(TAPreferences.getAnswerKey(Registration.this), TAPreferences.getApplicationType(Registration.this)))
		{
	        editAnswerKey.setText("");
        	txtActivationCompleted.setVisibility(View.GONE);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.o_grand_menu_main, menu);
		// Hides the items at positions 1 and 2 of the shared menu, so this relies on their order
		// in that resource.
		menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the preferences item is acted on; every selection is reported as handled by
		// returning true.
		switch (item.getItemId()){
		case R.id.mnuItemPreferences:
			startActivityForResult(new Intent(Registration.this, Preferences.class), 7);
		}
		return true;
	}

    DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
}
