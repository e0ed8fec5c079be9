/*
 * Provides the shared editing screen for accounting documents. Concrete subclasses supply the
 * document through getDataItem, getDocumentById and getDocumentFromBundle, and this base wires the
 * header fields to it: number, approval date, contractor, supporting document and notes. onCreate
 * loads the document either from the database by "Id" or from the extras, where EditDocument puts
 * it under "DOCUMENT", and each field edit calls setDataChanged, which keeps the flag only for
 * documents whose Status is 8. The approve button runs ApproveClient, which saves, approves or
 * rolls back on a background thread, then reloads the document and redraws the view. The options
 * menu copies the current document into a new one of another type and opens its editor, print
 * preview goes through a type-specific DocumentExport, and upload hands the document to
 * TCUExchanger.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.ItemNotFoundException;
import co.branetec.agclasses.exceptions.ParseNumericValueException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextA;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.activities.PreviewDocument;
import co.branetec.tradeaccounting.activities.editors.EditorBase;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGood;
import co.branetec.tradeaccounting.activities.lists.ListContractor;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.PayOutOrder;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.export.DocumentExport.CustomerOrderExport;
import co.branetec.tradeaccounting.export.DocumentExport.DocumentExport;
import co.branetec.tradeaccounting.export.DocumentExport.PayInSlipExport;
import co.branetec.tradeaccounting.export.DocumentExport.SalesInvoiceExport;
import co.branetec.tradeaccounting.export.TCUExchanger;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Concrete editors choose the document type and the layout. The layout must contain every view id
 * looked up in onCreate, because the lookups are cast and used without null checks.
 */
public abstract class EditorDocument extends EditorBase {

	EditTextA editDocumentNumber;
	TextView txtDateOfApprove;
	Button btnDateApprove;
	TextView txtContractorName;
	Button btnContractor;
	EditTextA editSupportingDocument;
	EditTextA editNotes;
	Button btnApprove;
	
	/**
	 * Created with the current time in onCreate and not taken from DateOfApprove. It seeds the
	 * date picker and then holds the last picked date.
	 */
	Calendar dateTime;
	/**
	 * A new task is built on every approve click, because an AsyncTask instance can be executed
	 * only once.
	 */
	ApproveClient approveClient;
	
	public EditorDocument() {
		super();
	}
	
