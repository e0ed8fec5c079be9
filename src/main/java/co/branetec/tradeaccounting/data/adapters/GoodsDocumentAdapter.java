/*
 * Loads and saves goods documents together with their detail lines, with subclasses passing their
 * own entity class through the protected constructor. update saves the header through
 * DocumentAdapter. It then deletes every DocumentDetail row of the document and writes each line
 * of gd.detail again with the document's Id, so lines dropped from the list disappear. All of this
 * runs in one transaction.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.Context;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.GoodsDocument;

import java.util.Iterator;

public class GoodsDocumentAdapter extends DocumentAdapter{
	public GoodsDocumentAdapter(Context ctx) {
		this(ctx, GoodsDocument.class);
	}
	protected GoodsDocumentAdapter(Context ctx, Class<?> c) {
		super(ctx,c);
	}

	protected GoodsDocument getItem(GoodsDocument gd) {
		GoodsDocument g = (GoodsDocument) super.getItem(gd);
		if ( g != null) {
			gd.loadDetail(context, db);
		}
		return g;
	}

	public void update(GoodsDocument gd) throws UpdateException {
		if (gd == null)
			return;
		// Begins and commits a transaction only when the caller has none open; otherwise the
		// caller's transaction decides commit or rollback.
		boolean modifyExternalTransaction = !db.inTransaction();
		if(modifyExternalTransaction){
			db.beginTransaction();
		}
		try {
		super.update(gd);
		// Update detail document
			DocumentDetailAdapter ddAdapter = new DocumentDetailAdapter(context);
			ddAdapter.open(db);
			db.delete("DocumentDetail", "DocumentId="+Integer.toString(gd.Id), null);
			if(gd.detail !=null && gd.detail.size() >0){
				Iterator<DocumentDetail> it = gd.detail.iterator();
				while(it.hasNext()){
					DocumentDetail b = it.next();
					b.DocumentId = gd.Id;
					ddAdapter.update(b);
				}
			}
		// Any exception skips this call, so endTransaction rolls back the header, the delete and
		// the rewritten lines together.
		if (modifyExternalTransaction) {
			db.setTransactionSuccessful();
		}
		} 
		catch(UpdateException e) {
			throw e;
		}
		finally{
			if(modifyExternalTransaction){
				db.endTransaction();
			}
		}
	}
}
