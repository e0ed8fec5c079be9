/*
 * Maintains contractor groups: lookup by Id or within a list the caller passes in, saving with a
 * name check, filtered listing, and deletion guarded by a count of the group's contractors.
 * getContractorCount queries the Contractor table directly and backs that deletion rule.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.ContractorGroup;

import java.util.ArrayList;

public class ContractorGroupAdapter extends TableAdapter {
	
	public ContractorGroupAdapter(Context ctx) {
		super(ctx, ContractorGroup.class);
	}
	
	public ContractorGroup getItem(int Id) {
		ContractorGroup NewItem = new ContractorGroup();
		NewItem.Id = Id;
		NewItem = (ContractorGroup) super.getItem(NewItem);
		
		return NewItem;
	}
	
	public ContractorGroup getItem(int Id, ArrayList<ContractorGroup> listOfContractorGroup) {
		if (listOfContractorGroup != null) {
			for (ContractorGroup gcItem: listOfContractorGroup) {
				if (gcItem.Id == Id) {
					return gcItem;
				}
			}
		}
		return null;
	}
	
	public void update(ContractorGroup item) throws UpdateException {
		if (item!=null) {
			if ((item.Name == null)||(item.Name.length()<=0)) {
				throw new UpdateException(context, R.string.msgContractorGroupNameIsEmpty);
			} else {
				super.update(item);
			}
		}
	}
	
	@Override
	public void deleteItem(int Id) throws DeleteItemException {
		if (this.getContractorCount(Id)>0) {
			throw new DeleteItemException(context, R.string.msgContractorGroupContainContractors);
		} else {
			super.deleteItem(Id);
		}
	}
	
	public int getItemPosition(int Id, ArrayList<ContractorGroup> listOfContractorGroup) {
		if (listOfContractorGroup != null) {
			for (int i=0; i<listOfContractorGroup.size(); i++) {
				ContractorGroup cgItem = listOfContractorGroup.get(i);
				if (cgItem.Id == Id) {
					return i;
				}
			}
		}
		// Returns 0 both for a null list or missing Id and for a match at index 0.
		return 0;
	}
	
	public ArrayList<ContractorGroup> getList(String Filter) {
		ArrayList<ContractorGroup> MyList = new ArrayList<ContractorGroup>();
		ContractorGroup NewItem;
		Cursor NewCursor;
		
		if ((Filter==null)||(Filter==""))
			NewCursor = db.query(this.getTableName(), this.GetColumnNames(), null, null, null, null, null);
		else
			NewCursor = db.query(this.getTableName(), this.GetColumnNames(), "(ContractorGroupName like ?)", new String[] {"%"+Filter+"%"}, null, null, null);
		
		if (NewCursor.getCount() > 0) {
			NewCursor.moveToFirst();
			do {
				NewItem = new ContractorGroup();
				read(NewCursor, NewItem);
				NewItem.Name = FilterHTMLSelection(NewItem.Name, Filter);
				MyList.add(NewItem);
			} while (NewCursor.moveToNext());
		} else {
			// An empty result gets a placeholder with Id 0 and the no-items text, so the list is
			// never empty.
			NewItem = new ContractorGroup();
			NewItem.Id = 0;
			NewItem.Name = context.getString(R.string.txtNoItemsFound);
			MyList.add(NewItem);
		}
		NewCursor.close();
		
		return MyList;
	}
	
	public int getContractorCount(int ContractorGroupId) {
		String sqlString = "select count(Id) as count_id from "+"Contractor";
		// An Id of 0 or less counts every contractor. count() always returns one row, so the
		// cursor check only guards the read.
		if  (ContractorGroupId>0) sqlString = sqlString+" where ContractorGroupId="+Integer.toString(ContractorGroupId);
		
		int myCount = 0;
		Cursor cursor = db.rawQuery(sqlString, null);
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			myCount = cursor.getInt(0);
		}
		cursor.close();
		
		return myCount;
	}
	
}