    /**
     * Passed to Utils.msgBox after a successful approval. Only the positive button runs the
     * approvePostExecute hook.
     */
    DialogInterface.OnClickListener dialogApproveOkMsgListener = new DialogInterface.OnClickListener() {		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which==DialogInterface.BUTTON_POSITIVE) {
				approvePostExecute();
			}		
		}
	};	

	/**
	 * Empty by default. Subclasses override it to act after the user confirms the approval
	 * message.
	 */
	protected void approvePostExecute() {}

	public abstract Document getDataItem();
	
	protected abstract Document getDocumentFromBundle(Bundle b);
	protected abstract Document getDocumentById(int documentId);

    /**
     * Only a document with Status 8 can hold the changed flag; any other status forces it to
     * false. For example, typing into the notes of a document with another status leaves
     * dataChanged false. The title is recomputed on every call.
     */
    @Override
    protected void setDataChanged(boolean value) {
    	if (getDataItem().Status == 8) {
    		getDataItem().dataChanged = value;
    	} else
    		getDataItem().dataChanged = false;
    	
        this.setTitle(getEditorTitle());
    	
        Log.w("EditorDocument setDataChanged", Boolean.toString(value));
    }		
	
	@Override
	public void update() throws UpdateException {
		// Each call opens its own adapter and closes it in finally, so the database is released
		// even when update throws UpdateException.
		DBAdapter adapter = new DBAdapter(this);
		adapter.open();		
		try{
    		getDataItem().update(this, adapter.getDatabase(), true);
		}finally{
			adapter.close();
		}
	}	
	
	@Override
	protected Intent putResultIntent() {
		// Returns the current document's Id to the caller under the "Id" key.
		Bundle b = new Bundle();
		b.putInt("Id", getDataItem().Id);
		Intent i = new Intent(this.getBaseContext(), EditorGood.class);
		i.putExtras(b);
		return i;
	}
	
	@Override
	protected void loadData(boolean dataChanged) {
		super.loadData(dataChanged);
		
		// Every control is unlocked before the fields are copied into the views.
		setLocked(false);
		
		txtDateOfApprove.setText( DateUtils.getLongDateStr(this, getDataItem().DateOfApprove) );
		// When there is no contractor item, the contractor view keeps whatever text it had before.
		if(getDataItem().getContractorItem() != null)
			txtContractorName.setText(getDataItem().getContractorItem().Name);
		editSupportingDocument.setText(getDataItem().SupportingDocument);
		editNotes.setText(getDataItem().Notes);
		editDocumentNumber.setText(getDataItem().DocumentNumber);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// The extras carry "Id" and "fromObject", and for copied documents the serialized document
		// as well.
		final Bundle extras = getIntent().getExtras();
		
		int itemId = extras.getInt("Id", 0);
		// When getDataChanged reports unsaved changes, the document already in memory is kept and
		// not reloaded.
		if (!getDataChanged()) {
			// "fromObject" is true only for documents built by makeFromCurrent and opened through
			// EditDocument.
			boolean loadFromObject = extras.getBoolean("fromObject", false);			
			if (!loadFromObject) {
				setDataItem( getDocumentById(itemId) );
			} else {
				// the document is passed serialized in the extras
				setDataItem( getDocumentFromBundle(extras) );												
			}
			
			// заполняем контрагента по умолчанию
			if(getDataItem().ContractorId <= 0){
				// A ContractorId of zero or below means no contractor is set, so the default
				// customer from the preferences is attached. If that customer is not found, the
				// contractor stays empty.
				DBAdapter a = new DBAdapter(this);
		    	a.open();
		    	
			    Contractor c = a.contractorAdapter.getItem(TAPreferences.getDefaultCustomerId(this));
			    if(c != null)
			    	getDataItem().setContractorItem(c);
				
		        a.close();
			}
			// A copied document starts marked changed because it is not stored yet, and a loaded
			// one starts unchanged. A copy keeps the flag because makeFromCurrentHeader gave it
			// Status 8.
			setDataChanged(loadFromObject);
		} 
		
		// Views are looked up only after the document is set, so the loading code above must not
		// touch them.
		txtDateOfApprove = (TextView)findViewById(R.id.txtDateOfApprove);
		btnDateApprove = (Button)findViewById(R.id.btnDateApprove);
		txtContractorName = (TextView)findViewById(R.id.txtContractorName);
		btnContractor = (Button)findViewById(R.id.btnContractorSelect);
		
		editSupportingDocument = (EditTextA)findViewById(R.id.editSupportingDocument);
		editNotes = (EditTextA)findViewById(R.id.editNotes);
		editDocumentNumber = (EditTextA)findViewById(R.id.editDocumentNumber);
				
        dateTime = Calendar.getInstance();
        
		// Opens the contractor list in selection mode with group 0. The picked contractor comes
		// back through onActivityResult under requestContractorList.
		btnContractor.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("ContractorGroupId", 0);
				b.putInt("Mode", TAConstants.ListMode.Selection);
				
				Intent intent = new Intent(EditorDocument.this, ListContractor.class);
				intent.putExtras(b);
				startActivityForResult(intent, GrandMenuItem.requestContractorList);
			}
		});   
		
		btnDateApprove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at dateTime, so it shows today the first time and the last
				// picked date after that.
				new DatePickerDialog(EditorDocument.this, new DatePickerDialog.OnDateSetListener() {
					// Получаем выбранные данные 
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
	                     // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is
	                     // passed through unchanged.
	                     dateTime.set( year, monthOfYear, dayOfMonth);
	                     // и устанавливаем
	                     txtDateOfApprove.setText(DateUtils.getLongDateStr(EditorDocument.this,dateTime.getTime()));
	                     getDataItem().DateOfApprove = dateTime.getTime();
	                     setDataChanged(true);
	                  }
	            }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH))
	            .show(); 
			}
		});		
		
		btnApprove = (Button)findViewById(R.id.btnApprove);
		btnApprove.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
					// The button stays disabled until onPostExecute or one of the error paths in
					// onPreExecute enables it again, so repeated taps cannot start a second task.
					btnApprove.setEnabled(false);	
					approveClient = new ApproveClient();
					approveClient.execute((Void) null);
				} 
				catch(Exception ex) {
					Utils.msgBox( ex.getMessage(), EditorDocument.this );
				}
			}
		});
		
		// Edits only mark the document changed. The text is copied into the document later, in
		// writeToObject.
		editDocumentNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setDataChanged(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		

		editSupportingDocument.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setDataChanged(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		editNotes.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setDataChanged(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
				
	}
	

				
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any exception thrown while handling a result is shown to the user instead of
		// propagating.
		try {
			switch (requestCode) {
			case GrandMenuItem.requestContractorList:
				if( resultCode == Activity.RESULT_OK ) {
					Bundle bParam = data.getExtras();
					// Only the Id of the returned contractor is used, and loadContractor is then
					// asked to fill the contractor item from that Id.
					Contractor contractor = (Contractor)bParam.get("CONTRACTOR_ITEM");			
					
					getDataItem().ContractorId = contractor.Id;
					getDataItem().loadContractor(this);
					setDataChanged(true);
					txtContractorName.setText(getDataItem().getContractorItem().Name);
				}
				break;
				
			case GrandMenuItem.requestSettlement:
				((TradeAccountingApplication) getApplicationContext()).setNeedToReloadDocumentList(true);
				break;
			case GrandMenuItem.requestMakeFromCurrent:
				// The copied document's editor has returned, so its result is passed on to this
				// editor's caller and this editor closes, whatever the resultCode.
				this.setResult(Activity.RESULT_OK, data);
	            setDataItem(null);
	            finish();
				break;	
			
			default:
				break;
			}
		}
		catch(Exception e) {
			Utils.msgBox(e.toString(), this);
		}
	}
	
	@Override
	protected void writeToObject() throws ParseNumericValueException {
		// Only the three text fields are copied here. The date and the contractor were already
		// written to the document when they were picked.
		getDataItem().DocumentNumber = editDocumentNumber.getText().toString();
		getDataItem().SupportingDocument = editSupportingDocument.getText().toString();
		getDataItem().Notes = editNotes.getText().toString();
	};
	
	/**
	 * Called from ApproveClient.doInBackground, so it runs off the UI thread. The adapter is
	 * closed even if approve throws.
	 */
	protected void approve() throws UpdateException, ApproveException {
		DBAdapter a = new DBAdapter(this);
		a.open();
		
		try {
			getDataItem().approve(this, a.getDatabase());				
		} finally {			
			a.close();
		}
	}	
	
	private void rollback() throws RollbackException, UpdateException, DeleteItemException, ItemNotFoundException {
		// The document is reloaded from the database first, so the rollback works on stored values
		// and any in-memory edits are dropped.
		setDataItem( getDocumentById(getDataItem().Id) );		
		
		DBAdapter a = new DBAdapter(this);
		a.open();		
		
		try {
			getDataItem().rollback(this, a.getDatabase());
		}
		finally {						
			a.close();
		}
	}
	
	protected void setLocked(boolean value) {		
		editSupportingDocument.setEnabled(!value);
		editNotes.setEnabled(!value);
		editDocumentNumber.setEnabled(!value);
		btnContractor.setEnabled(!value);
		btnDateApprove.setEnabled(!value);	
		// In TCUMobile mode, for documents other than customer orders, locking disables the
		// approve button. In all other cases the button stays usable and its label switches:
		// locked shows rollback, unlocked shows approve.
		if(TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile &&
		getDataItem().DocumentType != TAConstants.DocumentType.CustomerOrder) 
		{
			btnApprove.setEnabled(!value);			
		} else {			
			btnApprove.setText(value ? R.string.btnRollback
				 					 : R.string.btnApprove);
		}
	}
		
	
	public void printPreview(boolean directPrint) {	
		String htmlPage = null;	
		String simpleTextPage = null;
			
		// Only sales invoices, customer orders and pay-in slips have an exporter. For any other
		// type, preview silently does nothing.
		DocumentExport dExport = getDocumentExport(this);
		if (dExport == null) return;
		
		try	{			 		
			htmlPage = dExport.getHtmlString(getDataItem());
			simpleTextPage = dExport.getPrintString(getDataItem());
			
		} catch(Exception ex){
			Utils.msgBox(ex.getMessage(), this);		
			return;
		}

		// PreviewDocument receives both the HTML and the plain print text, along with the
		// contractor e-mail, a generated file name and the directPrint flag.
		Bundle b = new Bundle();		
		b.putString("email", getDataItem().getContractorItem().EMail);
		b.putString("fileName", dExport.generateFilename());
		b.putString("htmlString", htmlPage);
		b.putString("simpleTextPrintString", simpleTextPage);
		b.putInt("DocumentType", getDataItem().DocumentType);
		b.putBoolean("directPrint", directPrint);
		
		Intent intent = new Intent(this, PreviewDocument.class);
		intent.putExtras(b);
		startActivity(intent);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The upload entry is hidden in the TradeAccounting application type. findItem can return
		// null when the menu lacks the entry, hence the check.
		if(TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting) {
			MenuItem uploadItem = menu.findItem(R.id.mnuItemUploadToDB);
			if(uploadItem != null)
				uploadItem.setVisible(false);
		}
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Each document-type entry copies the current document into a new one of that type. Ids
        // not handled here fall through to the base class.
        case R.id.mnuItemSalesInvoice:
            
        	makeFromCurrent(TAConstants.DocumentType.SalesInvoice);
        	return true;
        	
        case R.id.mnuItemPurchaseInvoice:
            
        	makeFromCurrent(TAConstants.DocumentType.PurchaseInvoice);
        	return true;
        	
         case R.id.mnuItemCustomerOrder:
            
         	makeFromCurrent(TAConstants.DocumentType.CustomerOrder);
           	return true;        	
           	
        case R.id.mnuItemSettlementCard:
        	
        	openSettlement( getDataItem().ContractorId );
        	return true;
        	
        case R.id.mnuItemPrintPreview:
        	
        	printPreview(false);
        	return true;
        	
        case R.id.mnuItemUploadToDB:

        	uploadDocument();
        	return true;
        	
        case R.id.mnuItemPayInSlip:                       	
        	
         	makeFromCurrent(TAConstants.DocumentType.PayInSlip);
           	return true;        	

        case R.id.mnuItemPayOutOrder:                       	
        	
         	makeFromCurrent(TAConstants.DocumentType.PayOutOrder);
           	return true;        	
        }       
        
        return super.onOptionsItemSelected(item);
    }	
    
    protected void uploadDocument() {
    	// The service address is built from the host IP and port stored in the preferences.
    	TCUExchanger exchanger = new TCUExchanger(
    			this,
    			TCUExchanger.getTcuServiceUri(
    					TAPreferences.getHostingIP(this),
    					TAPreferences.getHostingPort(this)
    					)
    			);
    			
    	// The exporter takes a list, so the single current document is wrapped in a one-element
    	// list.
    	ArrayList<Document> _documents= new ArrayList<Document>();		    	
    	_documents.add(getDataItem());		    	
    	exchanger.makeDocumentsExport(_documents);    				
    }

    private void openSettlement(int contractorID) {
    	// A contractor id of zero or below means no contractor is set, so a message is shown
    	// instead of the settlement list.
    	if(contractorID > 0) {
        	Bundle b = new Bundle();
        	b.putInt("ContractorId", contractorID);
        	Intent intent = new Intent(this, ListDocument.class);
        	intent.putExtras(b);
        	startActivityForResult(intent, GrandMenuItem.requestSettlement);
    	} else {
			Utils.msgBox(R.string.msgContractorNameIsEmpty, this);
		}
    }    
    
	/**
	 * Copies the number, contractor, amount and supporting document, and records the source
	 * through SourceDocumentId. Notes and approval date are not copied. Setting Status to 8 lets
	 * the new editor keep its changed flag.
	 */
	private void makeFromCurrentHeader(Document from, Document to) {
		to.DocumentNumber = from.DocumentNumber;
		to.setContractorItem(from.getContractorItem());
		to.Amount = from.Amount;
		to.SourceDocumentId = from.Id;
		to.SupportingDocument = from.SupportingDocument;
        to.Status = 8;					
	}
 	
    /**
     * Refuses while there are unsaved changes, so the copy is taken from the stored state. For
     * example, copying a SalesInvoice to a CustomerOrder builds a CustomerOrder with the
     * preference tax rate, copies the header and each detail line, calls calcAmount and opens the
     * CustomerOrder editor. Copying a PayInSlip to a SalesInvoice copies only the header.
     */
    private void makeFromCurrent(int type) {

		if (getDataChanged()) {
			Utils.msgBox(R.string.msgCannotCopyDocumentIfNotSaved, this);
			return;
		}
		
		// Documents
		SalesInvoice docSalesInvoice = null;
		PurchaseInvoice docPurchaseInvoice = null;
		CustomerOrder docCustomerOrder = null;
		PayOutOrder docPayOutOrder = null;
		PayInSlip docPayInSlip = null;
		
		// Sales invoices and customer orders take the tax rate from the preferences. Purchase
		// invoices get none.
		if (type == TAConstants.DocumentType.SalesInvoice ) {
			docSalesInvoice = new SalesInvoice();
			docSalesInvoice.TaxRate = TAPreferences.getTaxRate(this);
		}
		if (type == TAConstants.DocumentType.CustomerOrder ) {
			docCustomerOrder = new CustomerOrder();
			docCustomerOrder.TaxRate = TAPreferences.getTaxRate(this);
		}
		if (type == TAConstants.DocumentType.PurchaseInvoice )
			docPurchaseInvoice = new PurchaseInvoice();
		
		// filling header
		
		if ( (type == TAConstants.DocumentType.SalesInvoice) ||
		     (type == TAConstants.DocumentType.CustomerOrder) || 
		     (type == TAConstants.DocumentType.PurchaseInvoice) ) {
			

			if ( type == TAConstants.DocumentType.SalesInvoice )
				makeFromCurrentHeader(getDataItem(), docSalesInvoice);
			if ( type == TAConstants.DocumentType.CustomerOrder )
				makeFromCurrentHeader(getDataItem(), docCustomerOrder);
			if ( type == TAConstants.DocumentType.PurchaseInvoice )
				makeFromCurrentHeader(getDataItem(), docPurchaseInvoice);
	
			// Detail Filling
			if (getDataItem().DocumentType == TAConstants.DocumentType.CustomerOrder ||
				getDataItem().DocumentType == TAConstants.DocumentType.PurchaseInvoice ||
				getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice) {
				
				// The cast relies on the DocumentType check just above, which admits only the
				// three goods document types.
				for(DocumentDetail item: ((GoodsDocument)getDataItem()).detail) {
					
				    if ( type == TAConstants.DocumentType.SalesInvoice )
				    	docSalesInvoice.addDetailItem(item.getCopy());						
				    if ( type == TAConstants.DocumentType.CustomerOrder )
				    	docCustomerOrder.addDetailItem(item.getCopy());
				    if ( type == TAConstants.DocumentType.PurchaseInvoice )
				    	docPurchaseInvoice.addDetailItem(item.getCopy());
				}
				
				// calcAmount is called only after detail lines were copied. Copies from non-goods
				// sources keep the Amount taken over by the header copy.
				if ( type == TAConstants.DocumentType.SalesInvoice )
					docSalesInvoice.calcAmount();				
				if ( type == TAConstants.DocumentType.CustomerOrder )
					docCustomerOrder.calcAmount();				
				if ( type == TAConstants.DocumentType.PurchaseInvoice )
					docPurchaseInvoice.calcAmount();				
				
			}		

			// Opening new document
			if ( type == TAConstants.DocumentType.SalesInvoice )
				EditDocument(docSalesInvoice);				
			if ( type == TAConstants.DocumentType.CustomerOrder )
				EditDocument(docCustomerOrder);
			if ( type == TAConstants.DocumentType.PurchaseInvoice )
				EditDocument(docPurchaseInvoice);			
		}
		
		// Payment documents get only the header: no tax rate and no detail lines.
		if (type == TAConstants.DocumentType.PayInSlip ) {
			docPayInSlip = new PayInSlip();
		}

		if (type == TAConstants.DocumentType.PayOutOrder ) {
			docPayOutOrder = new PayOutOrder();
		}

		
		if ( (type == TAConstants.DocumentType.PayInSlip) ||
			 (type == TAConstants.DocumentType.PayOutOrder)) {
			
			if ( type == TAConstants.DocumentType.PayInSlip )
				makeFromCurrentHeader(getDataItem(), docPayInSlip);						
			if ( type == TAConstants.DocumentType.PayOutOrder )
				makeFromCurrentHeader(getDataItem(), docPayOutOrder);													
			
			if ( type == TAConstants.DocumentType.PayInSlip )
				EditDocument(docPayInSlip);				
			if ( type == TAConstants.DocumentType.PayOutOrder )
				EditDocument(docPayOutOrder);
		}
		
	}
	
	/**
	 * Opens the editor that matches the document's runtime class, with Id 0, "fromObject" true and
	 * the document serialized under "DOCUMENT". The request code requestMakeFromCurrent makes this
	 * editor close when that editor returns.
	 */
	private void EditDocument(Document document) 
	{
		Bundle b = new Bundle();				
		b.putInt("Id", 0); // Id of New Document
		b.putBoolean("fromObject", true);		
		
		if (document instanceof PurchaseInvoice) {
			b.putSerializable("DOCUMENT", document);
			Intent intent = new Intent(getApplicationContext(), EditorPurchaseInvoice.class);
			intent.putExtras(b);
			startActivityForResult(intent, GrandMenuItem.requestMakeFromCurrent);
		}
		
		if (document instanceof CustomerOrder) {
			b.putSerializable("DOCUMENT", document);
			Intent intent = new Intent(getApplicationContext(), EditorCustomerOrder.class);
			intent.putExtras(b);
			startActivityForResult(intent, GrandMenuItem.requestMakeFromCurrent);
		}
		
		if (document instanceof SalesInvoice) {
			b.putSerializable("DOCUMENT", document);
			Intent intent = new Intent(getApplicationContext(), EditorSalesInvoice.class);
			intent.putExtras(b);
			startActivityForResult(intent, GrandMenuItem.requestMakeFromCurrent);
		}
		
		if (document instanceof PayInSlip) {
			b.putSerializable("DOCUMENT", document);
			Intent intent = new Intent(getApplicationContext(), EditorPayInSlip.class);
			intent.putExtras(b);
			startActivityForResult(intent, GrandMenuItem.requestMakeFromCurrent);
		}

		if (document instanceof PayOutOrder) {
			b.putSerializable("DOCUMENT", document);
			Intent intent = new Intent(getApplicationContext(), EditorPayOutOrder.class);
			intent.putExtras(b);
			startActivityForResult(intent, GrandMenuItem.requestMakeFromCurrent);
		}
		
    }

    /**
     * Picks the exporter by DocumentType. Returns null for types with no export, and printPreview
     * then returns without doing anything.
     */
    protected DocumentExport getDocumentExport(Context context) {
		if (getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice)
			return new SalesInvoiceExport(context);
		
		if (getDataItem().DocumentType == TAConstants.DocumentType.CustomerOrder)
			return new CustomerOrderExport(context);
		
		if (getDataItem().DocumentType == TAConstants.DocumentType.PayInSlip)
			return new PayInSlipExport(context);
		
		return null;
		
	}        

	/**
	 * onPreExecute saves a Status 8 document and shows a progress dialog. doInBackground approves
	 * when Status is 8 and rolls back otherwise, storing any exception. onPostExecute reports the
	 * outcome on the UI thread, reloads the document and redraws the editor.
	 */
	public class ApproveClient extends AsyncTask<Void, Integer, Long>{
	    
		public ProgressDialog dialog;
		
		Exception resultException = null;
		
		protected void onPreExecute () {
			try {
				// Only a document with Status 8 is saved before approval. Each save failure
				// cancels the task, enables the button again and skips the dialog.
				if(getDataItem().Status == 8)
					save();
				
			}
			catch (ClientProtocolException e) {
				Utils.msgBox(e.getMessage(), EditorDocument.this);
				this.cancel(true);
				btnApprove.setEnabled(true);
				return;
			} 
			catch (JSONException e) {
				Utils.msgBox(e.getMessage(), EditorDocument.this);
				this.cancel(true);
				btnApprove.setEnabled(true);
				return;
			}
			catch (IOException e) {
				Utils.msgBox(e.getMessage(), EditorDocument.this);
				this.cancel(true);
				btnApprove.setEnabled(true);
				return;
			}
			catch (ParseNumericValueException e) {
				Utils.msgBox(e.getMessage(), EditorDocument.this);
				this.cancel(true);
				btnApprove.setEnabled(true);
				return;
			}
			catch (UpdateException e) {				
				Utils.msgBox(e.getMessage(), EditorDocument.this);
				this.cancel(true);
				btnApprove.setEnabled(true);
				return;
			}
			
    		dialog = new ProgressDialog(EditorDocument.this);
    		// The dialog label comes from the Approved bit of Status: when the bit is set, the
    		// rollback text is shown.
    		if((getDataItem().Status & TAConstants.Status.Approved)>0)
    			dialog.setMessage(getString(R.string.btnRollback));
    		else
    			dialog.setMessage(getString(R.string.btnApprove));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.show();
	    }		
		
		@Override
		protected Long doInBackground(Void... params) {
			try {
				// The error is cleared at the start of each run, and any failure is kept for
				// onPostExecute, because exceptions cannot reach the UI from this thread.
				resultException = null;
				
				if(getDataItem().Status == 8) {
					approve();
				} else {
					rollback();
				}
			}
			catch(Exception ex) {
				resultException = ex;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {	
			dialog.dismiss();			
			
			if(resultException!=null) {
				Utils.msgBox(resultException.getMessage(), EditorDocument.this);
			} else {
				// Status is read after the operation, so the branch reflects the state approve or
				// rollback left behind. Status 8 here gets the rollback message.
				if(getDataItem().Status == 8) {
					Utils.msgBox(R.string.msgRollBackSuccessfully, EditorDocument.this);
				}
				else {  
					Utils.msgBox(dialogApproveOkMsgListener, R.string.msgApprovedSuccessfully, EditorDocument.this);
					// The non-short-circuit | evaluates both comparisons, which gives the same
					// result as || here. The payment hint appears only for sales and purchase
					// invoices.
					boolean isCheckPayment = (getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice) |
											 (getDataItem().DocumentType == TAConstants.DocumentType.PurchaseInvoice);
					if(isCheckPayment) {
						Toast.makeText(EditorDocument.this, R.string.msgCanPayment, Toast.LENGTH_LONG).show();
					}
				}
			}
			super.onPostExecute(result);
			
			// Replaces the document in memory with the stored state. If the reload returns null,
			// the current object is kept.
			Document d = getDocumentById(getDataItem().Id); // make it last!
			if (d!=null) {
				setDataItem(d);
			}
			
			btnApprove.setEnabled(true);
			
			// Redraws the fields and unlocks the controls, then sets the editor's result to
			// RESULT_OK.
			loadData(false);
			saveResult = Activity.RESULT_OK;			  
		}
	}	
}
