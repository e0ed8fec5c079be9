/*
 * Reads and writes DocumentDetail rows, the lines of documents, attaching each line's Good and
 * optionally its parent document. Lists come either from the base query or from raw SQL joined
 * with Document. Both go through getListFromCursor, which reads each row and looks up its good
 * among the goods of that row's document. getParties can then load each line's document through a
 * DocumentAdapter sharing the same db, issuing one query per line.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;

public class DocumentDetailAdapter extends TableAdapter {

    public DocumentDetailAdapter(Context context) {
            super(context, DocumentDetail.class);
    }

    /**
     * Loads the row by Id through the base lookup, then its good through a GoodAdapter opened on
     * the same db.
     */
    public DocumentDetail getItem(int id) {
        DocumentDetail d = new DocumentDetail();
        d.Id = id;
        DocumentDetail res = (DocumentDetail)super.getItem(d);
        // Запросить товар
        GoodAdapter ga = new GoodAdapter(context);
            ga.open(db);
        res.setGoodItem(ga.getItem(res.GoodId));

        return res;
    }

    /**
     * A line without a Good object is rejected before the base write.
     */
    public void update(DocumentDetail item) throws UpdateException {
        if (item == null)
            return;

        // Проверка позиции
        Good g = item.getGoodItem();
        if (g == null)
            throw (new UpdateException(context, R.string.msgGoodsItemNameIsEmpty));

        super.update(item);
    }

    /**
     * Closes the cursor it is given, so callers must not use it afterwards; an empty cursor yields
     * an empty list.
     */
    private ArrayList<DocumentDetail> getListFromCursor(Cursor c){
        ArrayList<DocumentDetail> res = new ArrayList<>();

        if ( c.getCount() > 0 ){
            // Инициализация товаров
            GoodAdapter ga = new GoodAdapter(context);
            ArrayList<Good> goods = new ArrayList<>();
            ga.open(this.db);

            c.moveToFirst();
            // Starting at 0 makes the first row load its document's goods, since its DocumentId
            // differs.
            int iCurrentDoc = 0;
            do {
                DocumentDetail dd = new DocumentDetail();
                read(c, dd, false);
                // The goods list is loaded again whenever the row's document differs from the
                // previous row's, so rows of each document are looked up in that document's goods.
                if(iCurrentDoc != dd.DocumentId){
                    iCurrentDoc = dd.DocumentId;
                    goods = ga.getListInDocument(iCurrentDoc, true, 0, false);
                }
                try {
                    // A failure during the lookup is ignored and the line is still added, keeping
                    // whatever good item it had.
                    dd.setGoodItem(GoodAdapter.getItem(dd.GoodId, goods));
                } catch (Exception e){}

               res.add(dd);
            } while ( c.moveToNext());
        }

        c.close();

        return res;
    }

    /**
     * A documentId of 0 or less leaves the selection empty, which returns the lines of all
     * documents.
     */
    public ArrayList<DocumentDetail> getList(int documentId){
        String where = "";
        if(documentId > 0)
            where = "(DocumentId = "+Integer.toString(documentId)+")";

        Cursor c;
        c = db.query(getTableName(), GetColumnNames(), where, null, null, null, null);

        return getListFromCursor(c);
    }

    public ArrayList<DocumentDetail> getPurchaseParties(int good_id, boolean onRemain, boolean withDocument){
        // Утверждённые приходные партии товара; при onRemain - только партии с остатком
        String sCommand = "select DocumentDetail.*, "+
                "Document.DocumentType from DocumentDetail"+
                " inner join Document"+
                " on DocumentDetail.DocumentId=Document.Id";

        // Here the Approved test is only non-zero, so any status holding that bit passes; the
        // lines are ordered by approval date and document Id.
        String where = " where "+
                "(Document.DocumentType="+Integer.toString(TAConstants.DocumentType.PurchaseInvoice)+")and"+
                "(Document.Status & "+Integer.toString(TAConstants.Status.Approved)+")and"+
                "(DocumentDetail.GoodId="+Integer.toString(good_id)+")";
        if(onRemain)
            where = where + "and(DocumentDetail.CurrentQuantity>0)";

        sCommand = sCommand + where + " order by Document.DateOfApprove, Document.Id";

        return getParties(sCommand, withDocument);

    }

    public ArrayList<DocumentDetail> getCardMove(int good_id, boolean withDocument, boolean approvedOnly){
        // Приходы и расходы по запрошенному товару, исключая заказы покупателей
        String sCommand = "select DocumentDetail.*, "+
                "Document.DocumentType from DocumentDetail"+
                " inner join Document"+
                " on DocumentDetail.DocumentId=Document.Id";

        String where = " where "+
                "(DocumentDetail.GoodId="+Integer.toString(good_id)+")and"+
                "(DocumentType<>"+Integer.toString(TAConstants.DocumentType.CustomerOrder)+")";
        // Customer orders are always excluded; approvedOnly additionally limits the movement card
        // to documents with the Approved bit.
        if(approvedOnly)
            where = where + "and(Document.Status & "+Integer.toString(TAConstants.Status.Approved)+")";

        sCommand = sCommand + where + " order by Document.DateOfApprove, "+
                "Document.Id";

        return getParties(sCommand, withDocument);
    }

    public GoodsDocument isGoodHaveReferences(int goodId){
        // Проверяет наличие ссылок на товар в документной базе
        String sCommand = "select DocumentDetail.*, "+
                "Document.DocumentType from DocumentDetail"+
                " inner join Document"+
                " on DocumentDetail.DocumentId=Document.Id";

        String where = " where "+
                "DocumentDetail.GoodId="+Integer.toString(goodId);
        sCommand = sCommand + where;

        // Every referencing line's document is loaded, though only the first one is returned; null
        // means the good is referenced nowhere.
        ArrayList<DocumentDetail> references = getParties(sCommand, true);

        if ((references == null)||(references.size()<=0))
            return null;
        else
            return references.get(0).getDocument();
    }

    private ArrayList<DocumentDetail> getParties(String sCommand, boolean withDocument){
        // Список строк документов по запросу
        Cursor c = db.rawQuery(sCommand, null);
        // The raw query adds Document.DocumentType to the DocumentDetail columns;
        // getListFromCursor reads each row with the base read method.
        ArrayList<DocumentDetail> dets = getListFromCursor(c);
        if(!withDocument)
            return dets;

        // Запросить документы для товаров
        DocumentAdapter da = new DocumentAdapter(context);
            da.open(db);

        for(DocumentDetail det: dets){
            // The Id is qualified as Document.Id because the query inside getList joins
            // Contractor, which also has an Id column. get(0) takes the single matching document.
            det.setDocument((GoodsDocument)da.getList(null, "Document.Id="+Integer.toString(det.DocumentId), false).get(0));
        }

        return dets;
    }

}
