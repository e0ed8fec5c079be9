/*
 * Holds one line of a goods document: a good, quantities split into full packs plus a loose
 * remainder, and sale and purchase prices from which amounts, markup, profit and discount against
 * the good's Price1 are derived. GoodId and DocumentId are kept in step with the linked Good and
 * GoodsDocument objects each time those are set or read. The quantity setters keep Quantity equal
 * to QuantityInPack * QuantityPack + QuantityAdd. The text setters parse with the default locale's
 * number format and return the ParseException instead of throwing it.
 */
package co.branetec.tradeaccounting.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.GoodAdapter;

import java.text.NumberFormat;
import java.text.ParseException;

public class DocumentDetail extends BaseEntityClass {
	
	private static final long serialVersionUID = -8914445250045714157L;
	
	public int DocumentId;
	public int GoodId = 0;
	public double CurrentQuantity = 0;
	public double Quantity = 0;
	/**
	 * Defaults to 1 so a new line counts single units; setQuantity resets values of zero or below
	 * to 1 before dividing.
	 */
	public double QuantityInPack = 1;
	public double QuantityPack = 0;
	public double QuantityAdd = 0;
	public double SalePrice = 0;
	public double PurchasePrice = 0;
	
	private Good _Good;
	private GoodsDocument _Document;
	
	public Good getGoodItem() {
		if (_Good != null)
			GoodId = _Good.Id;
		return _Good;
	}
	
	public void setGoodItem(Good goodItem) {
		_Good = goodItem;
		if (_Good != null)
			GoodId = _Good.Id;
		else
			GoodId = 0;
	}
	
	public GoodsDocument getDocument(){
		if (_Document != null)
			DocumentId = _Document.Id;
		return _Document;
	}
	
	public void setDocument(GoodsDocument document) {
		_Document = document;
		if (_Document != null)
			DocumentId = _Document.Id;
		else
			DocumentId = 0;
	}

	public double getQuantity() {
		return Quantity;
	}

	public void setQuantity(double quantity) {
		Quantity = quantity;
		if (QuantityInPack <= 0)//защита от деления на ноль
			QuantityInPack = 1;
		// Splits the total into whole packs and a remainder, e.g. Quantity 25 with 12 in a pack
		// gives QuantityPack (int)(25/12) = 2 and QuantityAdd 25 - 24 = 1.
		QuantityPack = (int) (Quantity / QuantityInPack);
		QuantityAdd = Quantity - QuantityInPack * QuantityPack;
	}

	public double getQuantityInPack() {
		return QuantityInPack;
	}

	public void setQuantityInPack(double quantityInPack) {
		QuantityInPack = quantityInPack;
		// Keeps the pack and loose counts and rebuilds the total from them, e.g. 2 packs and 1
		// loose become 2 * 10 + 1 = 21 when the pack size changes to 10.
		Quantity = calculateQuantity();
	}

	public double getQuantityPack() {
		// With no positive pack size each unit counts as its own pack, so the stored QuantityPack
		// is overwritten with Quantity before returning.
		if (QuantityInPack <= 0)
			QuantityPack = Quantity;
		return QuantityPack;
	}

	public void setQuantityPack(double quantityPack) {
		QuantityPack = quantityPack;
		Quantity = calculateQuantity();
	}

	public double getQuantityAdd() {
		return QuantityAdd;
	}

	public void setQuantityAdd(double quantityAdd) {
		// Negative loose counts are stored as 0 before the total is rebuilt, e.g. 2 packs of 12
		// with -3 gives Quantity 24.
		if (quantityAdd < 0)//защита от отрицательний приход
			QuantityAdd = 0;
		else
			QuantityAdd = quantityAdd;
		Quantity = calculateQuantity();
	}
	
	private double calculateQuantity() {
		return QuantityInPack * QuantityPack + QuantityAdd;
	}

	public String getSalePriceWithMoneName() {
		return Utils.MoneyFormat(SalePrice);
	}
	
	public String getSalePriceFormattedTwoChars() {
		return Utils.NumberFormat(SalePrice, 2);
	}
	
	public double getSaleAmount() {
		return SalePrice * Quantity;
	}
	
	public String getSaleAmountWithMoneyName() {
		return Utils.MoneyFormat(getSaleAmount());
	}
	
	public String getSaleAmountFormattedTwoChars() {
		return Utils.NumberFormat(getSaleAmount(), 2);
	}
	
	public String getPurchasePriceFormatted() {
		return Utils.MoneyFormat(PurchasePrice);
	}
	
	public double getPurchaseAmount() {
		return getQuantity() * PurchasePrice;
	}
	
	public String getPurchaseAmountFormatted() {
		return Utils.MoneyFormat(getPurchaseAmount());
	}
	
