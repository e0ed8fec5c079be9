/*
 * Abstract base for every document: shared header fields, lazily linked related objects, and the
 * approve and rollback workflow. Top document, source document and contractor are each cached as
 * an object plus an id field. The accessors keep the pair in step, and the load methods fill the
 * object from the stored id. approve and rollback run one fixed sequence inside a transaction:
 * check status, persist, adjust the contractor's saldo and save it, then call the subclass hook
 * innerApprove or innerRollback, set the new Status and persist again. The static helpers rebuild
 * a document as its concrete subclass by reading its type first.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.ItemNotFoundException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.Defence;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.ContractorAdapter;
import co.branetec.tradeaccounting.data.adapters.CustomerOrderAdapter;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.DocumentAdapter;
import co.branetec.tradeaccounting.data.adapters.PayInSlipAdapter;
import co.branetec.tradeaccounting.data.adapters.PayOutOrderAdapter;
import co.branetec.tradeaccounting.data.adapters.PurchaseInvoiceAdapter;
import co.branetec.tradeaccounting.data.adapters.SalesInvoiceAdapter;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.Date;
import java.util.UUID;

public abstract class Document extends BaseEntityClass {
	//******************************************  
	// FIELDS
	// ******************************************	
    private static final long serialVersionUID = 5482590812308735355L;

	private Document topDocument;
	private Contractor _Contractor;
	private Document sourceDocument;
	
	public String DocumentNumber = "";
	public int DocumentType = 0;
	public int TopDocumentId = 0;
    public int AgentId = 0;
    public int ContractorId = 0;
    public Date DateOfApprove = new Date();
    public Date DateOfCreate = new Date();	
	public int Status = 8;
	/**
	 * Each new instance gets a random GUID, including instances an adapter then fills from
	 * storage.
	 */
	public String DocumentGuid = UUID.randomUUID().toString();
	public String TopDocumentGuid ="";
	public double Amount = 0;
	public double AmountPaid = 0;
    public String SupportingDocument = "";
    public String Notes = "";
    
    public int SourceDocumentId = 0;
	// ******************************************  
	// end FIELDS
	// ******************************************  
	
	// ******************************************  
	// METHODS
	// ******************************************   

    //Top Document
    public Document getTopDocument() {
    	// The cached document's Id is copied back on each read, so an Id assigned after linking is
    	// not lost.
    	if(topDocument != null)
    		TopDocumentId = topDocument.Id;
        return topDocument;
    }
    public void setTopDocument(Document topDocument) {
        this.topDocument = topDocument;
    	// Clearing the link also resets TopDocumentId to 0. The contractor and source-document
    	// setters follow the same rule.
    	if(topDocument != null)
    		TopDocumentId = this.topDocument.Id;
    	else
    		TopDocumentId = 0;
    }
    
    //Contractor
    public Contractor getContractorItem() {
    	if(_Contractor != null)
    		ContractorId = _Contractor.Id;
        return _Contractor;
    }
    public void setContractorItem(Contractor value) {
        _Contractor = value;
    	if(_Contractor != null)
    		ContractorId = _Contractor.Id;
    	else
    		ContractorId = 0;
    }

    //Amounts
	public String getAmountWithMoneyName(){
		return Utils.MoneyFormat(Amount);
	}

	public String getAmountFormattedTwoChars(){
		return Utils.NumberFormat(Amount, 2);
	}

	public String getAmountPaidFormatted(){
		return Utils.MoneyFormat(AmountPaid);
	}	
	public double getAmountToPay(){
		// Outstanding balance. It goes negative if AmountPaid exceeds Amount; CashDocument rejects
		// payments that would do that by a cent or more.
		return Amount - AmountPaid; 
	}
	
    //Source Document
    public Document getSourceDocument() {
    	if(sourceDocument != null)
    		SourceDocumentId = sourceDocument.Id;
        return sourceDocument;
    }
    public void setSourceDocument(Document document) {
        sourceDocument = document;
    	if(sourceDocument != null)
    		SourceDocumentId = sourceDocument.Id;
    	else
    		SourceDocumentId = 0;
    }
	
	
	// true when the document increases the contractor's saldo
	public boolean getDirection(){
		// The result decides whether approval raises or lowers the contractor's saldo. Purchase
		// invoices and pay-in slips raise it, sales invoices and pay-out orders lower it. Any
		// other type also counts as raising it.
		switch(DocumentType){
		case TAConstants.DocumentType.SalesInvoice:
			return false;
		case TAConstants.DocumentType.PurchaseInvoice:
			return true;
		case TAConstants.DocumentType.PayOutOrder:
			return false;
		case TAConstants.DocumentType.PayInSlip:
			return true;
		
		default:
			return true;
		}
	}



	public static Document getDocumentById(int id, Context context, SQLiteDatabase database){
		DocumentAdapter documentAdapter = new DocumentAdapter(context);
		documentAdapter.open(database);
				
		// The type is read first so that the matching typed adapter can return the concrete
		// subclass with its own fields. For an unrecognised type the method returns null.
		int documentType = documentAdapter.getDocumentType(id);
		switch(documentType){
		case TAConstants.DocumentType.SalesInvoice:{
		    SalesInvoiceAdapter adapter = new SalesInvoiceAdapter(context);
		    adapter.open(database);		
			return adapter.getItem(id);
		}
		case TAConstants.DocumentType.PurchaseInvoice:{
		    PurchaseInvoiceAdapter adapter = new PurchaseInvoiceAdapter(context);
		    adapter.open(database);		
			return adapter.getItem(id);
		}
		case TAConstants.DocumentType.PayOutOrder:{
		    PayOutOrderAdapter adapter = new PayOutOrderAdapter(context);
		    adapter.open(database);		
			return adapter.getItem(id);
		}
		case TAConstants.DocumentType.PayInSlip:{
		    PayInSlipAdapter adapter = new PayInSlipAdapter(context);
		    adapter.open(database);		
			return adapter.getItem(id);
		}
		case TAConstants.DocumentType.CustomerOrder:{
		    CustomerOrderAdapter adapter = new CustomerOrderAdapter(context);
		    adapter.open(database);
			return adapter.getItem(id);
		}
		
		default:
			return null;
		}
		
	}

	public static boolean isApprovedInDatabase(int id, Context context, SQLiteDatabase database){
		// Negative ids count as not approved and do not touch the database. A missing document
		// also counts as not approved.
		if(id < 0)
			return false;
		
		Document document = getDocumentById(id, context, database);
		if(document == null)
			return false;
		
		return (document.Status & TAConstants.Status.Approved) == TAConstants.Status.Approved;
	}


    public void loadTopDocument(Context context, SQLiteDatabase database) {
        // If TopDocumentId does not resolve to a document, the cached top document becomes null
        // and TopDocumentId is reset to 0.
        setTopDocument(Document.getDocumentById(TopDocumentId, context, database));
    }
    
    public void loadTopDocument(Context context) {
    	// This overload opens its own connection and closes it afterwards. Inside a transaction,
    	// use the overload that takes the caller's database.
    	DBAdapter dBAdapter = new DBAdapter(context);
		dBAdapter.open();
		loadTopDocument(context, dBAdapter.getDatabase());
		dBAdapter.close();
    }

    
    public void loadSourceDocument(Context context, SQLiteDatabase database) {
        setSourceDocument(Document.getDocumentById(SourceDocumentId, context, database));
    }
    
    public void loadSourceDocument(Context context) {
    	DBAdapter dBAdapter = new DBAdapter(context);
		dBAdapter.open();
		loadSourceDocument(context, dBAdapter.getDatabase());
		dBAdapter.close();
    }

    
    public void loadContractor(Context context, SQLiteDatabase database) {
    	ContractorAdapter adapter = new ContractorAdapter(context);
	    adapter.open(database);
    	setContractorItem(adapter.getItem(ContractorId));
    }
    
    public void loadContractor(Context context) {
    	DBAdapter dBAdapter = new DBAdapter(context);
		dBAdapter.open();
		loadContractor(context, dBAdapter.getDatabase());
		dBAdapter.close();
    }
    
    protected void changeContractorSaldoApprove(){
		// For example, approving a purchase invoice of 250 against a saldo of 100 gives 350, and
		// rolling it back returns it to 100. Both methods assume loadContractor has already set
		// the contractor.
		if(getDirection()){
			getContractorItem().increaseSaldo(Amount);
		}else{
			getContractorItem().decreaseSaldo(Amount);
		}
    }

    protected void changeContractorSaldoRollback(){
		if(getDirection()){
			getContractorItem().decreaseSaldo(Amount);
		}else{
			getContractorItem().increaseSaldo(Amount);
		}
    }

    
    public void approve(Context context, SQLiteDatabase database) throws ApproveException, UpdateException {
    	// A transaction already open on this database is joined, not nested. The caller then
    	// decides whether to commit, and this method neither begins nor ends it.
    	boolean outerTransaction = database.inTransaction();
    	if(!outerTransaction)
    		database.beginTransaction();
    	try{
    		// status flags: 1 approved, 2 archived
    		if((Status & TAConstants.Status.Approved) > 0)
    			throw new ApproveException(context, R.string.msgAllreadyApproved);

    		if((Status & TAConstants.Status.Archived) > 0)
    			throw new ApproveException(context, R.string.msgCantApproveArchived);
    		
    		// When Defence reports the quantity as limited, approval fails once the adapter's
    		// count for this type and approval date reaches 10.
    		if((new Defence(context)).isDocumentQuantityLimited(
    	    		TAPreferences.getApplicationType(context),
    	    		TAPreferences.getDateOfStartEvaluation(context),
    	    		TAPreferences.getAnswerKey(context))){
    			DocumentAdapter adapter = new DocumentAdapter(context);
    		    adapter.open(database);
    		    int numberOfCurrentDocument = adapter.getDocumentQuantityInDate(DocumentType, DateOfApprove, 1);
    		    if(numberOfCurrentDocument >= 10)
    		    	throw new ApproveException(context, R.string.msgDocumentLimitExceed);
    		}

    		
    		
    		//update directly database that we must have for the correct behavior inTransaction
    		update(context, database, true);
    		
    		// The contractor is reloaded through the same database so the saldo change starts from
    		// the stored value and is written within this transaction.
    		loadContractor(context, database);
    		changeContractorSaldoApprove();
    		getContractorItem().update(context, database);

    		// The subclass hook runs after the saldo change, so an exception from it also prevents
    		// the commit of that change.
    		innerApprove(context, database);
    		    		
    		// This assignment replaces every status flag with the Approved value. The second
    		// update skips the version check because the first update already made it.
    		Status = TAConstants.Status.Approved;
    		update(context, database, false);
    		
    		if(!outerTransaction)
    			database.setTransactionSuccessful();
    	}
    	finally {
        	if(!outerTransaction)
        		database.endTransaction();
    	}
    }

    
    public void rollback(Context context, SQLiteDatabase database) throws RollbackException, UpdateException, DeleteItemException, ItemNotFoundException {
    	boolean outerTransaction = database.inTransaction();
    	if(!outerTransaction)
    		database.beginTransaction();
    	try{
    		// Rollback is refused unless the application type is TradeAccounting, before any other
    		// check.
    		if(TAPreferences.getApplicationType(context) != TAConstants.ApplicationType.TradeAccounting)
    			throw new RollbackException(context, R.string.msgCantRollbackApplicationType);
    		
    		// Only the exact value 8 counts as already rolled back; other values go on to the
    		// archive check.
    		if(Status == 8)
    			throw new RollbackException(context, R.string.msgAlreadyRollbacked);

    		if((Status & TAConstants.Status.Archived) > 0)
    			throw new RollbackException(context, R.string.msgCantRollbackArchived);

    		loadContractor(context, database);
    		changeContractorSaldoRollback();
    		getContractorItem().update(context, database);
    		
    		innerRollback(context, database);

    		// The document returns to the unapproved status 8 that new documents start with.
    		Status = 8;
    		update(context, database, false);
    		
    		if(!outerTransaction)
    			database.setTransactionSuccessful();
    	}
    	finally {
        	if(!outerTransaction)
        		database.endTransaction();
    	}
    }

    
    public void update(Context context, SQLiteDatabase database, boolean accurateVersionCheckNeeded) throws UpdateException{
    	// With the check on, saving fails if the stored copy of this Id is already approved, which
    	// stops a second approval of the same document.
    	if(accurateVersionCheckNeeded && isApprovedInDatabase(Id, context, database))
			throw new UpdateException(context, R.string.msgAllreadyApproved, Integer.toString(Id));

    	DocumentAdapter adapter = new DocumentAdapter(context);
	    adapter.open(database);
	    adapter.update(this);
    }
	
    
	/**
	 * Specific implementation of Approve
	 * @throws UpdateException 
	 */
	protected abstract void innerApprove(Context context, SQLiteDatabase database) throws ApproveException, UpdateException;  

	/**
	 * Specific implementation of Rollback
	 * @throws UpdateException 
	 * @throws ItemNotFoundException 
	 * @throws DeleteItemException 
	 */
	protected abstract void innerRollback(Context context, SQLiteDatabase database) throws RollbackException, UpdateException, DeleteItemException, ItemNotFoundException;

	// ******************************************  
	// end METHODS
	// ******************************************  
}
