package co.branetec.tradeaccounting.data.adapters;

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
import co.branetec.tradeaccounting.entities.GoodsImage;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adapter for the Good table. It also keeps each good's barcodes and images in step with the good
 * row.
 */
public class GoodAdapter extends TableAdapter {

	public GoodAdapter(Context c) {
		super(c, Good.class);
	}

	@Override
	public String getCreateTableString() {
		// Turns the plain integer columns into foreign keys, so a good's category and UOM must
		// exist. This relies on the base string containing exactly "GoodsCategoryId integer" and
		// "UOMId integer".
		return super.getCreateTableString()
		.replace("GoodsCategoryId integer","GoodsCategoryId integer REFERENCES GoodsCategory(Id)")
		.replace("UOMId integer","UOMId integer REFERENCES UOM(Id)");
	}

	/**
	 * Loads the good and, when found, its barcodes, images, category and UOM, all on the same
	 * database handle. Returns null when no good is found.
	 */
	public Good getItem(int Id) {
		Good g = new Good();
		g.Id = Id;
		g = (Good) super.getItem(g);
		if (g != null) {
			// Load barcodes
			BarcodeAdapter barcodeAdapter = new BarcodeAdapter(context);
			barcodeAdapter.open(db);
			g.listBarcodes = barcodeAdapter.getList(g.Id);
			GoodsImageAdapter imageAdapter = new GoodsImageAdapter(context);
			imageAdapter.open(db);
			g.listGoodsImages = imageAdapter.getList(g.Id);
			GoodsCategoryAdapter gcAdapter = new GoodsCategoryAdapter(context);
			gcAdapter.open(db);
			g.setGoodsCategory(gcAdapter.getItem(g.GoodsCategoryId));
			UOMAdapter uomAdapter = new UOMAdapter(context);
			uomAdapter.open(db);
			g.setUOM(uomAdapter.getItem(g.UOMId));
		}
		return g;
	}

	/**
	 * Finds the good through its barcode row. Returns null when the barcode is unknown or its
	 * GoodId is 0 or less.
	 */
	public Good getItem(String barcodeID) {
		BarcodeAdapter adapter = new BarcodeAdapter(context);
		adapter.open(db);
		Barcode b = adapter.getItem(barcodeID);
		if ( b != null && b.GoodId > 0 ) {
			return getItem(b.GoodId);
		}
		return null;
	}

	/**
	 * Linear search in an already loaded list. Returns null for a null list or a missing Id.
	 */
	public static Good getItem(int Id, ArrayList<Good> allGoods) {
		if (allGoods == null)
			return null;
		for(Good g : allGoods){
			if (g.Id == Id) {
				return g;
			}
		}
		return null;
	}
	
