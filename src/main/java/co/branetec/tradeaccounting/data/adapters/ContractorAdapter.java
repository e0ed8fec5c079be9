/*
 * Loads, searches, saves and deletes contractors, and works out a contractor's balance from
 * approved documents. Every query goes through the db connection inherited from TableAdapter, and
 * the helper adapters for groups, delivery points and documents are opened on that same
 * connection. Saving a contractor rewrites its delivery points inside one transaction. Search
 * lists end with a placeholder row of Id 0 when nothing matches, so callers must not treat that
 * row as a real contractor.
 */
package co.branetec.tradeaccounting.data.adapters;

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
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;
import java.util.Date;

public class ContractorAdapter extends TableAdapter {


	public ContractorAdapter(Context context) {
		super(context, Contractor.class);
	}

	/**
	 * A null from TableAdapter is passed back as is; otherwise the group and the delivery points
	 * are loaded through adapters opened on this connection.
	 */
	public Contractor getItem(int id)
	{
		Contractor newItem = new Contractor();
		newItem.Id = id;
		newItem = (Contractor) super.getItem(newItem);

		if (newItem != null)
		{
			ContractorGroupAdapter contractorGroupAdapter = new ContractorGroupAdapter(context);
			contractorGroupAdapter.open(db);
			newItem.setContractorGroup(contractorGroupAdapter.getItem(newItem.ContractorGroupId));

			DeliveryPointAdapter deliveryPointAdapter = new DeliveryPointAdapter(context);
			deliveryPointAdapter.open(db);
			newItem.listDeliveryPoints = deliveryPointAdapter.getList(newItem.Id);
		}

		return newItem;
	}

