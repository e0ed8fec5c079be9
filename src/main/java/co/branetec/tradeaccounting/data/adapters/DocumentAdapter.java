/*
 * Reads and writes rows of the Document table through the TableAdapter base, adding sale,
 * purchase, discount, tax and delivery-point columns to the base column list. Most queries build a
 * SQL where clause and pass it to getList(String, String, boolean). That method joins Contractor
 * for the name and creates a SalesInvoice, PurchaseInvoice, PayInSlip, PayOutOrder or
 * CustomerOrder for each row, chosen by DocumentType. It then applies an optional case-insensitive
 * text filter. All queries use the inherited db handle, which other adapters here share through
 * open(db). update wraps the base write and the document-number preference in one transaction
 * unless the caller already holds one.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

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
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;
import java.util.Date;

public class DocumentAdapter extends TableAdapter {

    public DocumentAdapter(Context context) {
        this(context, Document.class);
    }

    /**
     * Lets a subclass pass its own entity class while the table name stays Document, so every
     * document type is stored in the same table.
     */
    protected DocumentAdapter(Context context, Class<?> cls) {
        super(context, cls);
        _TableName = Document.class.getSimpleName();
        _TableColumns.add(new TableColumn("SaleAmount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("PurchaseAmount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("Discount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("TaxRate", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("TaxAmount", ColumnTypeEnum.ColumnDouble));
        _TableColumns.add(new TableColumn("DeliveryPointId", ColumnTypeEnum.ColumnInteger));
    }

    /**
     * Fills the contractor through loadContractor on the same db after the base lookup; a null
     * result from the base is returned unchanged.
     */
    protected Document getItem(Document item) {
        Document res = (Document)super.getItem(item);
        if (res != null)
            res.loadContractor(context, db);
        return res;
    }

    /**
     * Returns 0 when no Document row has this Id, so 0 cannot be told apart from a stored type of
     * 0.
     */
    public int getDocumentType(int id) {
        Cursor c = db.rawQuery("select DocumentType from Document where Id="+Integer.toString(id), null);
        int res = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            res = c.getInt(0);
        }
        c.close();
        return res;
    }

    public ArrayList<Document> getPaymentDocumentList(int documentId) {
        // The test (Status & Approved)=Approved keeps a row only if its Approved bit is set,
        // whatever other status bits it holds.
        String where = "(TopDocumentId="+Integer.toString(documentId)+")and((Status & "+
                Integer.toString(TAConstants.Status.Approved)+")="+Integer.toString(TAConstants.Status.Approved)+")";
        return getList(null, where, false);
    }

    public ArrayList<Document> getPaymentDocumentList(int topDocumentId, Date filterDateFrom, Date filterDateTo, boolean approvedOnly, boolean addNullItemIfEmpty) {
        // The upper date bound below is exclusive, so the end date is moved forward one day to
        // include documents approved during filterDateTo; for from = to = day D the range is D <=
        // DateOfApprove < D+1.
        Date toDate = DateUtils.dateForward(filterDateTo, 1);

        String whereClause = "(TopDocumentId="+Integer.toString(topDocumentId)+")and("+
                "Datetime(DateOfApprove) >= Datetime('"+DateUtils.getDateToStringNullTime(filterDateFrom)+"')) and ("+
                "Datetime(DateOfApprove) < Datetime('"+DateUtils.getDateToStringNullTime(toDate)+"'))";
        // Without approvedOnly, documents of every status in the date range and under this top
        // document are returned.
        if(approvedOnly)
            whereClause += "and((Status & "+Integer.toString(TAConstants.Status.Approved)+")="+
                        Integer.toString(TAConstants.Status.Approved)+")";

        return getList(null, whereClause, addNullItemIfEmpty);
    }

    /**
     * Builds the where clause from the date range (end date made exclusive plus one day) and the
     * optional contractor, type and status conditions, then delegates to the string-based getList.
     */
    public ArrayList<Document> getList(String filter, int contragentId, int documentType, Date fromDate,
                                       Date toDate, int status, boolean addNullItemIfEmpty) {
        Date toDate1 = DateUtils.dateForward(toDate, 1);

        String where = "Datetime(DateOfApprove) >= Datetime('"+DateUtils.getDateToStringNullTime(fromDate)+
                "') and Datetime(DateOfApprove) < Datetime('"+DateUtils.getDateToStringNullTime(toDate1)+"')";

        // Фильтрация по контрагенту
        if (contragentId > 0)
            where = where + "and(ContractorId = " + Integer.toString(contragentId)+")";
        // Фильтрация по типу документу
        if (documentType != 0)
            where = where + "and((DocumentType & " + Integer.toString(documentType)+"))";
        // Фильтрация по статусу документа
        if (status != 0)
            where = where + "and((Status & " + Integer.toString(status)+")=" +
                                              Integer.toString(status)+")";

        return getList(filter, where, addNullItemIfEmpty);
    }

    /**
     * A null filter becomes "" so the later checks treat it as no text filter.
     */
    public ArrayList<Document> getList(String filter, String where, boolean addNullItemIfEmpty) {
        if(filter == null)
            filter = "";

        ArrayList<Document> res = new ArrayList<>();
        Cursor c;

        // The where keyword is added only when a condition was given, so an empty string selects
        // all joined rows.
        if( where != "")
            where = " where "+where;

        // The inner join drops any document whose ContractorId has no Contractor row, and the
        // order is by approval day and then by Id.
        String sCommand = "select Document.*, Contractor.Name as ContractorName"+
                " from Document"+
                " inner join Contractor"+
                " on Document.ContractorId=Contractor.Id "+
                where+
                " order by Date(DateOfApprove), Document.Id";

        c = db.rawQuery(sCommand, null);
        if ( c.getCount() > 0 ){
            Log.w("DocumentAdapter getList documentCursor.getCount()", Integer.toString(c.getCount()));
            // Цикл по документам select
            Document doc;
            c.moveToFirst();
            int res_cnt = 0;

            do {
                // Unknown DocumentType values fall back to a PurchaseInvoice object, so every row
                // still yields a document.
                switch (c.getInt(c.getColumnIndex("DocumentType"))){
                    case TAConstants.DocumentType.SalesInvoice:
                        doc = new SalesInvoice();
                        break;
                    case TAConstants.DocumentType.PurchaseInvoice:
                        doc = new PurchaseInvoice();
                        break;
                    case TAConstants.DocumentType.PayInSlip:
                        doc = new PayInSlip();
                        break;
                    case TAConstants.DocumentType.PayOutOrder:
                        doc = new PayOutOrder();
                        break;
                    case TAConstants.DocumentType.CustomerOrder:
                        doc = new CustomerOrder();
                        break;
                    default:
                        doc = new PurchaseInvoice();
                        break;
                }

                    // Fields are copied one by one by column name from the joined row instead of
                    // through the base read method, which getListOld uses.
                    doc.Id = c.getInt(c.getColumnIndex("Id"));
                    doc.AgentId = c.getInt(c.getColumnIndex("AgentId"));
                    doc.Amount = c.getDouble(c.getColumnIndex("Amount"));
                    doc.AmountPaid = c.getDouble(c.getColumnIndex("AmountPaid"));
                    doc.ContractorId = c.getInt(c.getColumnIndex("ContractorId"));
                    doc.DateOfApprove = DateUtils.getDateFromString(c.getString(c.getColumnIndex("DateOfApprove")));
                    doc.DateOfCreate = DateUtils.getDateFromString(c.getString(c.getColumnIndex("DateOfCreate")));
                    doc.DocumentNumber = c.getString(c.getColumnIndex("DocumentNumber"));
                    doc.DocumentType = c.getInt(c.getColumnIndex("DocumentType"));
                    doc.Notes = c.getString(c.getColumnIndex("Notes"));
                    doc.SourceDocumentId = c.getInt(c.getColumnIndex("SourceDocumentId"));
                    doc.Status = c.getInt(c.getColumnIndex("Status"));
                    doc.SupportingDocument = c.getString(c.getColumnIndex("SupportingDocument"));
                    doc.TopDocumentId = c.getInt(c.getColumnIndex("TopDocumentId"));
                    doc.DocumentGuid    =  c.getString(c.getColumnIndex("DocumentGuid"));
                    doc.TopDocumentGuid =  c.getString(c.getColumnIndex("TopDocumentGuid"));

                // A Contractor is built from the joined name instead of a second query, carrying
                // only Id and Name.
                try {
                    Contractor ca= new Contractor();
                    ca.Id = doc.ContractorId;
                    ca.Name = c.getString(c.getColumnIndex("ContractorName"));
                    doc.setContractorItem(ca);

                    // index stays 0 when there is no filter. Otherwise the contractor name, the
                    // document number and the supporting document are searched in that order, and
                    // the first hit wins.
                    int index=0;
                    if(filter != ""){
                        index = ca.Name.toLowerCase().indexOf(filter.toLowerCase());
                        if(index < 0 && doc.DocumentNumber != null)
                            index = doc.DocumentNumber.toLowerCase().indexOf(filter.toLowerCase());
                        if(index < 0 && doc.SupportingDocument != null)
                            index = doc.SupportingDocument.toLowerCase().indexOf(filter.toLowerCase());
                    }
                    if((filter == "")||(index >= 0)) {
                        // On a match all three text fields are passed through FilterHTMLSelection
                        // with the filter, not only the field that matched.
                        if(index >= 0){
                            ca.Name = FilterHTMLSelection(ca.Name, filter);
                            doc.DocumentNumber = FilterHTMLSelection(doc.DocumentNumber, filter);
                            doc.SupportingDocument = FilterHTMLSelection(doc.SupportingDocument, filter);
                        }
                        res_cnt ++;
                        res.add(doc);
                    }
                } catch (Exception e){
                    res_cnt ++;
                    res.add(doc);
                }

            } while ( c.moveToNext());

            // res_cnt equals the list size here; the placeholder is added only when the text
            // filter rejected every row.
            if (addNullItemIfEmpty && (res_cnt <= 0))
                addNullItem(res);
        }else {
            if (addNullItemIfEmpty)
                addNullItem(res);
        }

        c.close();

        return res;
    }

    /**
     * Older variant of getList: it queries Document alone and loads the whole contractor list
     * once. Each row's contractor is then looked up in memory through ContractorAdapter.getItem,
     * so the contractor join is not needed.
     */
    public ArrayList<Document> getListOld(String filter, String where, boolean addNullItemIfEmpty) {
        if(filter == null)
            filter = "";

        ArrayList<Document> res = new ArrayList<>();

        Cursor c;
        c = db.query(getTableName(), GetColumnNames(), where, null, null, null, "Date(DateOfApprove), Id");
        if ( c.getCount() > 0 ){
            // Инициализация контрагентов
            ContractorAdapter ca = new ContractorAdapter(context);
            ArrayList<Contractor> contragents = new ArrayList<>();
            // The contractor adapter is opened on this adapter's db handle instead of opening its
            // own.
            ca.open(this.db);
            contragents = ca.getList(null, 0, false, 0);

            // Цикл по документам select
            Document doc;
            c.moveToFirst();
            int res_cnt = 0;
            do {
                switch (c.getInt(c.getColumnIndex("DocumentType"))){
                    case TAConstants.DocumentType.SalesInvoice:
                        doc = new SalesInvoice();
                        break;
                    case TAConstants.DocumentType.PurchaseInvoice:
                        doc = new PurchaseInvoice();
                        break;
                    case TAConstants.DocumentType.PayInSlip:
                        doc = new PayInSlip();
                        break;
                    case TAConstants.DocumentType.PayOutOrder:
                        doc = new PayOutOrder();
                        break;
                    case TAConstants.DocumentType.CustomerOrder:
                        doc = new CustomerOrder();
                        break;
                    default:
                        doc = new PurchaseInvoice();
                        break;
                }
                read(c, doc, false);
                try {
                    doc.setContractorItem(ca.getItem(doc.ContractorId, contragents));

                    Contractor c1 = doc.getContractorItem();
                    int index=0;
                    if(filter != ""){
                        // A document whose contractor is not in the loaded list gets index -1 from
                        // the name test, so only its number or supporting document can match.
                        index = c1 == null ? -1 : c1.Name.toLowerCase().indexOf(filter.toLowerCase());
                        if(index < 0 && doc.DocumentNumber != null)
                            index = doc.DocumentNumber.toLowerCase().indexOf(filter.toLowerCase());
                        if(index < 0 && doc.SupportingDocument != null)
                            index = doc.SupportingDocument.toLowerCase().indexOf(filter.toLowerCase());
                    }
                    if((filter == "")||(index >= 0)) {
                        if(index >= 0){
                            // If c1 is null but the number matched, this line throws, and the
                            // catch below still adds the document.
                            c1.Name = FilterHTMLSelection(c1.Name, filter);
                            doc.DocumentNumber = FilterHTMLSelection(doc.DocumentNumber, filter);
                            doc.SupportingDocument = FilterHTMLSelection(doc.SupportingDocument, filter);
                        }
                        res_cnt ++;
                        res.add(doc);
                    }
                } catch (Exception e){
                    res_cnt ++;
                    res.add(doc);
                }

            } while ( c.moveToNext());

            if (addNullItemIfEmpty && (res_cnt <= 0))
                addNullItem(res);
        }else {
            if (addNullItemIfEmpty)
                addNullItem(res);
        }

        c.close();

        return res;
    }

    /**
     * Builds a placeholder PurchaseInvoice with Id 0 whose contractor name is the "no items found"
     * string resource, so an empty list shows a single message row.
     */
    private void addNullItem(ArrayList<Document> documents) {
        Document doc = new PurchaseInvoice();
        doc.Id = 0;
        Contractor contr = new Contractor();
        contr.Name = context.getString(R.string.txtNoItemsFound);
        doc.setContractorItem(contr);
        documents.add(doc);
    }

    /**
     * Approved documents are refused with a DeleteItemException before anything is deleted.
     */
    public void deleteItem(Document item) throws DeleteItemException {
        if ((item.Status & TAConstants.Status.Approved) > 0)
            throw (new DeleteItemException(context, R.string.msgCantDeleteAllreadyApproved));

        int id = item.Id;
        super.deleteItem(id);

        // DetailDocument
        String whereClause = "DocumentId="+Integer.toString(id);
        // After the document row, its detail rows are deleted by DocumentId in the same table used
        // by DocumentDetailAdapter.
        db.delete("DocumentDetail", whereClause, null);
    }

    public void update(Document item) throws UpdateException {
        if(item == null)
            return;

        // When the caller already has a transaction open, this method neither begins, commits nor
        // ends one, so its writes commit or roll back with the caller's work.
        boolean transactionpresent = this.db.inTransaction();
        if (!transactionpresent) this.db.beginTransaction();
        try {
            // Newness is read before the base write so the check reflects the item as passed in.
            boolean isNewDocument = (item.Id <= 0);
            // Проверка контрагента
            Contractor cc = item.getContractorItem();
            // Throwing here skips setTransactionSuccessful, so endTransaction in finally rolls
            // back an own transaction.
            if (cc == null)
                throw (new UpdateException(context, R.string.msgContractorNameIsEmpty));

            super.update(item);
            // Only new documents store their number in preferences, keyed by document type; edits
            // to existing ones do not.
            if (isNewDocument)
                TAPreferences.setNewDocNumber(context, item.DocumentType, item.DocumentNumber);
            if (!transactionpresent) this.db.setTransactionSuccessful();
        } finally {
            if (!transactionpresent) this.db.endTransaction();
        }
    }

    /**
     * Returns the index of the first document with this Id, or -1 for a null list or no match.
     */
    public int getItemPosition(int item_id, ArrayList<Document> items) {
        // Вернуть позицию документа в списке по заданному идентификатору
        int res = -1;

        if (items == null)
            return res;

        for(int i = 0; i < items.size(); i ++) {
            Document doc = items.get(i);
            if ( doc.Id == item_id ){
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Passing forDate as both bounds covers that single day. An empty filter and contractor 0
     * apply no extra limits, and without the placeholder an empty day counts 0.
     */
    public int getDocumentQuantityInDate(int documentType, Date forDate, int statusMask){
        // Вернуть количество документов заданного типа за дату
        return getList("", 0, documentType, forDate, forDate, statusMask, false).size();
    }
}
