/*
 * Edits one contractor record in an activity. It loads the record from the database by the "Id"
 * extra, or starts a new one, binds its fields to text boxes and spinners, and flags any edit as
 * unsaved. The record and its changed flag live in static fields of DataEditorContractor, reached
 * through getDataItem and setDataChanged, so every listener and every child-result handler changes
 * that one shared object. Delivery points are edited in EditorDeliveryPoint and new contractor
 * groups are created in EditorContractorGroup; both are started for a result that onActivityResult
 * merges back in. In TCUMobile mode, update posts the record to a remote service before saving it
 * locally.
 */
package co.branetec.tradeaccounting.activities.editors.dictionaries;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.agclasses.exceptions.ParseNumericValueException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.LayoutUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextA;
import co.branetec.agclasses.views.EditTextPercent;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.EditorBase;
import co.branetec.tradeaccounting.data.DataEditorContractor;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.ContractorGroup;
import co.branetec.tradeaccounting.entities.DeliveryPoint;
import co.branetec.tradeaccounting.export.TCUExchanger;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class EditorContractor extends EditorBase {
	
    EditTextA ContractorName, TaxId, Address, EMail, Telephone, Description, editCity, editState, editZip;
    Button btnContractorGroupAddNew, btnDeliveryPointAddNew;
    Spinner spnContractorGroup, spnDiscountType;
    EditTextPercent editDiscountPercent;
    ArrayList<ContractorGroup> cgList;
	TableLayout tlDiscount;
	TextView txtDeliveryPoints;
	ListView lstDeliveryPoint;
	
    /**
     * The first selection event each spinner reports after its adapter and selection are set comes
     * from loading, not from the user, so these flags swallow that one event instead of marking
     * the record changed.
     */
    private boolean 
	firstGroupChange = true,
	firstDiscountTypeChange = true;
	
	/**
	 * Index in listDeliveryPoints of the point open in the child editor, or -1 for a new point;
	 * onActivityResult reads it to decide between replace and insert.
	 */
	private int deliveryPointEditPosition; 

	/**
	 * loadData reads groups through this field, so it must be open while loadData runs; onCreate
	 * opens it just before and closes it right after, and update replaces it with a fresh adapter.
	 */
	DBAdapter dbAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.editor_contractor;
	}

	@Override
	public Contractor getDataItem() {
		// The record is held in a static field rather than the activity, so it stays shared by
		// every instance of this editor for as long as the process lives.
		return DataEditorContractor.ITEM;
	}

	@Override
	public void setDataItem(BaseEntityClass item) {
		DataEditorContractor.ITEM = (Contractor) item;
	}

	@Override
	protected boolean getDataChanged() {
		return DataEditorContractor.dataChanged;
	}

	@Override
	protected void setDataChanged(boolean dataChanged) {
		DataEditorContractor.dataChanged = dataChanged;
		this.setTitle(getEditorTitle());
	}

	@Override
	protected void loadData(boolean restoring) {
		// A fresh load ends with the record marked unchanged; a restore passes true and keeps it
		// marked changed.
		super.loadData(restoring);
		this.ContractorName.setText(getDataItem().Name);
		this.TaxId.setText(getDataItem().TaxId);
		this.Address.setText(getDataItem().Address);
		this.editState.setText(getDataItem().CountryState);
		this.editCity.setText(getDataItem().City);
		this.editZip.setText(getDataItem().Zip);
		this.EMail.setText(getDataItem().EMail);
		this.Telephone.setText(getDataItem().Telephone);
		this.Description.setText(getDataItem().Description);
		LoadCG(dbAdapter);
		// A group id of zero or below selects nothing here; when the spinner later reports its
		// initial row, the listener writes that row's Id into ContractorGroupId.
		if (getDataItem().ContractorGroupId > 0) {
			spnContractorGroup.setSelection(dbAdapter.contractorGroupAdapter
					.getItemPosition(getDataItem().ContractorGroupId, cgList));
		}
		
		// Row order matters: index 0 is the fixed discount and indexes 1 to 5 are the five price
		// levels, matching the mapping in the discount spinner listener.
		ArrayList<String> discountTypes = new ArrayList<String>();
		discountTypes.add(getString(R.string.txtFixedDiscount));
		discountTypes.add(getString(R.string.txtPrice1));
		discountTypes.add(getString(R.string.txtPrice2));
		discountTypes.add(getString(R.string.txtPrice3));
		discountTypes.add(getString(R.string.txtPrice4));
		discountTypes.add(getString(R.string.txtPrice5));

		ArrayAdapter<String> discountTypesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, discountTypes);
		discountTypesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spnDiscountType.setAdapter(discountTypesAdapter);
		// Stored types above zero are shifted down by one to get the row, undoing the listener's
		// shift up; for example Price3 sits at row 3, is saved as 4, and reloads at 4 - 1 = 3. A
		// stored 0 maps to row 0.
		if (getDataItem().DiscountType > 0) {
			spnDiscountType.setSelection(getDataItem().DiscountType - 1);
		} else {
			spnDiscountType.setSelection(getDataItem().DiscountType);
		}
		this.editDiscountPercent.setValue(getDataItem().DiscountPercent);
		// The delivery point list is filled only in TCUMobile mode, because onCreate hides its
		// views in TradeAccounting mode.
		if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile) {
			loadDeliveryPoints();
		}
		setDataChanged(restoring);
	}

	@Override
	protected void setTheme() {
		Utils.setTheme(this, true);
	}

	/**
	 * Closes the editor once the user dismisses the message that contractor editing is not
	 * allowed.
	 */
	DialogInterface.OnClickListener cantEditClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        Bundle extras = getIntent().getExtras();
        // An Id of 0 or a missing key means a new contractor; the extras bundle itself must be
        // present.
        int Id = extras.getInt("Id", 0);
        
        dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        
        if(Id > 0) {
        	setDataItem(dbAdapter.contractorAdapter.getItem(Id));
        } else {
        	setDataItem(new Contractor());
        	if (getDataItem().Id > 0) {
    			getDataItem().State = 32;
    		} else {
    			getDataItem().State = 16;
    		}
        }

        ContractorName = (EditTextA) findViewById(R.id.editContractorName);
        TaxId = (EditTextA) findViewById(R.id.editTaxId);
        Address = (EditTextA) findViewById(R.id.editAddress);
        editCity = (EditTextA) findViewById(R.id.editCity);
        editState = (EditTextA) findViewById(R.id.editState);
        editZip = (EditTextA) findViewById(R.id.editZip);
        EMail = (EditTextA) findViewById(R.id.editEMail);
        Telephone = (EditTextA) findViewById(R.id.editTelephone);  
        Description = (EditTextA) findViewById(R.id.editContractorDescription);
        spnContractorGroup = (Spinner) findViewById(R.id.spnContractorGroup);
        btnContractorGroupAddNew = (Button) findViewById(R.id.btnContractorGroupAddNew);

        spnDiscountType = (Spinner) findViewById(R.id.spnDiscountType);
        editDiscountPercent = (EditTextPercent) findViewById(R.id.editDiscountPercent);
        
        txtDeliveryPoints = (TextView)findViewById(R.id.txtDeliveryPoints);
        lstDeliveryPoint  = (ListView)findViewById(R.id.lstDeliveryPoints);
        btnDeliveryPointAddNew  = (Button)findViewById(R.id.btnDeliveryPointAddNew);
        
        // In TradeAccounting mode the delivery point label, list and add button are hidden.
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting) {
        	txtDeliveryPoints.setVisibility(View.GONE);
        	lstDeliveryPoint.setVisibility(View.GONE);
        	btnDeliveryPointAddNew.setVisibility(View.GONE);
        }

        tlDiscount = (TableLayout)findViewById(R.id.tlDiscount);

		// The adapter is closed right after loading, so later reads such as onActivityResult open
		// their own adapter.
		loadData(false);
		dbAdapter.close();
        
        // Long-pressing a delivery point row opens the edit/delete menu built in
        // onCreateContextMenu.
        registerForContextMenu(lstDeliveryPoint);

        // Opens the group editor with Id 0 to create a group; on RESULT_OK, onActivityResult
        // reloads the groups and selects the new one.
        btnContractorGroupAddNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Bundle bundle = new Bundle();
		    	bundle.putInt("Id", 0);
		    	Intent cardIntent = new Intent( EditorContractor.this.getBaseContext().getApplicationContext(), EditorContractorGroup.class);
		    	cardIntent.putExtras(bundle);
		    	startActivityForResult(cardIntent, GrandMenuItem.requestEditContractorGroup);
			}
		});
