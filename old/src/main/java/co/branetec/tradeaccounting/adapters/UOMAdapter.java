/*
 * Persists UOM entities through the reflective TableAdapter. It adds a name check before saves, a
 * guard against deleting a unit that goods still use, a name search, and lookups in an already
 * loaded list. Deletion first counts rows in the Good table whose UOMId matches and calls the base
 * delete only when there are none.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.UOM;

import java.util.ArrayList;

public class UOMAdapter extends TableAdapter {

    public UOMAdapter(Context ctx) {
        super(ctx, UOM.class);
    }

    public UOM getItem(int Id) {
        UOM NewItem = new UOM();
        NewItem.Id = Id;
        return (UOM) super.getItem(NewItem);
    }

    /**
     * Searches an in-memory list instead of the database; returns null for a null list or when
     * nothing matches.
     */
    public UOM getItem(int Id, ArrayList<UOM> listOfUOM) {
        if (listOfUOM==null) return null;
        for (UOM gcItem : listOfUOM)
            if (gcItem.Id == Id) return gcItem;
        return null;
    }

    /**
     * Returns 0 both for a null list and when no item matches, which cannot be told apart from a
     * match at the first position.
     */
    public int getItemPosition(int Id, ArrayList<UOM> listOfUOM) {
        if (listOfUOM==null) return 0;
        for (int i = 0; i < listOfUOM.size(); i++) {
            UOM gcItem = listOfUOM.get(i);
            if (gcItem.Id == Id) return i;
        }
        return 0;
    }

    /**
     * Rejects a null or empty name before the base save; a null item is ignored.
     */
    public void update(UOM item) throws UpdateException {
        if (item!=null) {
            if ((item.Name==null) || (item.Name.length()<=0)) {
                throw new UpdateException(context,R.string.msgUOMNameIsEmpty);
            }
            super.update(item);
        }
    }

    @Override
    public void deleteItem(int Id) throws DeleteItemException {
        int GoodsCount = getGoodsCount(Id);
        if (GoodsCount>0) {
            throw new DeleteItemException(context,R.string.msgUOMContainGoods);
        }
        super.deleteItem(Id);
    }

    /**
     * Matches a Name containing Filter anywhere through a bound LIKE argument, e.g. "kg" becomes
     * "%kg%". When nothing matches, the list holds one placeholder with Id 0 and the not-found
     * text instead of being empty, so callers must not treat that entry as a real unit.
     */
    public ArrayList<UOM> getList(String Filter) {
        ArrayList<UOM> MyList = new ArrayList<UOM>();
        String FilterString="";
        String[] FilterArgs = null;
        if ((Filter!="") && (Filter!=null)) {
            FilterString="(Name like ?)";
            FilterArgs = new String[] { "%"+Filter+"%" };
        }
        Cursor NewCursor;
        if ((FilterString!="") && (FilterString!=null)) {
            NewCursor = db.query(getTableName(),GetColumnNames(),
                    FilterString,
                    FilterArgs,null,null,null);
        }
        else {
            NewCursor = db.query(getTableName(),GetColumnNames(),
                    null,
                    null,null,null,null);
        }
        if (NewCursor.getCount() > 0) {
            NewCursor.moveToFirst();
            do {
                UOM NewItem = new UOM();
                read(NewCursor, NewItem);
                MyList.add(NewItem);
            } while (NewCursor.moveToNext());
        }
        else {
            UOM NewItem = new UOM();
            NewItem.Id = 0;
            NewItem.Name = context.getString(R.string.txtNoItemsFound);
            MyList.add(NewItem);
        }
        NewCursor.close();
        return MyList;
    }

    /**
     * Counts the goods that use the given unit. The Id is an int, so it is concatenated into the
     * SQL as a plain number.
     */
    public int getGoodsCount(int UOMId) {
        int GoodsCount=0;
        Cursor NewCursor;
        String SelectString="select count("+"Id"+") as count_id"+" from Good where "+"UOMId="+Integer.toString(UOMId);
        NewCursor = db.rawQuery(SelectString, null);
        if (NewCursor.getCount() > 0) {
            NewCursor.moveToFirst();
            GoodsCount=NewCursor.getInt(0);
        }
        NewCursor.close();
        return GoodsCount;
    }

}
