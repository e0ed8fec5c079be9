/*
 * Reads and writes GoodsImage rows, which attach images to goods through GoodId.
 * GoodAdapter.getItem loads a good's images with getList. GoodAdapter.update first deletes the
 * good's rows, then stores each image again with update after setting its Id to 0.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.entities.GoodsImage;

import java.util.ArrayList;

public class GoodsImageAdapter extends TableAdapter {
	public GoodsImageAdapter(Context c) {
		super(c, GoodsImage.class);
	}
	public GoodsImage getItem(int id) {
		GoodsImage i = new GoodsImage();
		i.Id = id;
		return (GoodsImage) super.getItem(i);
	}
	/**
	 * Returns a new, empty GoodsImage rather than null when the good has no image; when it has
	 * several, only the first row read is returned.
	 */
	public GoodsImage getItemByGoodId(int GoodId) {
		GoodsImage gi = new GoodsImage();
		Cursor c = db.query(getTableName(), GetColumnNames(), 
				"GoodId = "+GoodId, null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			read(c, gi, true);
		}
		c.close();
		return gi;
	}
	public void update(GoodsImage i) throws UpdateException {
		if (i != null) { 
			super.update(i);
		}
	}
	public void deleteItem(GoodsImage i)  throws DeleteItemException{
		super.deleteItem(i.Id);		
	}
	public ArrayList<GoodsImage> getList(int GoodId){
		ArrayList<GoodsImage> list = new ArrayList<GoodsImage>();
		String where = null; 
		// A GoodId of 0 or less leaves the filter null, so the query returns the images of every
		// good.
		if (GoodId > 0) {
			where=" GoodId="+Integer.toString(GoodId);}
		Cursor c = db.query(getTableName(), GetColumnNames(),
							where,
							null, null, null, null);
		// Unlike the category and table lists, an empty result gives an empty list with no
		// placeholder.
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				GoodsImage gi = new GoodsImage();
				read(c, gi, true);
				list.add(gi);
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}
}
