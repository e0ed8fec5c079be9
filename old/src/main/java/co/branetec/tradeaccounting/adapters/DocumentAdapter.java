/*
 * Reads and writes Document rows for every trade document kind through the shared TableAdapter
 * machinery, and adds six amount, tax and delivery-point columns. List queries build an SQL where
 * clause from a contractor, a type bitmask, a status bitmask and an approval-date range. getList
 * joins Contractor, creates the subclass that matches each row's DocumentType, applies an optional
 * text filter and can append a placeholder item when nothing is kept. Saving requires a contractor
 * and records the number of each newly inserted document in TAPreferences. Deletion refuses
 * documents whose status has bit 1 set.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.PayOutOrder;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;
import java.util.Date;

public class DocumentAdapter extends TableAdapter {

    public DocumentAdapter(Context ctx) {
        this(ctx, Document.class);
    }

    /**
     * Lets subclasses pass their own BaseClass, but the table name is always set to Document, so
     * every document kind shares one table.
     */
    protected DocumentAdapter(Context ctx, Class<?> BaseClass) {
        super(ctx, BaseClass);
        _TableName = Document.class.getSimpleName();
        _TableColumns.add(new TableColumn("SaleAmount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("PurchaseAmount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("Discount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("TaxRate", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("TaxAmount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("DeliveryPointId", ColumnTypeEnum.ColumnInteger));
    }

    /**
     * Returns null when the base lookup finds no row; otherwise the contractor is loaded on the
     * same db connection before the document is returned.
     */
    protected Document getItem(Document item) {
        Document NewItem = (Document) super.getItem(item);

        if (NewItem != null) {
            NewItem.loadContractor(context, db);
        }
        return NewItem;
    }

    /**
     * Returns 0 when no row has this Id; 0 is not one of the type codes that getList maps to a
     * subclass.
     */
    public int getDocumentType(int Id) {

        int documentType = 0;

        Cursor cursor = db.rawQuery("select DocumentType from Document" +
                " where Id="+ Integer.toString(Id), null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            documentType = cursor.getInt(0);
        }
        cursor.close();
        return documentType;
    }

    /**
     * Keeps only approved documents whose TopDocumentId is documentId, with no date limit and no
     * placeholder row.
     */
    public ArrayList<Document> getPaymentDocumentList(int documentId) {

        // status bit 1 marks an approved document
        String whereString = "(TopDocumentId=" + Integer.toString(documentId) + ")"
                + "and((Status & " + Integer.toString(1) + ")="
                + Integer.toString(1) + ")";

        return getList(null, whereString, false);
    }

    public ArrayList<Document> getPaymentDocumentList(int documentId, Date startDate, Date endDate,
                                                      boolean onlyApproved, boolean withNoItemsFound) {

        // The end bound is moved forward by dateForward and compared with <, so rows approved on
        // endDate itself stay inside the range.
        Date myEndDate = DateUtils.dateForward(endDate, 1);

        String whereString = "(TopDocumentId=" + Integer.toString(documentId) + ")"

                + "and(Datetime(DateOfApprove) >= Datetime('" + DateUtils.getDateToStringNullTime(startDate)
                + "')) and (Datetime(DateOfApprove) < Datetime('" + DateUtils.getDateToStringNullTime(myEndDate) + "'))";

        // Without onlyApproved, child documents of any status in the date range are returned.
        if (onlyApproved) {
            whereString = whereString + "and((Status & " + Integer.toString(1) +
                    ")=" + Integer.toString(1) + ")";
        }

        return getList(null, whereString, withNoItemsFound);

    }


    /**
     * DocumentType is tested as a bitmask with a nonzero result, so passing 3 (1|2) keeps both
     * sales and purchase invoices. Status must have all the given bits set: Status 1 keeps only
     * approved rows. A value of 0 for either one, and a ContractorId of 0 or less, turns that
     * condition off.
     */
    public ArrayList<Document> getList(String Filter, int ContractorId, int DocumentType,
                                       Date startDate, Date endDate, int Status, boolean withNoItemsFound) {

        Date myEndDate = DateUtils.dateForward(endDate, 1);

        String whereString = "Datetime(DateOfApprove) >= Datetime('" + DateUtils.getDateToStringNullTime(startDate)
                + "') and Datetime(DateOfApprove) < Datetime('" + DateUtils.getDateToStringNullTime(myEndDate) + "')";

        if (ContractorId > 0) {
            whereString = whereString + "and(ContractorId = " + Integer.toString(ContractorId) + ")";
        }

        if (DocumentType != 0) {
            whereString = whereString + "and((DocumentType & " + Integer.toString(DocumentType) + "))";
        }

        if (Status != 0) {
            whereString = whereString + "and((Status & " + Integer.toString(Status) + ")=" + Integer.toString(Status) + ")";
        }

        return getList(Filter, whereString, withNoItemsFound);
    }


    /**
     * Runs one joined query, builds a typed document per row, and keeps rows that match filter
     * against the contractor name, the document number or the supporting document, ignoring case.
     * A null filter keeps every row.
     */
    public ArrayList<Document> getList(String filter, String whereString, boolean withNoItemsFound) {

        if (filter == null) {
            filter = "";
        }

        ArrayList<Document> documentList = new ArrayList<Document>();

        // An empty where string produces no WHERE clause, so every document is selected.
        whereString = (whereString == "") ? whereString : " where " + whereString;

        // The inner join drops documents whose ContractorId has no Contractor row. Rows are
        // ordered by approval day, then by Id, so documents on the same day stay in insertion
        // order.
        String sqlString = "select Document.*, Contractor.Name as ContractorName from Document" +
                " inner join Contractor on Document.ContractorId=Contractor.Id "
                + whereString + " order by Date(DateOfApprove), Document.Id";

        Cursor documentCursor = db.rawQuery(sqlString, null);

        if (documentCursor.getCount() > 0) {

            int rowCounter = 0;
            documentCursor.moveToFirst();

            do {
                Document document;

                // Type codes 1, 2, 4, 8 and 16 map to sales invoice, purchase invoice, customer
                // order, pay-in slip and pay-out order. Any other code is read as a
                // PurchaseInvoice.
                switch (documentCursor.getInt(documentCursor.
                        getColumnIndex("DocumentType"))) {
                    case 1:
                        document = new SalesInvoice();
                        break;

                    case 2:
                        document = new PurchaseInvoice();
                        break;

                    case 4:
                        document = new CustomerOrder();
                        break;

                    case 8:
                        document = new PayInSlip();
                        break;

                    case 16:
                        document = new PayOutOrder();
                        break;

                    default:
                        document = new PurchaseInvoice();
                }

                read(documentCursor, document);

                try {

                    // The contractor is built from the Id and the joined ContractorName column, so
                    // no second query per row is needed.
                    Contractor contractor = new Contractor();
                    contractor.Id = document.ContractorId;
                    contractor.Name = documentCursor.getString(documentCursor.
                            getColumnIndex("ContractorName"));

                    document.setContractorItem(contractor);

                    int firstIndex = 0;

                    // The fields are tried in order: contractor name, then document number, then
                    // supporting document. The first non-negative index counts as a match.
                    if (filter != "") {
                        firstIndex = contractor.Name.toLowerCase()
                                .indexOf(filter.toLowerCase());

                        if (firstIndex < 0) {
                            firstIndex = document.DocumentNumber.toLowerCase()
                                    .indexOf(filter.toLowerCase());
                        }

                        if (firstIndex < 0) {
                            firstIndex = document.SupportingDocument.toLowerCase()
                                    .indexOf(filter.toLowerCase());
                        }
                    }

                    // выборка по условию
                    if (filter == "" || firstIndex >= 0) {

                        // Once any field matches, all three fields are passed through
                        // FilterHTMLSelection, not only the one that matched.
                        if (firstIndex >= 0) {
                            contractor.Name = FilterHTMLSelection(contractor.Name, filter);
                            document.DocumentNumber = FilterHTMLSelection(document.DocumentNumber, filter);
                            document.SupportingDocument = FilterHTMLSelection(document.SupportingDocument, filter);
                        }

                        rowCounter++;
                        documentList.add(document);
                    }

                } catch (Exception ex) {
                    rowCounter++;
                    documentList.add(document);
                }

            } while (documentCursor.moveToNext());

            // если не найден ни один элемент
            if (withNoItemsFound && (rowCounter <= 0)) {
                addNullItem(documentList);
            }

        } else {
            // если не выбран ни один элемент
            if (withNoItemsFound) {
                addNullItem(documentList);
            }
        }

        documentCursor.close();

        return documentList;
    }


    /**
     * Returns the same kind of list as getList, but reads the Document table alone through
     * db.query. It loads all contractors once and matches each document to one by ContractorId
     * from that list.
     */
    public ArrayList<Document> getListOld(String Filter, String whereString, boolean withNoItemsFound) {

        if (Filter == null) {
            Filter = "";
        }

        ArrayList<Document> MyList = new ArrayList<Document>();

        Cursor NewCursor = db.query(getTableName(),
                GetColumnNames(),
                whereString,
                null, null, null, "Date(DateOfApprove), Id");

        if (NewCursor.getCount() > 0) {

            ContractorAdapter cAdapter = new ContractorAdapter(context);
            ArrayList<Contractor> cList;
            cAdapter.open(db);
            cList = cAdapter.getList(null, 0, false, 0);

            int rowCounter = 0;
            NewCursor.moveToFirst();
            do {
                Document NewItem;

                switch (NewCursor.getInt(NewCursor.
                        getColumnIndex("DocumentType"))) {
                    case 1:
                        NewItem = new SalesInvoice();
                        break;

                    case 2:
                        NewItem = new PurchaseInvoice();
                        break;

                    case 4:
                        NewItem = new CustomerOrder();
                        break;

                    case 8:
                        NewItem = new PayInSlip();
                        break;

                    case 16:
                        NewItem = new PayOutOrder();
                        break;

                    default:
                        NewItem = new PurchaseInvoice();
                }

                read(NewCursor, NewItem);

                try {

                    // cAdapter.getItem looks the contractor up in the preloaded cList instead of
                    // querying once per row.
                    NewItem.setContractorItem(cAdapter.getItem(NewItem.ContractorId, cList));

                    Contractor contractor = NewItem.getContractorItem();

                    int FirstIndex = 0;
                    if (Filter != "") {
                        FirstIndex = contractor.Name.toLowerCase()
                                .indexOf(Filter.toLowerCase());

                        if (FirstIndex < 0) {
                            FirstIndex = NewItem.DocumentNumber.toLowerCase()
                                    .indexOf(Filter.toLowerCase());
                        }

                        if (FirstIndex < 0) {
                            FirstIndex = NewItem.SupportingDocument.toLowerCase()
                                    .indexOf(Filter.toLowerCase());
                        }
                    }

                    // выборка по условию
                    if (Filter == "" || FirstIndex >= 0) {

                        if (FirstIndex >= 0) {
                            contractor.Name = FilterHTMLSelection(contractor.Name, Filter);
                            NewItem.DocumentNumber = FilterHTMLSelection(NewItem.DocumentNumber, Filter);
                            NewItem.SupportingDocument = FilterHTMLSelection(NewItem.SupportingDocument, Filter);
                        }

                        rowCounter++;
                        MyList.add(NewItem);
                    }

                } catch (Exception ex) {
                    rowCounter++;
                    MyList.add(NewItem);
                }

            } while (NewCursor.moveToNext());

            // если не найден ни один элемент
            if (withNoItemsFound && (rowCounter <= 0)) {
                addNullItem(MyList);
            }

        } else {
            // если не выбран ни один элемент
            if (withNoItemsFound) {
                addNullItem(MyList);
            }

        }

        NewCursor.close();

        return MyList;
    }


    // добавляет элемент с сообщением что не найдено элементов
    private void addNullItem(ArrayList<Document> InputList) {
        PurchaseInvoice NewItem = new PurchaseInvoice();

        NewItem.Id = 0;

        Contractor NoContractor = new Contractor();
        NoContractor.Name = context.getString(R.string.txtNoItemsFound);

        NewItem.setContractorItem(NoContractor);

        InputList.add(NewItem);
    }


    /**
     * The status check runs before anything is deleted, so an approved document leaves both its
     * header and its detail rows untouched.
     */
    public void deleteItem(Document item) throws DeleteItemException {

        // approved documents can't be deleted
        if ((item.Status & 1) > 0) {
            throw new DeleteItemException(context, R.string.msgCantDeleteAllreadyApproved);
        }

        // The header row is deleted first, then every DocumentDetail row that points at it.
        super.deleteItem(item.Id);

        // удаляем данные из табличной части
        db.delete("DocumentDetail", "DocumentId=" + Integer.toString(item.Id), null);
    }

    /**
     * Saves the document inside a transaction. If the caller already has one open, it joins that
     * transaction and leaves committing and ending it to the caller.
     */
    public void update(Document item) throws UpdateException {

        if (item != null) {

            boolean updateOrInsert = false;

            boolean inExternalTransaction = db.inTransaction();

            if (!inExternalTransaction) {
                db.beginTransaction();
            }

            try {

                // The Id is checked before super.update, because an Id of 0 or less means an
                // insert and the base update may assign a new Id.
                if (item.Id <= 0) {
                    updateOrInsert = true;
                }

                // Thrown inside the try, so finally still ends the transaction this method began.
                // Since it is never marked successful, that transaction is rolled back.
                if (item.getContractorItem() == null) {
                    throw new UpdateException(context, R.string.msgContractorNameIsEmpty);
                }

                super.update(item);

                if (updateOrInsert) {
                    // Only inserts record their DocumentNumber as the latest number for their
                    // DocumentType; edits leave the stored number unchanged.
                    TAPreferences.setNewDocNumber(context, item.DocumentType, item.DocumentNumber);
                }

                if (!inExternalTransaction) {
                    db.setTransactionSuccessful();
                }

            } finally {

                if (!inExternalTransaction) {
                    db.endTransaction();
                }
            }

        }

    }

    /**
     * Returns the index of the first document with this Id, or -1 for a null list or an Id that is
     * not present. Id 0 finds a placeholder added by addNullItem.
     */
    public int getItemPosition(int Id, ArrayList<Document> listOfDocument) {

        if (listOfDocument != null) {

            for (int i = 0; i < listOfDocument.size(); i++) {
                Document item = listOfDocument.get(i);

                if (item.Id == Id) {
                    return i;
                }
            }

            return -1;

        } else {
            return -1;
        }

    }

    /**
     * Passing approveDate as both start and end counts the documents approved on that single day,
     * for example every approved sales invoice with DocumentType 1 and Status 1. The text filter
     * is empty and no placeholder is added, so the size is the real count.
     */
    public int getDocumentQuantityInDate(int DocumentType, Date approveDate, int Status) {
        ArrayList<Document> myList = getList("", 0, DocumentType, approveDate, approveDate, Status, false);
        return myList.size();
    }
}
