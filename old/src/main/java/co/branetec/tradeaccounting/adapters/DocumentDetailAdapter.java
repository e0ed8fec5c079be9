/*
 * Reads and writes the line items of documents, each linked to the Good it refers to. Every list
 * path goes through getListFromCursor, which loads the full goods list once and attaches each
 * line's good from it. getParties adds the document header to each line by calling
 * DocumentAdapter.getList with that line's DocumentId.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsDocument;

import java.util.ArrayList;

public class DocumentDetailAdapter extends TableAdapter {

    public DocumentDetailAdapter(Context ctx) {
        super(ctx, DocumentDetail.class);
    }

    /**
     * The detail row is read first; its GoodId is then used to load the good through a GoodAdapter
     * that shares this db connection.
     */
    public DocumentDetail getItem(int Id) {
        DocumentDetail item = new DocumentDetail();
        item.Id = Id;

        DocumentDetail NewItem = (DocumentDetail) super.getItem(item);

        GoodAdapter gAdapter = new GoodAdapter(context);
        gAdapter.open(db);
        NewItem.setGoodItem(gAdapter.getItem(NewItem.GoodId));

        return NewItem;
    }

    /**
     * A line without a good is rejected before anything is written.
     */
    public void update(DocumentDetail item) throws UpdateException {

        if (item != null) {

            if (item.getGoodItem() == null) {
                throw new UpdateException(context, R.string.msgGoodsItemNameIsEmpty);
            }

            super.update(item);
        }

    }

    /**
     * Closes the cursor it is given, so callers must not use the cursor afterwards. When a good
     * lookup fails, the line is still added with no good set.
     */
    private ArrayList<DocumentDetail> getListFromCursor(Cursor cursor) {

        ArrayList<DocumentDetail> MyList = new ArrayList<DocumentDetail>();

        if (cursor.getCount()>0) {
            GoodAdapter gAdapter = new GoodAdapter(context);
            ArrayList<Good> gList;
            gAdapter.open(db);
            gList = gAdapter.getList("", 0, true,0,false);

            cursor.moveToFirst();
            do {
                DocumentDetail NewItem = new DocumentDetail();
                read(cursor, NewItem);

                try {
                    NewItem.setGoodItem(GoodAdapter.getItem(NewItem.GoodId, gList));

                } catch (Exception ex) {

                }
                MyList.add(NewItem);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return MyList;
    }

    /**
     * A DocumentId of 0 or less leaves the selection empty, and the query then returns every
     * detail row of every document.
     */
    public ArrayList<DocumentDetail> getList(int DocumentId) {

        String FilterString = "";

        if (DocumentId>0) {
            FilterString = "(DocumentId = " + Integer.toString(DocumentId) + ")";
        }

        Cursor NewCursor = db.query(getTableName(),
                GetColumnNames(), FilterString, null, null, null, null);

        return getListFromCursor(NewCursor);
    }

    /**
     * Returns lines of approved purchase invoices for one good, oldest approval first.
     * PositiveQuantityOnly keeps only lines that still have CurrentQuantity left.
     */
    public ArrayList<DocumentDetail> getPurchaseParties(int GoodId,
                                                        boolean PositiveQuantityOnly,
                                                        boolean withDocumentHeaders) {

        String selectString = "select DocumentDetail.*, Document.DocumentType from DocumentDetail" +
                " inner join Document on DocumentDetail.DocumentId=Document.Id";

        // approved purchase invoices (type 2, status bit 1)
        String whereString = " where (Document.DocumentType=" + Integer.toString(2) + ")"
                + "and(Document.Status & " + Integer.toString(1) + ")"
                + "and(DocumentDetail.GoodId=" + GoodId + ")";

        if (PositiveQuantityOnly) {
            whereString = whereString + "and(DocumentDetail.CurrentQuantity>0)";
        }

        String orderString = " order by Document.DateOfApprove, Document.Id";

        return getParties(selectString + whereString + orderString, withDocumentHeaders);
    }

    /**
     * Lists every movement of a good in approval order, from all document types except customer
     * orders; onlyApproved keeps only approved documents.
     */
    public ArrayList<DocumentDetail> getCardMove(int GoodId, boolean withDocumentHeaders,
                                                 boolean onlyApproved) {

        String selectString = "select DocumentDetail.*, Document.DocumentType from DocumentDetail" +
                " inner join Document on DocumentDetail.DocumentId=Document.Id";

        // customer orders (type 4) don't move goods
        String whereString = " where (DocumentDetail.GoodId=" + GoodId + ")"
                + "and(DocumentType<>" + Integer.toString(4) + ")";

        if (onlyApproved) {
            whereString = whereString + "and(Document.Status & " + Integer.toString(1) + ")";
        }

        String orderString = " order by Document.DateOfApprove, Document.Id";

        return getParties(selectString + whereString + orderString, withDocumentHeaders);
    }

    /**
     * Headers are loaded so that getDocument returns the document of the first referencing line.
     * The method returns null when no line references the good.
     */
    public GoodsDocument isGoodHaveReferences(int GoodId) {
        String selectString = "select DocumentDetail.*, Document.DocumentType from DocumentDetail" +
                " inner join Document on DocumentDetail.DocumentId=Document.Id";

        String whereString = " where DocumentDetail.GoodId=" + GoodId;

        ArrayList<DocumentDetail> parties = getParties(selectString + whereString, true);

        return ((parties != null) && (parties.size() > 0)) ? parties.get(0).getDocument() : null;
    }


    /**
     * With withDocumentHeaders set, this runs one header query per line, and the first document
     * returned is cast to GoodsDocument.
     */
    private ArrayList<DocumentDetail> getParties(String sQLString, boolean withDocumentHeaders) {

        Cursor NewCursor = db.rawQuery(sQLString, null);

        ArrayList<DocumentDetail> tmpList = getListFromCursor(NewCursor);

        if (withDocumentHeaders) {
            DocumentAdapter gdAdapter = new DocumentAdapter(context);

            gdAdapter.open(db);

            for (DocumentDetail dd : tmpList) {
                GoodsDocument goodsDocument = (GoodsDocument) gdAdapter.getList(null, "Document.Id=" + dd.DocumentId, false).get(0);

                dd.setDocument(goodsDocument);
            }

        }
        return tmpList;
    }
}
