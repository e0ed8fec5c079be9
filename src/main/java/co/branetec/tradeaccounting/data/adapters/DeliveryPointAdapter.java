/*
 * Reads and writes delivery points through the shared TableAdapter base. On top of that it adds a
 * name check on save, a per-contractor list query, and lookups in lists already loaded into
 * memory. It works on the db handle set by open(db), which DBAdapter.open passes in. When update
 * rejects a record, it opens a ContractorAdapter on that same handle to describe it.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.DeliveryPoint;

import java.util.ArrayList;

public class DeliveryPointAdapter extends TableAdapter {

    public DeliveryPointAdapter(Context aContext) {
        super(aContext, DeliveryPoint.class);
    }

    /**
     * Builds a key object carrying only the Id and lets the base class look it up and fill it.
     */
    public DeliveryPoint getItem(int pID) {
        DeliveryPoint deliveryPoint = new DeliveryPoint();
        deliveryPoint.Id = pID;
        return (DeliveryPoint) super.getItem(deliveryPoint);
    }
    /**
     * Searches an in-memory list one entry at a time without touching the database. Returns the
     * first match, or null for a null list or an absent Id.
     */
    public DeliveryPoint getItem(int pID, ArrayList<DeliveryPoint> pArrayList) {
        if (pArrayList == null)
            return null;
        for (DeliveryPoint deliveryPoint : pArrayList) {
            if (deliveryPoint.Id == pID) {
                return deliveryPoint;
            }
        }
        return null;
    }
    /**
     * A null point is ignored without error. A null or empty name throws UpdateException, and
     * nothing is written. The message carries the Id, the ContractorId and, when the contractor is
     * found, its name, for example "Id=5 ContractorId=12 Contractor Name=...".
     */
    public void update(DeliveryPoint deliveryPoint) throws UpdateException {
        if (deliveryPoint == null)
            return;
        if ((deliveryPoint.Name == null) || (deliveryPoint.Name.length() <= 0)) {
            String s1 = context.getString(R.string.msgDeliveryPointIsEmpty) + " Id=" + Integer.toString(deliveryPoint.Id) + " ContractorId=" + Integer.toString(deliveryPoint.ContractorId);// empty name
            if (deliveryPoint.ContractorId > 0) {
                ContractorAdapter contractorAdapter = new ContractorAdapter(context);
                contractorAdapter.open(db);
                Contractor lcontractor = contractorAdapter.getItem(deliveryPoint.ContractorId);
                if (lcontractor != null)
                    s1 = s1 + " Contractor Name=" + lcontractor.Name;
            }
            throw new UpdateException(s1);
        }
        super.update(deliveryPoint);
    }

    public ArrayList<DeliveryPoint> getList(int pContractorID) {
        ArrayList<DeliveryPoint> deliveryPoints = new ArrayList<DeliveryPoint>();
        String where = null;
        // Zero or a negative value means no filter, so every delivery point is returned.
        if (pContractorID > 0) {
            where = " ContractorId=" + Integer.toString(pContractorID);
        }
        Cursor cursor = db.query(getTableName(), GetColumnNames(),
                where, null, null, null, null);
        // An empty result skips the do-while and yields an empty list, never null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                DeliveryPoint im = new DeliveryPoint();
                read(cursor, im, false);
                deliveryPoints.add(im);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return deliveryPoints;
    }
    /**
     * Returns the index of the first entry with this Id, or -1 for a null list or no match.
     */
    public static int getItemPosition(int pID, ArrayList<DeliveryPoint> pArrayList) {
        if (pArrayList == null)
            return -1;
        for (int i = 0; i < pArrayList.size(); i++) {
            if (pArrayList.get(i).Id == pID) {
                return i;
            }
        }
        return -1;
    }
}