//======= EVENT ==== row selected in contractor spinner	
        spnContractorGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				
				// Spinner rows are built from cgList in the same order in LoadCG, so the row
				// position indexes cgList directly.
				getDataItem().ContractorGroupId = cgList.get(position).Id;
				if (firstGroupChange) {
					firstGroupChange = false;
				} else {
					
					setDataChanged(true);
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

//======= EVENT ==== Row selected in spinner discount type 
		spnDiscountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				// Rows above 0 are stored one higher: picking Price1 at row 1 stores DiscountType
				// 2, and row 5 stores 6; row 0 stores 0. The value 1 is never produced here.
				if (position > 0) {
					getDataItem().DiscountType = position + 1;
					// The percent box is editable only for the fixed discount; a price level
					// disables it.
					editDiscountPercent.setEnabled(false);
				} else {
					getDataItem().DiscountType = position;
					editDiscountPercent.setEnabled(true);
				}

				if (firstDiscountTypeChange) {
					firstDiscountTypeChange = false;
				} else {
					setDataChanged(true);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// Each text watcher below marks the record changed on any edit, including the first
		// keystroke; they are attached after loadData, so the initial fill does not count.
		editDiscountPercent.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		ContractorName.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		TaxId.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		Address.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		editCity.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		editState.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		editZip.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		Telephone.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		EMail.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		Description.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		btnDeliveryPointAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 tells onActivityResult to insert the returned point instead of replacing one.
				deliveryPointEditPosition = -1;
				DeliveryPoint deliveryPoint = new DeliveryPoint();
				deliveryPointEdit(deliveryPoint);
			}
		});
		
		lstDeliveryPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// List rows map one to one onto listDeliveryPoints, since ListDPAdapter reads that
				// list by position.
				deliveryPointEditPosition = position;
				deliveryPointEdit(getDataItem().listDeliveryPoints.get(position));
			}
		});
		// Checked last in onCreate: the result is set to canceled and a message is shown whose
		// button finishes the activity, so the form is never left open for editing.
		if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile) {
			if (!TAPreferences.getAllowContractorEdit(this)) {
				setResult(RESULT_CANCELED);
				Utils.msgBox(cantEditClickListener, R.string.msgContractorEditingIsNotAllowed, this);
			}
		}
    }


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.c_contractor_editor, menu);
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  // info.id is the row position, because ListDPAdapter.getItemId returns the position, so it
	  // indexes listDeliveryPoints directly.
	  menu.setHeaderTitle(getDataItem().listDeliveryPoints.get((int)info.id).Name);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.mnuItemEdit:
			// Remembering the row lets onActivityResult replace this point in place once the child
			// editor returns.
			deliveryPointEditPosition = (int)info.id;
			deliveryPointEdit(getDataItem().listDeliveryPoints.get(deliveryPointEditPosition));
			return true;
		case R.id.mnuItemDelete:
			deliveryPointDelete(getDataItem().listDeliveryPoints.get((int)info.id));
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

    /**
     * Passes the point and the whole contractor as serializable extras; a RESULT_OK reply must
     * carry the edited point under "DELIVERY_POINT" for onActivityResult to read it.
     */
    protected void deliveryPointEdit(DeliveryPoint deliveryPoint) {
		Intent cardIntent = new Intent(getApplicationContext(), EditorDeliveryPoint.class);
		Contractor contractor = this.getDataItem();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DELIVERY_POINT", deliveryPoint);
        bundle.putSerializable("CONTRACTOR", contractor);
        cardIntent.putExtras(bundle);
		startActivityForResult(cardIntent, GrandMenuItem.requestEditDeliveryPoint);
	}

	/**
	 * Deletion marks the record changed and rebuilds the list so its rows and height match the
	 * shortened list.
	 */
	protected void deliveryPointDelete(DeliveryPoint dp) {
		getDataItem().removeDeliveryPoint(dp);
		setDataChanged(true);
		loadDeliveryPoints();
	}

	/**
	 * A new adapter is set on each call, then LayoutUtils resizes the list view from its children,
	 * so the list tracks any insert, update or removal.
	 */
	private void loadDeliveryPoints() {
		ListDPAdapter deliveryPointsAdapter = new EditorContractor.ListDPAdapter(this);

		lstDeliveryPoint.setAdapter(deliveryPointsAdapter);
		LayoutUtils.setListViewHeightBasedOnChildren(lstDeliveryPoint);
	}
    
    /**
     * The caller supplies an already open adapter. cgList and the spinner rows keep the same
     * order, which the group listener and getItemPosition rely on.
     */
    private void LoadCG(DBAdapter dbAdapter) {
    	cgList = dbAdapter.contractorGroupAdapter.getList(null);
   		
   		// spinner adapter
   		ArrayList<String> list = new ArrayList<String>();
   		for(ContractorGroup cg : cgList) {
    	    list.add(cg.Name);
    	}
        ArrayAdapter<String> spnContractorGroupAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        spnContractorGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnContractorGroup.setAdapter(spnContractorGroupAdapter);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A returned point replaces the remembered row when the position is 0 or above; otherwise
        // it is inserted as a new point.
        if(requestCode == GrandMenuItem.requestEditDeliveryPoint && resultCode == RESULT_OK){
        	
        	Bundle bundle = data.getExtras();
            DeliveryPoint deliveryPoint = (DeliveryPoint) bundle.get("DELIVERY_POINT");
            if (deliveryPointEditPosition >= 0) {
            	getDataItem().updateDeliveryPoint(deliveryPoint, deliveryPointEditPosition);
            } else {
            	getDataItem().insertDeliveryPoint(deliveryPoint);
            }
            setDataChanged(true);
            loadDeliveryPoints();
        }

        // A RESULT_OK from the group editor carries the saved group's Id; the group list is
        // reloaded so the new group appears, then that group is assigned and selected. Its cancel
        // path returns RESULT_CANCELED and is ignored here.
        if(requestCode == GrandMenuItem.requestEditContractorGroup && resultCode == RESULT_OK){
        	// reload contractor group list
        	DBAdapter dbAdapter = new DBAdapter(this);
        	dbAdapter.open();
        	LoadCG(dbAdapter);
        	int contractorGroupId = data.getIntExtra("Id", 0);
        	if (contractorGroupId > 0) {
        		getDataItem().setContractorGroup(dbAdapter.contractorGroupAdapter.getItem(contractorGroupId, cgList));
        		spnContractorGroup.setSelection(dbAdapter.contractorGroupAdapter
						.getItemPosition(getDataItem().ContractorGroupId, cgList));
        	}
        	dbAdapter.close();
        }
    }

	@Override
	protected void writeToObject() throws ParseNumericValueException {
		getDataItem().Name = this.ContractorName.getText().toString();
		// While the percent box still has focus its text is parsed explicitly before getValue is
		// read; a parse failure throws ParseNumericValueException, leaving the fields after Name
		// uncopied.
		if (this.editDiscountPercent.hasFocus()) {
			this.editDiscountPercent.parseValue(this.editDiscountPercent.getText().toString());
		}
		getDataItem().DiscountPercent = this.editDiscountPercent.getValue();
		getDataItem().TaxId = this.TaxId.getText().toString();
		getDataItem().Address = this.Address.getText().toString();
		getDataItem().EMail = this.EMail.getText().toString();
		getDataItem().City = this.editCity.getText().toString();
		getDataItem().CountryState = this.editState.getText().toString();
		getDataItem().Zip = this.editZip.getText().toString();
		getDataItem().Telephone = this.Telephone.getText().toString();
		getDataItem().Description = this.Description.getText().toString();
	}

	@Override
	protected String getEditorTitle() {
		return getString(R.string.titleContractorCard);
	}

	@Override
	protected Intent putResultIntent() {
        Bundle bundle = new Bundle();
    	bundle.putInt("Id", getDataItem().Id);
    	Intent cardIntent = new Intent(this.getBaseContext(), EditorContractor.class);
    	cardIntent.putExtras(bundle);
    	return cardIntent;
	}
	
	@Override
	protected void update() throws UpdateException, ClientProtocolException, JSONException, IOException {
		if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile) {
			if (!TAPreferences.getAllowContractorEdit(this)) {
				throw new UpdateException(getString(R.string.msgContractorEditingIsNotAllowed));
			} else {
				getDataItem().Id = uploadContractor();
				
				for (DeliveryPoint dp: getDataItem().listDeliveryPoints) {
					dp.ContractorId = getDataItem().Id;
				}

				getDataItem().State = 36;
			}
		}
		dbAdapter = new DBAdapter(this);
		dbAdapter.open(); 
		dbAdapter.contractorAdapter.update(getDataItem());
		dbAdapter.close();
	}

	/**
	 * Builds the exchanger from the configured hosting IP and port; the value PostContractor
	 * returns is used by update as the contractor's Id.
	 */
	protected int uploadContractor() throws ClientProtocolException, JSONException, IOException {
		TCUExchanger exchanger = new TCUExchanger(this, 
				TCUExchanger.getTcuServiceUri(
						TAPreferences.getHostingIP(this), TAPreferences.getHostingPort(this)));
		return exchanger.PostContractor(getDataItem());
	}

	/**
	 * Reads listDeliveryPoints through getDataItem on every call, so it always shows the shared
	 * record's current points; getItem and getItemId both return the position, which the context
	 * menu handlers depend on.
	 */
	private class ListDPAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListDPAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return getDataItem().listDeliveryPoints.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row reuses the holder stored in its tag, so the text view is looked up only
		 * when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_delivery_point, null);

				holder = new ViewHolder();
				holder.txtDeliveryAddress = (TextView) convertView.findViewById(R.id.txtDeliveryAddress);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			holder.txtDeliveryAddress.setText(getDataItem().listDeliveryPoints.get(position).Name);
			
			return convertView;

		}

		private class ViewHolder {
			TextView txtDeliveryAddress;
		}
	}
}
