/*
 * Settings screen built from an XML preference resource. onCreate looks up each preference by key,
 * attaches validators that veto bad numeric entries, and sets which fields are enabled from the
 * stored period and application types. While the screen is in the foreground it listens for
 * shared-preference changes. It uses them to re-apply those enable rules, to warn that a change of
 * application type needs a restart, and to start or stop the GPS tracking service. Printer
 * selection opens a scan screen and stores the chosen connection string and model when that screen
 * returns.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.export.GpsTracker;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.printer.bluetooth.ScanActivity;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.text.ParseException;

public class Preferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Default shared preferences, read at creation for the initial enable states and written when
	 * a printer is chosen.
	 */
	SharedPreferences sharedPrefs;
	private EditTextPreference PeriodCustomValue;
	private EditTextPreference PurchaseInvoiceStartNumber;
	private EditTextPreference SalesInvoiceStartNumber;
	private EditTextPreference CustomerOrderStartNumber;
	private EditTextPreference PurchaseOrderStartNumber;
	private EditTextPreference PayInSlipStartNumber;
	private EditTextPreference PayoutOrderStartNumber;
	private EditTextPreference TaxRate;
	private EditTextPreference AgentId;
	private EditTextPreference DefaultCustomerId;
	private EditTextPreference HostingIP;
	private EditTextPreference HostingPort;
	private EditTextPreference HostingIP2;
	private EditTextPreference HostingPort2;
	private CheckBoxPreference DocumentUploadImmediately;

	private CheckBoxPreference AllowGPSTracking;
	private Preference printerSelection;

	/**
	 * Shared by every whole-number field; returning false makes the preference keep its old value.
	 */
	Preference.OnPreferenceChangeListener numberCheckListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return numberCheck(newValue);
		}
	};

	/**
	 * Attached to the tax rate only, and validates through the percentage parser.
	 */
	Preference.OnPreferenceChangeListener floatCheckListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return percentCheck(newValue);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Utils.setTheme is called before super.onCreate, since Android themes must be set before
        // views are created, and only on Honeycomb or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Utils.setTheme(this);
		}
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		PeriodCustomValue = (EditTextPreference)getPreferenceScreen().findPreference("PeriodCustomValue");
        // Must follow the lookup above, because periodCustomValueEnabled changes this preference
        // directly; the default "0" leaves the custom value enabled.
        periodCustomValueEnabled(sharedPrefs.getString("PeriodType", "0")); // 0 = custom
		PeriodCustomValue.setOnPreferenceChangeListener(numberCheckListener);

		PurchaseInvoiceStartNumber = (EditTextPreference)getPreferenceScreen().findPreference("PurchaseInvoiceStartNumber");
        PurchaseInvoiceStartNumber.setOnPreferenceChangeListener(numberCheckListener);

		SalesInvoiceStartNumber = (EditTextPreference)getPreferenceScreen().findPreference("SalesInvoiceStartNumber");
		SalesInvoiceStartNumber.setOnPreferenceChangeListener(numberCheckListener);
		
		CustomerOrderStartNumber = (EditTextPreference)getPreferenceScreen().findPreference("CustomerOrderStartNumber");
		CustomerOrderStartNumber.setOnPreferenceChangeListener(numberCheckListener);
		
		PurchaseOrderStartNumber = (EditTextPreference)getPreferenceScreen().findPreference("PurchaseOrderStartNumber");
		PurchaseOrderStartNumber.setOnPreferenceChangeListener(numberCheckListener);
		
		PayInSlipStartNumber = (EditTextPreference)getPreferenceScreen().findPreference("PayInSlipStartNumber");
		PayInSlipStartNumber.setOnPreferenceChangeListener(numberCheckListener);
		
		PayoutOrderStartNumber = (EditTextPreference)getPreferenceScreen().findPreference("PayoutOrderStartNumber");
		PayoutOrderStartNumber.setOnPreferenceChangeListener(numberCheckListener);
		
		TaxRate = (EditTextPreference)getPreferenceScreen().findPreference("TaxRate");
		TaxRate.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		TaxRate.setOnPreferenceChangeListener(floatCheckListener);
		
		AgentId = (EditTextPreference)getPreferenceScreen().findPreference("AgentId");
		AgentId.setOnPreferenceChangeListener(numberCheckListener);
		
		DefaultCustomerId = (EditTextPreference)getPreferenceScreen().findPreference("DefaultCustomerId");
		DefaultCustomerId.setOnPreferenceChangeListener(numberCheckListener);
		
		// The hosting fields get no validator; only the second pair is later toggled by
		// tCUMobileSettingsEnabled.
		HostingIP = (EditTextPreference)getPreferenceScreen().findPreference("HostingIP");
		HostingPort = (EditTextPreference)getPreferenceScreen().findPreference("HostingPort");
		HostingIP2 = (EditTextPreference)getPreferenceScreen().findPreference("HostingIP2");
		HostingPort2 = (EditTextPreference)getPreferenceScreen().findPreference("HostingPort2");
		
		DocumentUploadImmediately = (CheckBoxPreference)getPreferenceScreen().findPreference("DocumentUploadImmediately");
		AllowGPSTracking = (CheckBoxPreference)getPreferenceScreen().findPreference("AllowGPSTracking");

		printerSelection = getPreferenceScreen().findPreference("PrinterSelection");
		printerSelection.setOnPreferenceClickListener(printerSelectionClickListener);

        // Must run after AgentId, DefaultCustomerId, the second hosting pair and
        // DocumentUploadImmediately are looked up, since it enables or disables each of them.
        tCUMobileSettingsEnabled(sharedPrefs.getString("ApplicationType", "Trade Accounting")); //Trade Accounting is default
	}


    private boolean numberCheck(Object value){
		// Requires one or more ASCII digits and nothing else: "120" passes, while "", "-5" and
		// "1.5" show an error and are rejected.
		if (value.toString().equals("") || !value.toString().matches("\\d*")){
			Utils.msgBox(R.string.msgInvalidNumber, Preferences.this);
			return false;
		}
		return true;
	}

	private boolean percentCheck(Object value){
		try {
			// Only whether the parse succeeds matters; the parsed number is not kept.
			Utils.parsePercent((String)value);
		} catch (ParseException pe) {
			Utils.msgBox(R.string.msgWrongPercentageValue, Preferences.this);
			return false;
		}
		return true;
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Registered only while visible and removed in onPause, so changes made while the screen
        // is paused start or stop nothing from here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.w("onSharedPreferenceChanged", key);
        if (key.equals("PeriodType")){
            // Re-applies the custom-period rule as soon as the list value changes.
            periodCustomValueEnabled(sharedPreferences.getString(key, "0"));
        }

        if (key.equals("ApplicationType")){
            tCUMobileSettingsEnabled(sharedPreferences.getString(key, "Trade Accounting"));
            // Field states change now, and the user is also told a restart is needed.
            Utils.msgBox(R.string.msgNeedToRestartApplicationType, Preferences.this);
        }

        if (key.equals("AllowGPSTracking")){
        	// One intent serves both branches; stopService matches on the service component, so
        	// the extra bundle only matters when starting.
        	Intent gpsTracker = new Intent(this, GpsTracker.class);
			Bundle bundle = new Bundle();
			bundle.putInt("AgentId", TAPreferences.getAgentId(this));
			gpsTracker.putExtras(bundle);
        	if (sharedPreferences.getBoolean(key, false)) {
			    Log.w("GPS Service", "Setted On");
			    startService(gpsTracker);
			    Log.w("GPS Service", "Started from Preferences");
			} else {
			    stopService(gpsTracker);
			    Log.w("GPS Service", "Setted Off");
			}
		}
    }

    private void periodCustomValueEnabled(String periodType){
        // Only the value "0" enables the custom period field; any other type disables it.
        if (periodType.equals("0")){// 0 = custom
            PeriodCustomValue.setEnabled(true);
        }else{
            PeriodCustomValue.setEnabled(false);
        }
    }

	private void tCUMobileSettingsEnabled(String applicationType){
		// The match ignores case. Either of the two checked types enables the agent, default
		// customer and second hosting fields; every other type, including the default, disables
		// them along with the upload checkbox.
		if (applicationType.equalsIgnoreCase("TCU Mobile") || applicationType.equalsIgnoreCase("Restaurant Menu")){
            AgentId.setEnabled(true);
            DefaultCustomerId.setEnabled(true);
            HostingIP2.setEnabled(true);
            HostingPort2.setEnabled(true);
            if (applicationType.equalsIgnoreCase("Restaurant Menu")){
                // For this type, immediate upload is forced on and locked so the user cannot turn
                // it off.
                DocumentUploadImmediately.setChecked(true);
                DocumentUploadImmediately.setEnabled(false);
            }else {
                DocumentUploadImmediately.setEnabled(true);
            }
		}else{
            AgentId.setEnabled(false);
            DefaultCustomerId.setEnabled(false);
            HostingIP2.setEnabled(false);
            HostingPort2.setEnabled(false);
            DocumentUploadImmediately.setEnabled(false);
		}
	}

	Preference.OnPreferenceClickListener printerSelectionClickListener = new Preference.OnPreferenceClickListener(){
		@Override public boolean onPreferenceClick(Preference preference){
			Intent scanMenuActivity = new Intent(Preferences.this, ScanActivity.class);
			// The result comes back in onActivityResult under the same request code.
			startActivityForResult(scanMenuActivity, GrandMenuItem.requestPrinter);
			return true;
		}
	};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case GrandMenuItem.requestPrinter:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = intent.getExtras();
                    String connectionString = b.getString("connection_string");
                    String modelName = b.getString("name");

                    // An empty or missing connection string leaves the current printer unchanged,
                    // and the model name is saved only together with a connection string.
                    if (connectionString != null && !connectionString.equals("")) {

                        SharedPreferences.Editor preferencesEditor = sharedPrefs.edit();
                        preferencesEditor.putString("PrinterSelection", connectionString);
                        // commit writes synchronously; this key change also reaches
                        // onSharedPreferenceChanged, which has no branch for it.
                        preferencesEditor.commit();

                        TAPreferences.setSelectedPrinterModel(Preferences.this, modelName);
                    }
                }
        }
    }
}