	/**
	 * Markup as a fraction of purchase price: buying at 50 and selling at 80 gives 0.6, shown as
	 * 60% by getMarkupPercentFormatted; with no positive purchase price it reports 1.00.
	 */
	public double getMarkupPercent() {
		if (PurchasePrice > 0)
			return (SalePrice - PurchasePrice) / PurchasePrice;
		else
			return 1.00;
	}
	
	public String getMarkupPercentFormatted() {
		return NumberFormat.getPercentInstance().format(getMarkupPercent());
	}
	
	public double getProfit() {
		return (getSaleAmount() - getPurchaseAmount());
	}
	
	public String getProfitFormatted() {
		return Utils.MoneyFormat(getProfit());
	}
	
	/**
	 * Discount per unit is the good's Price1 minus this line's SalePrice, e.g. 100 - 80 = 20; with
	 * Quantity 3 getDiscountSum gives 60 and getDiscountPercent 20 / 100 = 0.2.
	 */
	public double getDiscount() {
		if (getGoodItem() != null)
			return getGoodItem().Price1 - SalePrice;
		else
			return 0;
	}
	
	public String getDiscountFormatted() {
		return Utils.MoneyFormat(getDiscount());
	}
	
	public double getDiscountSum() {
		if (getGoodItem() != null)
			return getDiscount() * Quantity;
		else
			return 0;
	}
	
	public String getDiscountSumFormatted() {
		return Utils.MoneyFormat(getDiscountSum());
	}
	
	public double getDiscountPercent() {
		if (getGoodItem() != null && getGoodItem().Price1 > 0)
			return getDiscount() / getGoodItem().Price1;
		else
			return 0;
	}
	
	/**
	 * Inverse of getDiscountPercent: value 0.2 on Price1 100 sets SalePrice to 80; values above
	 * 1.00 are capped so the price stops at 0. Nothing changes when no good is linked.
	 */
	public void setDiscountPercent(double value) {
		if (getGoodItem() != null) {
			if (value > 1.00)
				value = 1.00;
			this.SalePrice = (getGoodItem().Price1 - getGoodItem().Price1 * value);
		}
	}
	
	public String getDiscountPercentFormatted() {
		return Utils.PercentFormat(getDiscountPercent());
	}
	
	/**
	 * Returns null on success; on a ParseException nothing is changed and the exception is handed
	 * back to the caller.
	 */
	public ParseException setQuantityInPackParse(String text) {
		try {
			double value = NumberFormat.getNumberInstance().parse(text).doubleValue();
			setQuantityInPack(value);
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setQuantityParse(String text) {
		try {
			double value = NumberFormat.getNumberInstance().parse(text).doubleValue();
			setQuantity(value);
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setPurchasePriceParse(String text) {
		try {
			PurchasePrice = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}
	
	public ParseException setSalePriceParse(String text) {
		try {
			SalePrice = NumberFormat.getNumberInstance().parse(text).doubleValue();
			return null;
		} catch (ParseException e) {
			return e;
		}		
	}

	/**
	 * Looks up the good by the current GoodId on a database the caller has open; setGoodItem then
	 * resyncs GoodId, so a null result resets it to 0.
	 */
	public void loadGoodItem(Context context, SQLiteDatabase db) {
		GoodAdapter adapter = new GoodAdapter(context);
		adapter.open(db);
		setGoodItem(adapter.getItem(GoodId));
	}
	
	/**
	 * Opens and closes its own DBAdapter around the lookup, for callers that hold no database
	 * handle.
	 */
	public void loadGoodItem(Context context) {
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		loadGoodItem(context, dbAdapter.getDatabase());
		dbAdapter.close();
	}
	
	/**
	 * Builds an unsaved duplicate with Id 0 that shares the same Good object; only DocumentId is
	 * carried over, not the linked GoodsDocument object.
	 */
	public DocumentDetail getCopy(){
		DocumentDetail newDocumentDetail = new DocumentDetail();
		newDocumentDetail.Id = 0;
		newDocumentDetail.CurrentQuantity = this.CurrentQuantity;
		newDocumentDetail.DocumentId = this.DocumentId;
		newDocumentDetail.GoodId = this.GoodId;
		newDocumentDetail._Good = this._Good;
		newDocumentDetail.PurchasePrice = this.PurchasePrice;
		newDocumentDetail.Quantity = this.Quantity;
		newDocumentDetail.QuantityInPack = this.QuantityInPack;
		newDocumentDetail.QuantityPack = this.QuantityPack;
		newDocumentDetail.QuantityAdd = this.QuantityAdd;
		newDocumentDetail.SalePrice = this.SalePrice;
		return newDocumentDetail;
	}
	
}
