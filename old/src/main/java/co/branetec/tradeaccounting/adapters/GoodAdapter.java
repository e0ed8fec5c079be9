/*
 * Reads, validates, saves and deletes goods, filling in their barcodes, category and unit of
 * measure through sibling adapters opened on the same db. getItem(int) is the central loader, and
 * both the barcode lookup and update go through it. update also rewrites the good's barcode rows
 * inside one transaction. getList filters in SQL by category, type bits and stock, then by name or
 * SKU in Java, and returns a one-row placeholder when nothing matches.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.Cursor;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Barcode;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.entities.UOM;

import java.util.ArrayList;

public class GoodAdapter extends TableAdapter {

	public GoodAdapter(Context ctx) {
		super(ctx, Good.class);
	}
	
	
	@Override
	public String getCreateTableString() {
		String _finalQuery = super.getCreateTableString();
		String _search = "GoodsCategoryId integer";
		String _replace = "GoodsCategoryId integer REFERENCES GoodsCategory(Id)";
		_finalQuery = _finalQuery.replace(_search, _replace);
		
		return _finalQuery;
	}

	/**
	 * Returns null when no row has this Id; otherwise three more adapters sharing this db fill the
	 * barcode list, category and unit of measure, so one call costs four reads.
	 */
	public Good getItem(int Id) {
		Good item = new Good();
		item.Id = Id;
		Good NewItem = (Good) super.getItem(item);
		if (NewItem != null) {
			BarcodeAdapter barcodeAdapter = new BarcodeAdapter(context);
			barcodeAdapter.open(db);
			NewItem.listBarcodes = barcodeAdapter.getList(NewItem.Id);

			GoodsCategoryAdapter gcAdapter = new GoodsCategoryAdapter(context);
			gcAdapter.open(db);
			NewItem.setGoodsCategory(gcAdapter.getItem(NewItem.GoodsCategoryId));
			
			UOMAdapter uomAdapter = new UOMAdapter(context);
			uomAdapter.open(db);
			NewItem.setUOM(uomAdapter.getItem(NewItem.UOMId));
		}
			
		return NewItem;
	}

	/**
	 * Only a found barcode with a positive GoodId leads to the full getItem(int) load; anything
	 * else yields null.
	 */
	public Good getItem(String barcodeValue) {
		BarcodeAdapter barcodeAdapter = new BarcodeAdapter(context);
		barcodeAdapter.open(db);
		Barcode b = barcodeAdapter.getItem(barcodeValue);
		if (b != null && b.GoodId > 0)
			return this.getItem(b.GoodId);
		else
			return null;
	}

    /**
     * Linear search of an already loaded list; a null list or no match returns null.
     */
    public static Good getItem(int Id, ArrayList<Good> listOfGood) {
        if (listOfGood != null) {
            for (Good gItem: listOfGood) {
                if (gItem.Id == Id) {
                    return gItem;
                }
            }
        }

        return null;
    }
	
	
	/**
	 * A null item is ignored. Any exception skips setTransactionSuccessful, so the endTransaction
	 * in finally rolls back this call's writes when it started the transaction; inside a caller's
	 * transaction, commit or rollback stays with the caller.
	 */
	public void update(Good item)  throws UpdateException{
		if (item != null) {
			boolean beginTransaction = !db.inTransaction();	//If a transaction is already started, does nothing.
			if (beginTransaction) {
				db.beginTransaction();
			}
			try {
				//Check if item name is not empty, else not update
				if (item.Name == null || item.Name.length() <= 0)
					throw new UpdateException(context, R.string.msgGoodsItemNameIsEmpty);
				
				if (item.GoodsCategoryId <= 0)
					throw new UpdateException(context, R.string.msgGoodsCategoryNotSet);
				
				if (item.UOMId <= 0)
					throw new UpdateException(context, R.string.msgUOMNotSet);
				
				//If good type is changed then check if good is used in document details or not
				Good itemInDatabase = this.getItem(item.Id);
				if (itemInDatabase != null) {
					if (itemInDatabase.GoodType != item.GoodType) {
						 DocumentDetailAdapter documentDetailAdapter = new DocumentDetailAdapter(context);
						 documentDetailAdapter.open(db);
						 ArrayList<DocumentDetail> ddList = documentDetailAdapter.getCardMove(item.Id, false, false);
						 if (ddList != null && ddList.size() > 0)
							 if (item.GoodType == 2)
								 throw new UpdateException(context, 
										 R.string.msgCantChangeGoodTypeToService, item.Name);
							 else
								 throw new UpdateException(context, 
										 R.string.msgCantChangeGoodTypeToGood, item.Name);
					}
				}
					
				super.update(item);
					
				// Barcodes are replaced wholesale: every row with this GoodId is deleted, then
				// each barcode in listBarcodes is written again linked to item.Id. A null or empty
				// list therefore leaves the good with no barcodes.
				BarcodeAdapter ddAdapter = new BarcodeAdapter(context);
				ddAdapter.open(db);
				db.delete("Barcode", "GoodId=" + Integer.toString(item.Id), null);
					
				if (item.listBarcodes != null) {
					if (item.listBarcodes.size() > 0) {
						for(Barcode eItem : item.listBarcodes) {
							eItem.Id = 0;   //Clean identifier. Otherwise adapter's update method tries to update record with specified Id, but not INSERT.
							eItem.GoodId = item.Id; 
							ddAdapter.update(eItem);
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

	
	/**
	 * A null Filter is treated as empty. Each kept row has its Name and SKU passed through
	 * FilterHTMLSelection.
	 */
	public ArrayList<Good> getList(
			String Filter, 
			int GoodsCategoryId, 
			boolean ExtendedInfo,
			int GoodType,
			boolean onlyExists
	) {
		String _filter = Filter;
		if (_filter == null) _filter = "";
		
		ArrayList<Good> MyList = new ArrayList<Good>();
		String FilterString = "";
		
		// Clauses chain with where/and. For example, category 5, type 2 and onlyExists give "
		// where (GoodsCategoryId = 5) and ((GoodType & 2)) and (Quantity <> 0)", so GoodType acts
		// as a bit mask and 0 adds no type filter.
		if (GoodsCategoryId > 0)
			FilterString = FilterString + 		
					" where " + 
					"(GoodsCategoryId = " + Integer.toString(GoodsCategoryId) + ")";

		if (GoodType != 0) {
			if (FilterString.equalsIgnoreCase(""))
				FilterString = " where";
			else
				FilterString = FilterString + " and";

			FilterString = FilterString + 
					" ((GoodType & "+ Integer.toString(GoodType) + "))";
		}

		if (onlyExists) {
			if (FilterString.equalsIgnoreCase(""))
				FilterString = " where";
			else
				FilterString = FilterString + " and";

			FilterString = FilterString + 
					" (Quantity <> 0)";
		}

		// The inner join leaves out goods whose category row is missing.
		String query = 
				 "select Good.* from Good"
				+" inner join GoodsCategory on Good.GoodsCategoryId=GoodsCategory.Id "
				+ FilterString 
				+" order by GoodsCategory.Name, Good.Name  COLLATE LOCALIZED ASC";

		Cursor NewCursor = db.rawQuery(query, null);

		if (NewCursor.getCount() > 0) {
			GoodsCategoryAdapter gcAdapter = new GoodsCategoryAdapter(context);
			UOMAdapter uomAdapter = new UOMAdapter(context);

			ArrayList<GoodsCategory> gcList = new ArrayList<GoodsCategory>();
			ArrayList<UOM> uomList = new ArrayList<UOM>();
			
			// Categories and units are loaded once and matched per row in memory instead of with
			// one query per good.
			if (ExtendedInfo) {
				gcAdapter.open(this.db);
				gcList = gcAdapter.getList(null);
				uomAdapter.open(this.db);
				uomList = uomAdapter.getList(null);
			}
			
			int rowCounter = 0;
			
			NewCursor.moveToFirst();
			do { 
				Good NewItem = new Good();
				read(NewCursor, NewItem);

				//Check for matches ignoring case
				int FirstIndex = NewItem.Name.toLowerCase().indexOf(_filter.toLowerCase());
				if (FirstIndex < 0)
					FirstIndex = NewItem.SKU.toLowerCase().indexOf(_filter.toLowerCase());
					
				if ((_filter == "") || (FirstIndex >= 0)) {
					//Highlight matches
					NewItem.Name = this.FilterHTMLSelection(NewItem.Name, _filter);
					NewItem.SKU = this.FilterHTMLSelection(NewItem.SKU, _filter);

					if (ExtendedInfo) {
						NewItem.setGoodsCategory(gcAdapter.getItem(NewItem.GoodsCategoryId, gcList));
						NewItem.setUOM(uomAdapter.getItem(NewItem.UOMId, uomList));						
					}
					
					MyList.add(NewItem);				
					rowCounter++;
				}

			} while (NewCursor.moveToNext());
			
			// Both an empty query and a result with no surviving row give a single Id-0
			// placeholder, which GoodsCategoryAdapter.getGoodsCount recognises by that Id.
			if (rowCounter <= 0) 
				addNullItem(MyList);
		} else 
			addNullItem(MyList);
	
		NewCursor.close();	
		return MyList;
	}

	private void addNullItem(ArrayList<Good> InputList) {
		Good NewItem = new Good();
		NewItem.Id = 0;
		NewItem.Name = context.getString(R.string.txtNoItemsFound);
		InputList.add(NewItem);
	}
    
	/**
	 * If isGoodHaveReferences returns a document, the deletion is refused and the message reports
	 * that document's Id and approve date. Otherwise the Good row is deleted, then its barcode
	 * rows.
	 */
	public void deleteItem(Good deleteItem) throws DeleteItemException {
		DocumentDetailAdapter ddAdapter = new DocumentDetailAdapter(context);
		ddAdapter.open(db);
		GoodsDocument refDocument = ddAdapter.isGoodHaveReferences(deleteItem.Id);
		if (refDocument != null) {
			throw new DeleteItemException(
					context, 
					R.string.msgDocumentForGoodExist, 
					deleteItem.Name, 
					Integer.toString(refDocument.Id), 
					DateUtils.getDateToString(refDocument.DateOfApprove)
			);
		}
		
		super.deleteItem(deleteItem.Id);
		db.delete("Barcode", "GoodId=" + Integer.toString(deleteItem.Id), null);
	}

    /**
     * Получить товар по штрихкоду
     *
     * @param barcodeValue
     * @param ctx
     * @return Good item
     */
    public static Good getGoodItemByBarcode(String barcodeValue, Context ctx) {
        // Opens its own DBAdapter and closes it after the lookup, so no open adapter is needed.
        DBAdapter dbAdapter = new DBAdapter(ctx);
        dbAdapter.open();
        Good goodItem = dbAdapter.goodAdapter.getItem(barcodeValue);
        dbAdapter.close();

        return goodItem;
    }
	
}