	public Contractor getItem(int id, ArrayList<Contractor> itemsList) {
		if (itemsList == null) return null;
		for (Contractor item : itemsList) {
			if (item.Id == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Matches with LIKE on the name as given, so % and _ in it act as wildcards; returns the first
	 * row, or null when nothing matches.
	 */
	public Contractor getItemByName(String name)
	{
		Cursor rawData = db.query(getTableName(), GetColumnNames(), "Name like ?", new String[]{name}, null, null, null);
		if (rawData.getCount() > 0)
		{
			rawData.moveToFirst();
			Contractor newItem = new Contractor();
			read(rawData, newItem, true);
			rawData.close();
			return newItem;
		}
		rawData.close();
		return null;
	}

	public void update(Contractor item) throws UpdateException

	{
		if (item == null) return;
		// Starts a transaction only if none is open, so a caller's outer transaction keeps control
		// of commit and rollback.
		boolean isInTransaction = db.inTransaction();
		if (!isInTransaction) db.beginTransaction();
		try {
			// Validation runs after the transaction starts; a thrown UpdateException skips
			// setTransactionSuccessful, so the finally block's endTransaction rolls back.
			if (item.Name == null || !(item.Name.length() > 0)) {
				throw new UpdateException(context, R.string.msgContractorNameIsEmpty);
			}
			if (item.ContractorGroupId <= 0) {
				throw new UpdateException(context, R.string.msgContractorGroupNotSet);
			}
			super.update(item);

			DeliveryPointAdapter deliveryPointAdapter = new DeliveryPointAdapter(context);
			deliveryPointAdapter.open(db);

			// Replace the contractor's delivery points with the current list.
			db.delete("DeliveryPoint", "ContractorId=" + Integer.toString(item.Id), null);
			// Each point gets this contractor's Id as it stands after super.update before it is
			// saved. A null or empty list leaves the contractor with no delivery points.
			if (item.listDeliveryPoints != null && item.listDeliveryPoints.size() > 0) {
				for (DeliveryPoint deliveryPoint : item.listDeliveryPoints) {
					deliveryPoint.ContractorId = item.Id;
					deliveryPointAdapter.update(deliveryPoint);
				}
			}
			if (!isInTransaction) db.setTransactionSuccessful();
		} catch (UpdateException exc) {
			throw exc;
		} finally {
			if (!isInTransaction) {
				db.endTransaction();
			}
		}
	}


	/**
	 * where must not be null; an empty string adds no clause, and any other value is prefixed with
	 * "where ". Rows come sorted by name with the LOCALIZED collation and are then filtered in
	 * memory by case-insensitive substring, so a null or empty query keeps every row.
	 */
	public ArrayList<Contractor> getList(String searchQuery, String where, boolean isLoadContractorGroups) {
		if (searchQuery == null) searchQuery = "";
		final ArrayList<Contractor> itemsList = new ArrayList<>();

		String sqlText = where;
		if (!where.equalsIgnoreCase("")) {sqlText = "where " + where;}
		Cursor rawData = db.rawQuery("select Contractor.* from Contractor " +
				"inner join ContractorGroup on Contractor.ContractorGroupId=ContractorGroup.Id " +
				sqlText +
				" order by Contractor.Name COLLATE LOCALIZED ASC", null);
		if (rawData.getCount() > 0)
		{
			ContractorGroupAdapter contractorGroupAdapter = new ContractorGroupAdapter(context);

			ArrayList<ContractorGroup> contractorGroupList = new ArrayList<>();
			// Groups are fetched once and matched in memory for each row, rather than one query
			// per contractor.
			if (isLoadContractorGroups) {
				contractorGroupAdapter.open(db);
				contractorGroupList = contractorGroupAdapter.getList(null);
			}
			rawData.moveToFirst();

			int matchCount = 0;

			do {
				Contractor newItem = new Contractor();
				read(rawData, newItem, false);
				int indexOfStart = newItem.Name.toLowerCase().indexOf(searchQuery.toLowerCase());
				if ((searchQuery == "") || (indexOfStart >= 0)) {
					newItem.Name = FilterHTMLSelection(newItem.Name, searchQuery);
					if (isLoadContractorGroups) {
						newItem.setContractorGroup(contractorGroupAdapter.getItem(newItem.ContractorGroupId, contractorGroupList));
					}
					itemsList.add(newItem);
					matchCount++;
				}

			} while (rawData.moveToNext());
			// A placeholder with Id 0 and the not-found text is added when rows come back but none
			// match the query, and also when no rows come back at all.
			if (matchCount <= 0) addNullItem(itemsList);
		} else {
			addNullItem(itemsList);
		}
		rawData.close();

		return itemsList;
	}


	/**
	 * Builds the where text for getList: group 5 with state 2 gives " (ContractorGroupId =
	 * 5)and((State & 2)=2)", so a contractor matches only if every bit of state is set. A value of
	 * 0 for either argument adds no condition on it.
	 */
	public ArrayList<Contractor> getList(String searchQuery, int contractorGroupId, boolean loadContractorGroups, int state) {
		String sqlWhere = "";
		if ((state > 0) | (contractorGroupId > 0)) {
			String sqlContractorGroupId = "";
			if (contractorGroupId > 0) {
				sqlContractorGroupId = " (ContractorGroupId = " + Integer.toString(contractorGroupId) + ")";
			}
			String sqlState = "";
			if (state != 0) {
				sqlState = "((State & " + Integer.toString(state) + ")=" + Integer.toString(state) + ")";
			}
			sqlWhere = sqlContractorGroupId + ((sqlContractorGroupId != "" && sqlState != "") ? "and" : "") + sqlState;
		}

		return this.getList(searchQuery, sqlWhere, loadContractorGroups);
	}


	private void addNullItem(ArrayList<Contractor> itemsList) {
		Contractor newItem = new Contractor();
		newItem.Id = 0;
		newItem.Name = context.getString(R.string.txtNoItemsFound);
		itemsList.add(newItem);

	}


	/**
	 * Approved purchase invoices and pay-in slips add to the balance, and approved sales invoices
	 * and pay-out orders subtract from it. Only documents approved strictly before the time-less
	 * date from dateForward(calculateDate, 1) count, and Approved is tested as a bit of Status.
	 */
	public double getSaldo(int contractorId, Date calculateDate) {

		String strSQLDate = " where (ContractorId=" + contractorId + ")and" +
				"(Datetime(DateOfApprove) < Datetime('" + DateUtils.getDateToStringNullTime(DateUtils.dateForward(calculateDate, 1)) + "'))";

		double debit = 0;
		double credit = 0;

		String strSQLDebit = "and((DocumentType=" + Integer.toString(TAConstants.DocumentType.PurchaseInvoice) + ")or" +
				"(DocumentType=" + Integer.toString(TAConstants.DocumentType.PayInSlip) + "))and(Status & " + Integer.toString(TAConstants.Status.Approved) + ")";

		Cursor rawDataDebit = db.rawQuery("select sum(Amount) as sum_amount from Document " + strSQLDate + strSQLDebit, null);
		// An aggregate query returns one row even when no documents match.
		if (rawDataDebit.getCount() > 0) {
			rawDataDebit.moveToFirst();
			debit = rawDataDebit.getDouble(0);
		}
		rawDataDebit.close();

		String strSQLCredit = "and((DocumentType=" + Integer.toString(TAConstants.DocumentType.SalesInvoice) + ")or" +
				"(DocumentType=" + Integer.toString(TAConstants.DocumentType.PayOutOrder) + "))and(Status & " + Integer.toString(TAConstants.Status.Approved) + ")";

		Cursor rawDataCredit = db.rawQuery("select sum(Amount) as sum_amount from Document " + strSQLDate + strSQLCredit, null);
		if (rawDataCredit.getCount() > 0) {
			rawDataCredit.moveToFirst();
			credit = rawDataCredit.getDouble(0);
		}
		rawDataCredit.close();

		return (debit - credit);
	}


    /**
     * Refuses, naming the contractor in the message, when any document references it; otherwise
     * deletes it by Id.
     */
    public void deleteItem(Contractor contractor) throws DeleteItemException {
        DocumentAdapter documentAdapter = new DocumentAdapter(context);
        documentAdapter.open(db);
        ArrayList<Document> docArrayList = documentAdapter.getList(null, "ContractorId = " + contractor.Id, false);
        if (docArrayList != null && docArrayList.size() > 0) {
            throw new DeleteItemException(context, R.string.msgDocumentForContractorExist, contractor.Name);
        }
        super.deleteItem(contractor.Id);
    }
}
