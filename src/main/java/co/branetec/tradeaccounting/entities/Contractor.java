/*
 * Customer or supplier record holding contact details, limit settings and a running saldo.
 * Document approval and rollback change the saldo through increaseSaldo and decreaseSaldo and then
 * persist the record with update. The optional ContractorGroup object and ContractorGroupId are
 * kept in step by the accessors. Delivery points and documents are kept in lists that the
 * constructor creates and the delivery-point helpers change in place.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.data.adapters.ContractorAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Contractor extends BaseDictionaryClass implements Serializable{
	
	// fields //
	
	private static final long serialVersionUID = 4048018453863907183L;
	private ContractorGroup _ContractorGroup;
	
	public int ContractorGroupId = 0;
	/**
	 * In-memory running balance. It is changed by documents and saved by update; getSaldo(Date,
	 * ...) queries stored data instead.
	 */
	public double Saldo = 0;
	// company's details //
	public String Patent = "";
	public String TaxId = "";
	public String Address = "";
	public String City = "";
	public String CountryState = "";
	public String Zip = "";
	public String Telephone = "";
	public String Fax = "";
	public String EMail = "";
	public String Notes = "";;
	public String Description = "";
	public String HomePage = "";
	// Pending Payment Limitation Settings
	public boolean IsPendingPaymentLimitationSet = false;
	public int DaysOfPendingPaymentMaxValue = 0;
	// Debt Limitation Setting
	public boolean IsDebtLimitationSet = false;
	public double DebtLimitationMaxValue = 0;
	// Discount Settings
	public String CreditCardNumber = "";
	public String DiscountCardNumber = "";
	public int DiscountType = 0;
	public double DiscountPercent = 0;
	// HA Settings
	public int State	= 8;
	// end fields //

    public ContractorGroup getContractorGroup() {
    	// Re-reads the group's Id on every read, so an Id assigned to the group after it was
    	// attached still reaches ContractorGroupId.
    	if(_ContractorGroup != null)
			ContractorGroupId = _ContractorGroup.Id;
    	
        return _ContractorGroup;
    }
    public void setContractorGroup(ContractorGroup contractorGroup) {
        _ContractorGroup = contractorGroup;
    	// A null group resets ContractorGroupId to 0.
    	if(_ContractorGroup != null)
			ContractorGroupId = _ContractorGroup.Id;
    	else
			ContractorGroupId = 0;
    }
	
    
    public ArrayList<DeliveryPoint> listDeliveryPoints;
	public ArrayList<Document> listDocuments;
	  
	// constructor //
	public Contractor(){
		super();
		
		listDeliveryPoints=new ArrayList<DeliveryPoint>();
		listDocuments = new ArrayList<Document>();				
	}
	// end constructor //


	// methods //
	
	public void increaseSaldo(Double value) {
		// Value is a boxed Double, so a null argument throws NullPointerException on unboxing. The
		// same holds for decreaseSaldo.
		Saldo+=value;	
	}

	public void decreaseSaldo(Double value) {
		Saldo-=value;	
	}
	
	public void update(Context context, SQLiteDatabase database) throws UpdateException {
	    // The write goes through the caller's database, so it joins any transaction already open
	    // there, such as the one in Document.approve.
	    ContractorAdapter adapter = new ContractorAdapter(context);
	    adapter.open(database);
	    adapter.update(this);
	}

	public String getDebtLimitationMaxValueFormatted(){
		return Utils.MoneyFormat(this.DebtLimitationMaxValue);
	}
	
	public String getSaldoFormatted(){
		return Utils.MoneyFormat(this.Saldo);
	}

	public double getSaldo(){
		return this.Saldo;
	}

	public double getSaldo(Date date, Context context, SQLiteDatabase database){
	    ContractorAdapter adapter = new ContractorAdapter(context);
	    adapter.open(database);
	    
	    // The balance as of the given date comes from the adapter query, not from the in-memory
	    // Saldo field.
	    return adapter.getSaldo(Id, date);
	}

	
	// Delivery Points
	public void insertDeliveryPoint(DeliveryPoint deliveryPoint)
	{
		// The list is created lazily, so inserting still works after listDeliveryPoints has been
		// set to null.
		if(listDeliveryPoints==null)
			listDeliveryPoints=new ArrayList<DeliveryPoint>();
		
		listDeliveryPoints.add(deliveryPoint);
	}

	public void updateDeliveryPoint(DeliveryPoint da, int index)
	{
		if(listDeliveryPoints==null)
			return;
		
		// An index at or past the end is ignored silently, but a negative index reaches set and
		// throws IndexOutOfBoundsException.
		if(index>=listDeliveryPoints.size())
			return;
	
		listDeliveryPoints.set(index, da);
	}
	
	public void removeDeliveryPoint(DeliveryPoint da)
	{
		if(listDeliveryPoints==null)
			return;
		
		// Removes the first element equal to the argument. Neither DeliveryPoint nor its bases
		// override equals, so this means the same instance.
		listDeliveryPoints.remove(da);
	}
	// end methods //
}
