/*
 * Reads and writes contractor groups through TableAdapter, with lookups by id and by name, a
 * substring search list, and a contractor count that blocks deleting a group still in use.
 * getContactsGroup finds the group named by the localized Contacts text and creates it the first
 * time, so later calls return the stored one. Search lists hold a single placeholder of Id 0 when
 * the table query finds nothing.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.ContractorGroup;

import java.util.ArrayList;

public class ContractorGroupAdapter extends TableAdapter
{
	public ContractorGroupAdapter(Context context) {
		super(context, ContractorGroup.class);
	}


	public ContractorGroup getItem(int id)
	{
		ContractorGroup newItem = new ContractorGroup();
		newItem.Id = id;
		return (ContractorGroup) super.getItem(newItem);
	}


	public ContractorGroup getItem(int id, ArrayList<ContractorGroup> itemsList) {
		if (itemsList == null) return null;
		for (ContractorGroup item : itemsList) {
			if (item.Id == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Matches with LIKE on the name as given and returns the first row, or null when nothing
	 * matches.
	 */
	public ContractorGroup getItemByName(String name)
	{
		Cursor rawData = db.query(getTableName(), GetColumnNames(), "Name like ?", new String[]{name}, null, null, null);
		if (rawData.getCount() > 0)
		{
			rawData.moveToFirst();
			ContractorGroup newItem = new ContractorGroup();
			read(rawData, newItem, true);
			rawData.close();
			return newItem;
		}
		else
		{
			rawData.close();
			return null;
		}
	}

	/**
	 * The lookup uses the current locale's text, so a group saved under the name from another
	 * language is not found and a new one is created.
	 */
	public ContractorGroup getContactsGroup() throws UpdateException {
		String contactsName = context.getString(R.string.txtContacts);
		ContractorGroup contactsGroup = getItemByName(contactsName);
		if (contactsGroup == null) {
			contactsGroup = new ContractorGroup();
			contactsGroup.Name = contactsName;
			this.update(contactsGroup);
		}
		return contactsGroup;
	}


	public void update(ContractorGroup item) throws UpdateException
	{
		if (item == null) return;
		if (item.Name == null || !(item.Name.length() > 0))
		{
			throw new UpdateException(context, R.string.msgContractorGroupNameIsEmpty);
		}
		super.update(item);

	}

	/**
	 * Refuses when any contractor belongs to the group. An id of 0 or below counts every
	 * contractor, so such a delete is refused whenever any contractor exists.
	 */
	@Override
	public void deleteItem(int id) throws DeleteItemException

	{
		if (getContractorCount(id) > 0)
		{
			throw new DeleteItemException(context, R.string.msgContractorGroupContainContractors);
		}
		else
		{
			super.deleteItem(id);
		}
	}


	/**
	 * Returns 0 for a missing id or a null list, the same as the first position.
	 */
	public int getItemPosition(int id, ArrayList<ContractorGroup> ItemsList)
	{
		if (ItemsList == null) return 0;
		for (int i = 0; i < ItemsList.size(); i++)
		{
			if (ItemsList.get(i).Id == id)
			{
				return i;
			}
		}
		return 0;
	}

	public ArrayList<ContractorGroup> getList(String searchQuery)
	{
		final ArrayList<ContractorGroup> itemsList = new ArrayList<>();
		Cursor rawData;

		// A non-empty query becomes a contains match, e.g. "ret" is bound as "%ret%"; in both
		// branches every row's name then goes through FilterHTMLSelection with the query.
		if ((searchQuery != null) && (!searchQuery.equals("")))
		{
			rawData = db.query(getTableName(), GetColumnNames(), "(Name like ?)", new String[]{"%" + searchQuery + "%"}, null, null, null);
		}
		else
		{
			rawData = db.query(getTableName(), GetColumnNames(), null, null, null, null, null);
		}

		if (rawData.getCount() > 0)
		{
			rawData.moveToFirst();

			do
			{
				ContractorGroup newItem = new ContractorGroup();
				read(rawData, newItem, false);
				newItem.Name = FilterHTMLSelection(newItem.Name, searchQuery);
				itemsList.add(newItem);

			} while (rawData.moveToNext());

		}
		else
		{
			ContractorGroup newItem = new ContractorGroup();
			newItem.Id = 0;
			newItem.Name = context.getString(R.string.txtNoItemsFound);
			itemsList.add(newItem);

		}

		rawData.close();

		return itemsList;
	}

	/**
	 * Counts the contractors in one group, or all contractors when the id is 0 or below; a count
	 * query always returns one row.
	 */
	public int getContractorCount(int contractorGroupId)
	{
		Cursor rawData;
		int count = 0;
		if (contractorGroupId > 0)
		{
			rawData = db.rawQuery("select count(Id) as count_id from Contractor where ContractorGroupId="
					+ Integer.toString(contractorGroupId), null);
		}
		else
		{
			rawData = db.rawQuery("select count(Id) as count_id from Contractor", null);
		}
		if (rawData.getCount() > 0)
		{
			rawData.moveToFirst();

			count = rawData.getInt(0);
		}
		rawData.close();
		return count;
	}

}
