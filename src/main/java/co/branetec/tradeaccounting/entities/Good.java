/*
 * Describes a catalogue good: its category and unit of measure, five price levels, pack and
 * default quantities, and lists of barcodes, service barcodes and label images. The linked UOM and
 * GoodsCategory objects keep UOMId and GoodsCategoryId in step whenever they are set or read, so
 * the ids stay right for storage. The barcode and image list helpers create a missing list where
 * needed and ignore positions past the end. update writes the good through GoodAdapter on a
 * database the caller has already opened, and getCopy clones the good and gives the copy its own
 * category copy.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.data.adapters.GoodAdapter;
import co.branetec.tradeaccounting.export.ServiceBarcodeClass;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class Good extends BaseDictionaryClass implements Serializable {

	private static final long serialVersionUID = -651207154626158594L;
	
	public int State;
	public int GoodsCategoryId = 0;
	public int UOMId = 0;
	public String SKU = "";
	public double Quantity = 0;
	/**
	 * Defaults to 0 here, unlike DocumentDetail, where a line's pack size starts at 1.
	 */
	public double QuantityInPack = 0;
	public double DefaultQuantity = 0;
	public int MostImportantGoodsItem = 0;
	public double Price1 = 0;
	public double Price2 = 0;
	public double Price3 = 0;
	public double Price4 = 0;
	public double Price5 = 0;
	public String Comment = "";
	public String Description = "";
	public int GoodType = TAConstants.GoodType.Good;

	public DocumentDetail documentDetailInDocument = null;
	/**
	 * Set by setServiceBarcodes to the first entry of the new list, or null when that list is null
	 * or empty.
	 */
	public ServiceBarcodeClass selectedServiceBarcodeItem = null;
	
	private UOM uOM;
	private GoodsCategory goodsCategory;
	public ArrayList<ServiceBarcodeClass> serviceBarcodes;
	
	public ArrayList<Barcode> listBarcodes = new ArrayList<Barcode>();

	public ArrayList<GoodsImage> listGoodsImages = new ArrayList<GoodsImage>();
	
	/**
	 * Reading the unit also copies its Id into UOMId, so the stored id picks up the unit's Id even
	 * if it changed after setUOM.
	 */
	public UOM getUOM() {
		if (uOM != null)
			UOMId = uOM.Id;
		return uOM;
	}
	
	public void setUOM(UOM uOM) {
		this.uOM = uOM;
		if (this.uOM != null)
			UOMId = this.uOM.Id;
		else
			UOMId = 0;
	}
	
	public GoodsCategory getGoodsCategory() {
		if (goodsCategory != null)
			GoodsCategoryId = goodsCategory.Id;
		return goodsCategory;
	}
	
	public void setGoodsCategory(GoodsCategory goodsCategory) {
		this.goodsCategory = goodsCategory;
		if (this.goodsCategory != null)
			GoodsCategoryId = this.goodsCategory.Id;
		else
			GoodsCategoryId = 0;
	}
	
	/**
	 * Parses with the default locale's number format; on failure Price1 keeps its old value and
	 * the ParseException is returned rather than thrown, with null meaning success. The other
	 * parse setters below follow the same pattern.
	 */
	public ParseException setPrice1Parse(String text) {
		try {
			Price1 = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public String getSalePrice1Formatted() {
		return Utils.MoneyFormat(Price1);
	}

	public String getSalePrice2Formatted() {
		return Utils.MoneyFormat(Price2);
	}

	public String getSalePrice3Formatted() {
		return Utils.MoneyFormat(Price3);
	}

	public String getSalePrice4Formatted() {
		return Utils.MoneyFormat(Price4);
	}

	public String getSalePrice5Formatted() {
		return Utils.MoneyFormat(Price5);
	}
	
	public ParseException setPrice2Parse(String text) {
		try {
			Price2 = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setPrice3Parse(String text) {
		try {
			Price3 = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setPrice4Parse(String text) {
		try {
			Price4 = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setPrice5Parse(String text) {
		try {
			Price5 = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setQuantityInPackParse(String text) {
		try {
			QuantityInPack = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setDefaultQuantityParse(String text) {
		try {
			DefaultQuantity = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	/**
	 * The caller owns db and must have it open; an UpdateException from GoodAdapter.update is
	 * passed on to the caller.
	 */
	public void update(Context context, SQLiteDatabase db) throws UpdateException {
		GoodAdapter goodAdapter = new GoodAdapter(context);
		goodAdapter.open(db);
		goodAdapter.update(this);
	}
	
	public void insertBarcodeItem(Barcode newItem) {
		if (this.listBarcodes == null)
			this.listBarcodes = new ArrayList<Barcode>();
		this.listBarcodes.add(newItem);
	}
	
	/**
	 * Only indexes at or past the end are skipped; a negative index goes on to ArrayList.set,
	 * which throws IndexOutOfBoundsException.
	 */
	public void updateBarcodeItem(Barcode item, int index) {
		if (this.listBarcodes == null)
			return;
		if (index >= this.listBarcodes.size())
			return;
		this.listBarcodes.set(index, item);
	}
	
	/**
	 * ArrayList.remove drops only the first element equal to item and does nothing if none
	 * matches.
	 */
	public void removeBarcodeItem(Barcode item) {
		if (this.listBarcodes == null)
			return;
		this.listBarcodes.remove(item);
	}
	
	/**
	 * withoutImage affects only the category copy, whose Image1 is dropped; if cloning is refused,
	 * the stack trace is printed and null is returned.
	 */
	public Good getCopy(boolean withoutImage){
		Good newGood = null;
		try {
			newGood = (Good)this.clone();
			if (this.getGoodsCategory() != null)
				newGood.setGoodsCategory(this.getGoodsCategory().getCopy(withoutImage));
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newGood;
	}

	public ArrayList<ServiceBarcodeClass> getServiceBarcodes() {
		return serviceBarcodes;
	}

	/**
	 * Replacing the list also resets the selection to its first entry, e.g. a list of three
	 * barcodes selects the one at index 0.
	 */
	public void setServiceBarcodes(ArrayList<ServiceBarcodeClass> serviceBarcodes) {
		this.serviceBarcodes = serviceBarcodes;
		if ((this.serviceBarcodes != null) && (this.serviceBarcodes.size() > 0))
			selectedServiceBarcodeItem = this.serviceBarcodes.get(0);
		else
			selectedServiceBarcodeItem = null;
	}
	
	/**
	 * Delegates to GoodAdapter with this good's Id and the context; no other field of the good is
	 * used.
	 */
	public double getPurchasePriceMiddle(Context context){
		return GoodAdapter.getPurchasePriceMiddle(this.Id, context);		
	}

	//Изображения
	
	public GoodsImage getFirstImage() {
		// A null list is replaced with an empty one so later calls find a list; an empty list
		// yields null.
		if (this.listGoodsImages == null)
			this.listGoodsImages = new ArrayList<GoodsImage>();
		if (this.listGoodsImages.size() <= 0)
			return null;
		return this.listGoodsImages.get(0);
	}
	
	/**
	 * Вставка изображения в основной список изображений-этикеток товара.
	 * @param newItem - новое изображение-этикетка для вставки в конец основного списка изображений
	 */
	public void insertGoodsImage(GoodsImage newItem) {
		if (this.listGoodsImages == null)
			this.listGoodsImages = new ArrayList<GoodsImage>();
		this.listGoodsImages.add(newItem);
	}
	
	/**
	 * Замена изображения на указанной позиции.
	 * Если список не существовал, то создаётся пустой.
	 * Если список пуст и позиция равна 0, то изображение добавляется в список.
	 * Если позиция выходит за пределы списка, то ничего не производится.
	 * @param newItem новое изображение, которое заменяет существующее или добавляется в пустой список
	 * @param index позиция заменяемого изображения
	 */
	public void updateGoodsImage(GoodsImage newItem, int index) {
		if (this.listGoodsImages == null)
			this.listGoodsImages = new ArrayList<GoodsImage>();
		// Position 0 in an empty list is the one out-of-range index that appends; index 1 on an
		// empty list, for example, is ignored.
		if ((index == 0) && (this.listGoodsImages.size() == 0)) {
			this.insertGoodsImage(newItem);
			return;
		}
		if (index >= this.listGoodsImages.size())
			return;
		this.listGoodsImages.set(index, newItem);
	}	
	
	/**
	 * Замена данных изображения на указанной позиции.
	 * Если список не существовал, то создаётся пустой.
	 * Если список пуст и позиция равна 0, то в список добавляется новое изображение с этими данными.
	 * Если позиция выходит за пределы списка, то ничего не производится.
	 * @param newItem новые данные изображения
	 * @param index позиция заменяемого изображения
	 */
	public void updateGoodsImage(byte[] newItem, int index) {
		if (this.listGoodsImages == null)
			this.listGoodsImages = new ArrayList<GoodsImage>();
		if ((index == 0) && (this.listGoodsImages.size() == 0)) {
			// The new image is tied to this good through GoodId.
			GoodsImage gi = new GoodsImage();
			gi.GoodId = this.Id;
			gi.Image1 = newItem;
			this.insertGoodsImage(gi);
			return;
		}
		if (index >= this.listGoodsImages.size())
			return;
		// Replaces the byte data of the existing GoodsImage object in place rather than putting a
		// new element in the list.
		this.listGoodsImages.get(index).Image1 = newItem;
	}
	
	public void removeGoodsImage(GoodsImage item) {
		if (this.listGoodsImages == null)
			return;
		this.listGoodsImages.remove(item);
	}
}
