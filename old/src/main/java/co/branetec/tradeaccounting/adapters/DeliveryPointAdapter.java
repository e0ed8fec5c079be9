/*
 * Loads, looks up and validates delivery point records on top of the generic TableAdapter, which
 * is given the DeliveryPoint class. Lookups by Id either go to the database or scan a list the
 * caller already holds. getList loads rows, optionally only those of one contractor.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.DeliveryPoint;

import java.util.ArrayList;

public class DeliveryPointAdapter extends TableAdapter {
	
	public DeliveryPointAdapter(Context ctx) {
		super(ctx, DeliveryPoint.class);
	}
	
	/**
	 * Builds a probe item carrying only the Id and passes it to the superclass lookup.
	 */
	public DeliveryPoint getItem(int Id) {
		DeliveryPoint NewItem = new DeliveryPoint();
		NewItem.Id = Id;
		return (DeliveryPoint) super.getItem(NewItem);
	} 

	/**
	 * Linear scan that returns the first element with the given Id, or null for a null list or no
	 * match.
	 */
	public DeliveryPoint getItem(int Id, ArrayList<DeliveryPoint> listOfDeliveryPoint) { 
		if (listOfDeliveryPoint != null) for (DeliveryPoint dpItem: listOfDeliveryPoint) if (dpItem.Id==Id) return dpItem;
		return null;
	}
	
	/**
	 * Static counterpart that returns the index instead. For example, a matching second element
	 * gives 1; a null list or no match gives -1.
	 */
	public static int getItemPosition(int Id, ArrayList<DeliveryPoint> listOfDeliveryPoint) {
		if (listOfDeliveryPoint != null) {
			for (int i=0; i<listOfDeliveryPoint.size();i++){
				DeliveryPoint dpItem = listOfDeliveryPoint.get(i);
				if (dpItem.Id==Id) {return i;}
			}
		}
		return -1;
	}

	/**
	 * A null item is silently ignored. A null or empty Name throws UpdateException; the message
	 * adds Id and ContractorId and, when ContractorId is positive and that contractor is found,
	 * its name, looked up through a temporary ContractorAdapter on this adapter's db.
	 */
	public void update(DeliveryPoint item) throws UpdateException {
		if (item!=null) {
			if (item.Name==null || item.Name.length()<=0) {
				String errString =  context.getString(R.string.msgDeliveryPointIsEmpty)
						+" Id="+Integer.toString(item.Id)
						+" ContractorId="+Integer.toString(item.ContractorId);
				if(item.ContractorId>0){
					ContractorAdapter contractorAdapter = new ContractorAdapter(context);
					contractorAdapter.open(db);
					Contractor contractor = contractorAdapter.getItem(item.ContractorId);
					if (contractor!=null) {errString += " Contractor Name="+ contractor.Name;}
				}
				throw new UpdateException(errString);
			} else {
				super.update(item);
			}
		}
	}
	
    public ArrayList<DeliveryPoint> getList(int ContractorId){
    	
    	ArrayList <DeliveryPoint> MyList = new ArrayList <DeliveryPoint> ();
    	String FilterString = null;
    	DeliveryPoint NewItem;
    	// A ContractorId of zero or less leaves the filter null, so every delivery point is
    	// returned.
    	if (ContractorId>0)	FilterString = " ContractorId="+Integer.toString(ContractorId);
		Cursor NewCursor = db.query(getTableName(), GetColumnNames(),
				FilterString, null, null, null, null);
		
		// moveToFirst is only called after a non-empty count, so the do-while reads each row once.
		if (NewCursor.getCount() > 0) { 
			NewCursor.moveToFirst();		
			do {
				NewItem = new DeliveryPoint();
				read(NewCursor, NewItem);
				MyList.add(NewItem);
			} while (NewCursor.moveToNext()); 
		}
		NewCursor.close();		
		return MyList;
    }
    
}
