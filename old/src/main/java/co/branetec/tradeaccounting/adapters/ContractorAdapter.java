/*
 * Loads, saves, lists and deletes contractors, and brings in each contractor's group and delivery
 * points through sibling adapters opened on the same database handle. Saving writes the contractor
 * and then replaces its delivery points inside one transaction, or inside the caller's transaction
 * if one is already open. Listing joins to the group table, filters names in memory and pads an
 * empty result with a placeholder row. A balance query sums document amounts up to a date, and
 * deletion is refused while documents still refer to the contractor.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.ContractorGroup;
import co.branetec.tradeaccounting.entities.DeliveryPoint;
import co.branetec.tradeaccounting.entities.Document;

import java.util.ArrayList;
import java.util.Date;

public class ContractorAdapter extends TableAdapter {
	public ContractorAdapter(Context ctx) {
		super(ctx, Contractor.class);
	}
	
	public Contractor getItem(int Id) {
		Contractor item = new Contractor();
		item.Id = Id;
		Contractor NewItem = (Contractor) super.getItem(item);
		// super.getItem can yield null, so the group and delivery points are loaded only for a
		// found row. The sibling adapters reuse this adapter's db, so they read on the same
		// connection.
		if (NewItem!=null) {
			ContractorGroupAdapter cgAdapter = new ContractorGroupAdapter(context);
			cgAdapter.open(db);
			NewItem.setContractorGroup(cgAdapter.getItem(NewItem.ContractorGroupId));
			
			DeliveryPointAdapter deliveryPointAdapter = new DeliveryPointAdapter(context);
			deliveryPointAdapter.open(db);
			NewItem.listDeliveryPoints = deliveryPointAdapter.getList(NewItem.Id);
		}
		
		return NewItem;
	}
	
	public Contractor getItem(int Id, ArrayList<Contractor> listOfContractor) {
		if (listOfContractor != null) {
			for (Contractor cItem: listOfContractor) {
				if (cItem.Id == Id) {
					return cItem;
				}
			}
		}
		return null;
	}
	
	public void update(Contractor item) throws UpdateException {
		if (item!=null) {
			// Only a transaction started here is committed and ended here. When the caller already
			// holds one, commit or rollback is left to that caller.
			boolean inExternalTransaction = db.inTransaction();
			if (!inExternalTransaction)
				db.beginTransaction();
			try {
				if ((item.Name == null)||(item.Name.length()<=0)) {
					throw new UpdateException(context, R.string.msgContractorNameIsEmpty);
				}
				if (item.ContractorGroupId<=0) {
					throw new UpdateException(context, R.string.msgContractorGroupNotSet);
				}
				
				super.update(item);
				
				DeliveryPointAdapter dpAdapter = new DeliveryPointAdapter(context);
				dpAdapter.open(db);
				
				// Existing points are deleted and the list is written again, so the stored set
				// ends up matching item.listDeliveryPoints. An empty or null list leaves the
				// contractor with no points.
				db.delete("DeliveryPoint", "ContractorId="+Integer.toString(item.Id), null);
				
				if ((item.listDeliveryPoints != null)&&(item.listDeliveryPoints.size()>0)) {
					for (DeliveryPoint deliveryPoint: item.listDeliveryPoints) {
						deliveryPoint.ContractorId = item.Id;
						dpAdapter.update(deliveryPoint);
					}
				}
				
				if (!inExternalTransaction)
					db.setTransactionSuccessful();
			} 
			catch (UpdateException uEx) {
				// The exception skips setTransactionSuccessful, so when the transaction was
				// started here, endTransaction in finally rolls back the contractor row and the
				// point changes.
				throw uEx;
			} finally {
				if (!inExternalTransaction)
					db.endTransaction();
			}
		}
	}
	
	public ArrayList<Contractor> getList(String filter, String whereString, boolean ExtendedInfo) {
		if (filter==null) filter="";
		ArrayList<Contractor> MyList = new ArrayList<Contractor>();
		Contractor NewItem;
		
		String s = whereString;
		// whereString must not be null, because equalsIgnoreCase is called on it. An empty string
		// adds no where clause.
		if (!s.equalsIgnoreCase("")) s="where "+s;
		
		Cursor NewCursor = db.rawQuery("select Contractor.* from Contractor inner join ContractorGroup "
									   + "on Contractor.ContractorGroupId=ContractorGroup.Id "+s+" order by Contractor.Name COLLATE LOCALIZED ASC", 
									   null);
		if (NewCursor.getCount() > 0) {
			ContractorGroupAdapter cgAdapter = new ContractorGroupAdapter(context);
			ArrayList<ContractorGroup> cgList = new ArrayList<ContractorGroup>();
			
			// With ExtendedInfo, all groups are loaded once and each contractor's group is then
			// looked up in that list instead of being queried per row.
			if (ExtendedInfo) {
				cgAdapter.open(db);
				cgList = cgAdapter.getList(null);
			}
			
			int rowCounter = 0;
			NewCursor.moveToFirst();
			do {
				NewItem = new Contractor();
				read(NewCursor, NewItem);
				
				// The name filter is a case-insensitive substring test done in Java after the
				// query. Only matching rows are kept, and their names go through
				// FilterHTMLSelection.
				int firstIndex = NewItem.Name.toLowerCase().indexOf(filter.toLowerCase());
				
				if ((filter == "")||(firstIndex>=0)) {
					NewItem.Name = this.FilterHTMLSelection(NewItem.Name, filter);
					
					if (ExtendedInfo) NewItem.setContractorGroup(cgAdapter.getItem(NewItem.ContractorGroupId, cgList));
					
					MyList.add(NewItem);
					rowCounter++;
				}
			} while (NewCursor.moveToNext());
			
			// When no row passes the filter, a placeholder with Id 0 and the no-items text is
			// added, so the returned list is never empty.
			if (rowCounter<=0) addNullItem(MyList);
			
		} else {
			addNullItem(MyList);
		}
		NewCursor.close();
		
		return MyList;
	}
	
	public ArrayList<Contractor> getList(String filter, int CustomerGroupId, boolean ExtendedInfo, int status) {
		String whereString = "";
		boolean filterIsNotEmpty = ((status > 0) | (CustomerGroupId > 0));
		if (filterIsNotEmpty) {
			String strWhereCustomerGroup = "";
			if (CustomerGroupId > 0) strWhereCustomerGroup = " (ContractorGroupId = "+Integer.toString(CustomerGroupId)+")";

			String strWhereStatus = "";
			// Every bit of status must be set in State. For example, with CustomerGroupId 3 and
			// status 5 the clause becomes " (ContractorGroupId = 3)and((State & 5)=5)", which
			// keeps rows whose State has bits 1 and 4 set.
			if (status != 0) strWhereStatus = "((State & "+Integer.toString(status)+")="+Integer.toString(status)+")";
			
			if ((strWhereCustomerGroup!="")&&(strWhereStatus!="")) strWhereStatus = "and"+strWhereStatus;
			
			whereString = strWhereCustomerGroup + strWhereStatus;
		}
		
		return getList(filter, whereString, ExtendedInfo);
	}
		
	private void addNullItem(ArrayList<Contractor> InputList) {
		Contractor NewItem = new Contractor();
		NewItem.Id = 0;
		NewItem.Name = context.getString(R.string.txtNoItemsFound);
		InputList.add(NewItem);
	}
	
	// Sum of incoming minus sum of outgoing approved documents up to and including the given date
	public double getSaldo(int ContractorId, Date date) {
		double sumIncoming = 0.0;
		double sumExpences = 0.0;
		
		// The end date is moved one day forward and compared with strict less-than, so documents
		// approved at any time on the given date still count.
		Date myEndDate = DateUtils.dateForward(date, 1);
		
		String whereString = " where (ContractorId="+ContractorId+")"+
							 "and(Datetime(DateOfApprove) < Datetime('" + DateUtils.getDateToStringNullTime(myEndDate) + "'))";
		
		String whereForIncoming = "and((DocumentType="+Integer.toString(2)+")or(DocumentType="+Integer.toString(8)+"))" +
								  "and(Status & "+Integer.toString(1)+")";
		String whereForExpences = "and((DocumentType="+Integer.toString(1)+")or(DocumentType="+Integer.toString(16)+"))" +
									"and(Status & "+Integer.toString(1)+")";
		
		
		String selectString = "select sum(Amount) as sum_amount from Document ";
		Cursor incomingCursor = db.rawQuery(selectString+whereString+whereForIncoming, null);
		if (incomingCursor.getCount()>0) {
			incomingCursor.moveToFirst();
			sumIncoming = incomingCursor.getDouble(0);
		}
		incomingCursor.close();
		Cursor expencesCursor = db.rawQuery(selectString+whereString+whereForExpences, null);
		if (expencesCursor.getCount()>0) {
			expencesCursor.moveToFirst();
			sumExpences = expencesCursor.getDouble(0);
		}
		expencesCursor.close();
		
		return sumIncoming - sumExpences;
	}

	/**
	 * Deletion is refused, with the contractor's name in the message, while any document has this
	 * ContractorId. Otherwise the row is removed by Id.
	 */
	public void deleteItem(Contractor item) throws DeleteItemException {
		DocumentAdapter documentAdapter = new DocumentAdapter(context);
		documentAdapter.open(db);
		ArrayList<Document> dList = documentAdapter.getList(null, "ContractorId = "+item.Id, false);
		if ((dList!=null) && (dList.size()>0)) {
			throw new DeleteItemException(context, R.string.msgDocumentForContractorExist, item.Name);
		}
		super.deleteItem(item.Id);
	}

}