	/**
	 * Update good item in data base.
	 * Cant change type if good entered into at least one document
	 * Update barcodes and good images
	 * @param g - good item to update
	 * @throws UpdateException
	 */
	public void update(Good g) throws UpdateException {
		if (g == null)
			return;
		// Only a call that opened the transaction commits or ends it. Inside a caller's
		// transaction, the exception propagates and the caller decides.
		boolean modifyExternalTransaction = !db.inTransaction();
		if(modifyExternalTransaction){
			db.beginTransaction();
		}
		try {
			// Check name
			if(g.Name == null || g.Name.length() <=0 ){
				throw new UpdateException(context, R.string.msgGoodsItemNameIsEmpty);
			}
			// Check fields
			if ( g.GoodsCategoryId <= 0){
				throw new UpdateException(context, R.string.msgGoodsCategoryNotSet);
			}
			if ( g.UOMId <= 0){
				throw new UpdateException(context, R.string.msgUOMNotSet);
			}
			//Update good
			Good currentGood = getItem(g.Id);
			if(currentGood!=null && currentGood.GoodType != g.GoodType ){
				// Can change goodType only if good not entered in document detail
				DocumentDetailAdapter documentDetailAdapter = new DocumentDetailAdapter(context);
				documentDetailAdapter.open(db);
				// Any movement of the good in documents blocks a type change. The new type only
				// selects which message is shown.
				ArrayList<DocumentDetail> de = documentDetailAdapter.getCardMove(g.Id, false, false);
				if(de!=null && de.size()>0){
					if(g.GoodType == TAConstants.GoodType.Service ){
						throw new UpdateException(context, R.string.msgCantChangeGoodTypeToService,g.Name);
					} else {
						throw new UpdateException(context, R.string.msgCantChangeGoodTypeToGood,g.Name);
					}
				}
			}
			super.update(g);
			//Update barcodes
			BarcodeAdapter barcodeAdapter = new BarcodeAdapter(context);
			barcodeAdapter.open(db);
			// Barcodes are replaced wholesale: all rows of the good are deleted and every list
			// entry is written again. A null or empty list therefore removes them all.
			db.delete("Barcode", "GoodId="+Integer.toString(g.Id), null);
			if(g.listBarcodes !=null && g.listBarcodes.size() >0){
				Iterator<Barcode> it = g.listBarcodes.iterator();
				while(it.hasNext()){
					Barcode b = it.next();
					b.Id = 0; // add new barcode;
					b.GoodId = g.Id;
					barcodeAdapter.update(b);
				}
			}
			GoodsImageAdapter imageAdapter = new GoodsImageAdapter(context);
			imageAdapter.open(db);
			// Images follow the same delete-and-rewrite rule as barcodes.
			db.delete("GoodsImage", "GoodId="+Integer.toString(g.Id), null);
			if(g.listGoodsImages != null && g.listGoodsImages.size()>0){
				Iterator<GoodsImage> it = g.listGoodsImages.iterator();
				while(it.hasNext()){
					GoodsImage i = it.next();
					i.Id = 0;
					i.GoodId = g.Id;
					imageAdapter.update(i);
				}
			}
		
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
	

	/**
	 * Goods found in the given document's detail rows. A good on several rows comes back once per
	 * row.
	 */
	public ArrayList<Good> getListInDocument(int documentId, boolean withReferences, int type, boolean onlyNotZeroQuantity){
		String sql="select Good.* from Good inner join GoodsCategory " +
				"on Good.GoodsCategoryId = GoodsCategory.Id " +
				"inner join DocumentDetail "+
				"on Good.Id=DocumentDetail.GoodId";
		return getListSql(sql, "", 0, documentId, withReferences, type, onlyNotZeroQuantity);
	}
	
	/**
	 * get goods by substring selection
	 * @param selection - string for search
	 * @param inCategoryId - search in category
	 * @param withReferences - also load category and UOM of each item
	 * @param type - bit mask, which type to shoose
	 * @param onlyNotZeroQuantity - only goods with non-zero quantity
	 */
	public ArrayList<Good> getList(String selection, int inCategoryId, boolean withReferences, int type, boolean onlyNotZeroQuantity){
		// This column list must include every column that getListSql reads by name.
		String sql = "select Good.Id, Good.Name, Good.GoodsCategoryId, Good.UOMId, Good.Quantity, " +
				"Good.DefaultQuantity, Good.QuantityInPack, Good.Price1, Good.GoodType, Good.SKU, Good.MostImportantGoodsItem"+
				" from Good inner join GoodsCategory on Good.GoodsCategoryId=GoodsCategory.Id";
		return getListSql(sql, selection, inCategoryId, 0,withReferences, type, onlyNotZeroQuantity);
	}
	
	/**
	 * General method for get goods list elements
	 * @param sql - base select SQL statement
	 * @param selection - string for search in good name or SKU
	 * @param inCategoryId - search in category
	 * @param documentId -  get list for any document
	 * @param withReferences - also load category and UOM of each item
	 * @param type - bit mask, which type to choose
	 * @param onlyNotZeroQuantity - only goods with non-zero quantity
	 */
	public ArrayList<Good> getListSql(String sql, String selection, int inCategoryId, int documentId, boolean withReferences, int type, boolean onlyNotZeroQuantity){
		if(selection == null){
			selection="";
		}
		ArrayList<Good> list = new ArrayList<Good>();
		String where = "";
		if (inCategoryId > 0) {
			where = " where (GoodsCategoryId = "+Integer.toString(inCategoryId)+")";
		}
		if (documentId > 0) {
			where = where.equalsIgnoreCase("") ? " where": where+" and";
			where+=" (DocumentId = "+Integer.toString(documentId)+")";
		}
		// A good matches when its GoodType shares any bit with the mask, e.g. type 3 matches
		// GoodType 1, 2 or 3.
		if(type != 0) {
			where = where.equalsIgnoreCase("") ? " where": where+" and";
			where+=" ((GoodType & "+Integer.toString(type)+"))";
		}
		if(onlyNotZeroQuantity){
            where = where.equalsIgnoreCase("") ? " where": where+" and";
            where+=" (Quantity <> 0)";
		}
        // Sorted by category name, then good name. COLLATE LOCALIZED is Android's locale-aware
        // collation.
        sql += " "+where+" order by GoodsCategory.Name, Good.Name "+
		" COLLATE LOCALIZED ASC";
		Cursor c = db.rawQuery(sql, null); 
		if (c.getCount() > 0) {
			int count = 0;
			// Get cached lists;
			GoodsCategoryAdapter categoryAdapter = new GoodsCategoryAdapter(context);
			UOMAdapter uomAdapter = new UOMAdapter(context);
			ArrayList<GoodsCategory> listGC = new ArrayList<GoodsCategory>();
			ArrayList<UOM> listUOM = new ArrayList<UOM>();
			// Categories and UOMs are loaded once and looked up in memory, instead of one query
			// per good.
			if(withReferences){			
				categoryAdapter.open(db);
				listGC = categoryAdapter.getList(null);
				uomAdapter.open(db);
				listUOM = uomAdapter.getList(null);				
			}
			c.moveToFirst();
			do {
				Good g = new Good();
				g.Name = c.getString(c.getColumnIndex("Name"));
				g.Id = c.getInt(c.getColumnIndex("Id"));
				g.GoodsCategoryId = c.getInt(c.getColumnIndex("GoodsCategoryId"));
				g.UOMId = c.getInt(c.getColumnIndex("UOMId"));
				g.Price1 = c.getDouble(c.getColumnIndex("Price1"));
				g.Quantity = c.getDouble(c.getColumnIndex("Quantity"));
				g.DefaultQuantity = c.getDouble(c.getColumnIndex("DefaultQuantity"));
				g.QuantityInPack = c.getDouble(c.getColumnIndex("QuantityInPack"));
				g.SKU = c.getString(c.getColumnIndex("SKU"));
				g.GoodType = c.getInt(c.getColumnIndex("GoodType"));
				g.MostImportantGoodsItem = c.getInt(c.getColumnIndex("MostImportantGoodsItem"));
				if(selection != ""){
					// The match is case-insensitive, on the name first and then the SKU. When
					// either matches, both fields are passed through FilterHTMLSelection.
					int index = g.Name.toLowerCase().indexOf(selection.toLowerCase());
					if(index<0){
						index = g.SKU.toLowerCase().indexOf(selection.toLowerCase());
					}
					if(index>=0){
						// found ok
						//Prepare string for bold in selection result
						g.Name = FilterHTMLSelection(g.Name,selection);
						g.SKU = FilterHTMLSelection(g.SKU,selection);
					} else { 
						// not found - go to next item
						continue; 
					}
				}
				if(!withReferences) {
					list.add(g); 
				} else {
					// get additional data
					g.setGoodsCategory(categoryAdapter.getItem(g.GoodsCategoryId, listGC));
					g.setUOM(uomAdapter.getItem(g.UOMId, listUOM));
					list.add(g);
				}
				// Counts only rows that passed the text filter.
				count++;
			} while (c.moveToNext());
			if(count<=0){ //All items are filtered out
				addNullItem(list);
			} 
		} else {
			addNullItem(list);
		}
		c.close();
		return list;
	}
	/**
	 * Placeholder row with Id 0 and the "no items" text. GoodsCategoryAdapter.getGoodsCount
	 * recognises it by Id 0.
	 */
	private void addNullItem(ArrayList<Good> list) {
		Good g = new Good();
		g.Id = 0;
		g.Name = context.getString(R.string.txtNoItemsFound);
		list.add(g);
	}
	/**
	 * Refused while a document references the good; the message names that document's Id and
	 * approval date. Barcodes and images are removed after the good row.
	 */
	public void deleteItem(Good g) throws DeleteItemException {
		DocumentDetailAdapter docDetAdapter = new DocumentDetailAdapter(context);
		docDetAdapter.open(db);
		GoodsDocument d = docDetAdapter.isGoodHaveReferences(g.Id);
		if(d != null) {
			throw new DeleteItemException(context, R.string.msgDocumentForGoodExist,
					g.Name, Integer.toString(d.Id),
					DateUtils.getDateToString(d.DateOfApprove));
		}
		super.deleteItem(g.Id);
		db.delete("Barcode", "GoodId="+Integer.toString(g.Id), null);
		db.delete("GoodsImage", "GoodId=?", new String[] {Integer.toString(g.Id)});
	}

	/**
	 * Get good item by barcode integer number;
	 * @param barcode - string - integer number;
	 * @param context - current context
	 * @return - good item null if not found
	 */
	public static Good getGoodItemByBarcode(String barcode, Context context){
		DBAdapter	db = new DBAdapter(context);
		db.open();
		Good g = db.goodAdapter.getItem(barcode);
		db.close();
		return g;
	}

	/**
	 * Average purchase price of the good, weighted by the current quantity of its purchase parties
	 * @param goodId - good item id
	 * @param context - current context
	 * @return - average price, 0 if there is no quantity left
	 */
	public static double getPurchasePriceMiddle(int goodId, Context context){
		DBAdapter	db = new DBAdapter(context);
		db.open();
		double result = 0.0;
		double sum = 0.0;
		double quantity = 0.0;
		for(DocumentDetail dd : db.documentDetailAdapter.getPurchaseParties(goodId, false, false)){
			sum += dd.CurrentQuantity * dd.PurchasePrice;
			quantity += dd.CurrentQuantity;
		}
		if(quantity > 0.0){
			result = sum / quantity;
		}
		db.close();
		return result;
	}
	
}
