/*
 * Base adapter for documents that carry detail lines. Loading a document also loads its detail,
 * and saving rewrites all of its DocumentDetail rows in the same transaction as the header.
 * Subclasses pass their own entity class through the protected constructor.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.GoodsDocument;

public class GoodsDocumentAdapter extends DocumentAdapter {

	public GoodsDocumentAdapter(Context ctx) {
		this(ctx, GoodsDocument.class);
	}

	protected GoodsDocumentAdapter(Context ctx, Class<?> BaseClass) {
		super(ctx, BaseClass);
	}
	
	protected GoodsDocument getItem(GoodsDocument item) {
		GoodsDocument NewItem = (GoodsDocument) super.getItem(item);
		if (NewItem != null)
			item.loadDetail(context, db);
		
		return NewItem;
	}
	
	public void update(GoodsDocument item)  throws UpdateException{
		if (item != null) {
			boolean beginTransaction = !db.inTransaction();	//If a transaction is already started, does nothing.
			if (beginTransaction) {
				db.beginTransaction();
			}
			try {
				super.update(item);
				
				// Detail rows are replaced wholesale: every row with this DocumentId is deleted,
				// then each line is written again with DocumentId set. A null or empty detail list
				// therefore leaves the document with no lines.
				DocumentDetailAdapter ddAdapter = new DocumentDetailAdapter(context);
				ddAdapter.open(db);
				db.delete("DocumentDetail", "DocumentId=" + Integer.toString(item.Id), null);
				
				if (item.detail != null) {
					if (item.detail.size() > 0) {
						for(DocumentDetail dItem : item.detail) {
							dItem.DocumentId = item.Id;
							ddAdapter.update(dItem);
						}
					}
				}
				
				if (beginTransaction) {
					db.setTransactionSuccessful();
				}
				
			} catch (UpdateException uEx) {
				throw uEx;
				
			} finally {
				if (beginTransaction) {
					db.endTransaction();
				}
			}
		}
	}

}
