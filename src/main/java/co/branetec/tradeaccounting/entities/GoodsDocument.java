/*
 * Holds the goods lines of a trade document and derives its totals, discount, markup and profit
 * from them. Each edit to the line list, and setDiscount, ends in the abstract calcAmount, so
 * subclasses keep Amount, sale totals and the cached Discount in step with the lines. Approve and
 * rollback hooks refuse documents with no lines, and rollback also refuses once payment documents
 * exist. documentDetailNew prices a new line from the contractor's discount type, and
 * documentDetailEdit opens the line editor for a result.
 */
package co.branetec.tradeaccounting.entities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import co.branetec.agclasses.exceptions.ApproveException;
import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.IncorrectGoodTypeException;
import co.branetec.agclasses.exceptions.ItemNotFoundException;
import co.branetec.agclasses.exceptions.RollbackException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.document.EditorDocumentDetail;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.DocumentAdapter;
import co.branetec.tradeaccounting.data.adapters.DocumentDetailAdapter;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class GoodsDocument extends Document {
	
	private static final long serialVersionUID = 3644796100644895576L;

	/**
	 * Kept equal to deliveryPoint's Id by the setter and getter; 0 means no delivery point.
	 */
	public int DeliveryPointId = 0;
	private DeliveryPoint deliveryPoint = null;
	public double TaxRate = 0.0;
	public double TaxAmount = 0.0;
	public double Discount = 0.0;
	/**
	 * Replaced wholesale by loadDetail; the methods that read or change it assume it holds the
	 * current lines.
	 */
	public ArrayList<DocumentDetail> detail = new ArrayList<DocumentDetail>();
	
	/**
	 * Setting null also resets DeliveryPointId to 0, so the id never points at a dropped object.
	 */
	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
		if (this.deliveryPoint != null) {
			this.DeliveryPointId = this.deliveryPoint.Id;
		} else {
			this.DeliveryPointId = 0;
		}
	}

	public DeliveryPoint getDeliveryPoint() {
		// Re-syncs the id on each read in case the held object's Id changed after it was set.
		if (this.deliveryPoint != null)
			this.DeliveryPointId = deliveryPoint.Id;
		return deliveryPoint;
	}


	public String getTaxRateFormatted(){
		return Utils.PercentFormat(TaxRate);
	}

	public String getTaxAmountWithMoneyName(){
		return Utils.MoneyFormat(TaxAmount);
	}

	public String getTaxAmountFormattedTwoChars(){
		return Utils.NumberFormat(TaxAmount, 2);
	}
	
	/**
	 * Sums each line's discount; subclass calcAmount stores this result in Discount.
	 */
	public double calcDiscount(){
		double discount = 0.0;
		for (DocumentDetail line : detail) {
			discount += line.getDiscountSum();
		}
		return discount;
	}
	
	public double getDiscount() {
		return Discount;
	}

	public String getDiscountFormatted() {
		return Utils.MoneyFormat(getDiscount());
	}
	
	/**
	 * Values the lines at each good's Price1 rather than at the line SalePrice, giving the base
	 * that setDiscount and setDiscountPercent spread a discount over.
	 */
	public double getSaleAmountFromDictionaryPrices(){
		double saleAmount = 0.0;
		for (DocumentDetail line : detail) {
			saleAmount += line.getGoodItem().Price1 * line.Quantity;
		}
		return saleAmount;
	}

	/**
	 * Turns an absolute discount into one fraction for every line: with a Price1 total of 200 and
	 * newDiscount 20, each line gets 0.1. A zero or negative base returns early so nothing is
	 * divided by zero.
	 */
	public void setDiscount(double newDiscount) {
		double saleAmount = getSaleAmountFromDictionaryPrices();
		if (saleAmount <= 0)
			return;
		double newDiscountPercent = newDiscount / saleAmount;
		for (DocumentDetail line : detail) {
			line.setDiscountPercent(newDiscountPercent);
			// Rounds SalePrice to three decimals, for example 12.34567 becomes 12346 then 12.346.
			line.SalePrice = Math.round(line.SalePrice * 1000);
			line.SalePrice /= Double.parseDouble("1000");
		}
		this.calcAmount();
	}
	
	/**
	 * Discount as a share of the pre-discount total: a sale amount of 90 with discount 10 gives 10
	 * / 100 = 0.1; a zero total gives 0.0.
	 */
	public double getDiscountPercent() {
		if (getSaleAmount() + getDiscount() != 0) {
			return getDiscount() / (getSaleAmount() + getDiscount());
		} else {
			return 0.0;
		}
	}

	public String getDiscountPercentFormatted(){
		return Utils.PercentFormat(getDiscountPercent());
	}
	
	public void setDiscountPercent(double disc) {
		setDiscount(disc * getSaleAmountFromDictionaryPrices());
	}
	
	/**
	 * Markup over purchase cost, for example sale 125 on purchase 100 gives 0.25; with no positive
	 * purchase amount it returns 1.0.
	 */
	public double getMarkupPercent() {
		if (getPurchaseAmount() > 0) {
			return (getSaleAmount() - getPurchaseAmount()) / getPurchaseAmount();
		} else {
			return 1.0;
		}
	}
	
	public String getMarkupPercentFormatted(){
		return NumberFormat.getPercentInstance().format(getMarkupPercent());
	}

	public double getProfit() {
		return getSaleAmount() - getPurchaseAmount();
	}
	
	public String getProfitFormatted(){
		return Utils.MoneyFormat(getProfit());
	}
	
	public String getPurchaseAmountWithMoneyName(){
		return Utils.MoneyFormat(getPurchaseAmount());
	}
	
	public String getSaleAmountWithMoneyName() {
		return Utils.MoneyFormat(getSaleAmount());
	}
	
	public String getSaleAmountFormattedTwoChars(){
		return Utils.NumberFormat(getSaleAmount(), 2);
	}
	
	/**
	 * At most one line per good: a line with the same GoodId is replaced in place instead of
	 * added, and both paths end in calcAmount.
	 */
	public void addDetailItem(DocumentDetail item) {
		if (detail == null)
			detail = new ArrayList<DocumentDetail>();
		for (int i = 0; i < detail.size(); ++i) {
			if (detail.get(i).GoodId == item.GoodId) {
				updateDetailItem(item, i);
				return;
			}
		}
		detail.add(item);
		calcAmount();
	}
	
	/**
	 * Positions at or past the end are ignored silently; a negative position reaches set and
	 * throws IndexOutOfBoundsException.
	 */
	public void updateDetailItem(DocumentDetail item, int position) {
		if (detail == null)
			return;
		if (position >= detail.size())
			return;
		detail.set(position, item);
		calcAmount();
	}
	
	public void removeDetailItem(DocumentDetail item) {
		if (detail == null)
			return;
		// Removes by equals and recalculates even when nothing matched.
		detail.remove(item);
		calcAmount();
	}
	
	public void detailSortByName() {
		Collections.sort(detail, new DetailSortByName());
	}
	
	public void detailSortById() {
		Collections.sort(detail, new DetailSortById());		
	}
	
	/**
	 * Lines whose good is not loaded compare as equal, so they keep no defined order against
	 * others.
	 */
	private class DetailSortByName implements Comparator<DocumentDetail> {
		@Override
		public int compare(DocumentDetail object1, DocumentDetail object2) {
			if (object1.getGoodItem() != null && object2.getGoodItem() != null)
				return object1.getGoodItem().Name.compareToIgnoreCase(object2.getGoodItem().Name);
			else 
				return 0;
		}
	}
	
	private class DetailSortById implements Comparator<DocumentDetail> {

		@Override
		public int compare(DocumentDetail object1, DocumentDetail object2) {
			return object1.Id - object2.Id;
		}
		
	}
	
	/**
	 * Uses the caller's open database and leaves it open; the adapter reads the lines stored for
	 * this document's Id.
	 */
	public void loadDetail(Context context, SQLiteDatabase db){
		DocumentDetailAdapter detailAdapter = new DocumentDetailAdapter(context);
		detailAdapter.open(db);
		detail = detailAdapter.getList(this.Id);
	}
	
	/**
	 * Opens its own connection and closes it after loading, for callers without a database handle.
	 */
	public void loadDetail(Context context){
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		this.loadDetail(context, dbAdapter.getDatabase());
		dbAdapter.close();
	}
	
	@Override
	protected void innerApprove(Context context, SQLiteDatabase db)
			throws ApproveException, UpdateException {
		// A document without lines cannot be approved; AmountPaid starts again from zero.
		if (detail == null || detail.size() == 0){
			throw new ApproveException(context, R.string.msgNoDetail);
		}
		AmountPaid = 0.0;
	}

	@Override
	protected void innerRollback(Context context, SQLiteDatabase db)
			throws RollbackException, UpdateException, DeleteItemException,
			ItemNotFoundException {
		// Rollback needs lines, and is refused while any payment document is linked to this
		// document's Id.
		if (detail == null || detail.size() == 0){
			throw new RollbackException(context, R.string.msgNoDetail);
		}
		DocumentAdapter documentAdapter = new DocumentAdapter(context);
		documentAdapter.open(db);
		if (documentAdapter.getPaymentDocumentList(Id).size()>0){
			throw new RollbackException(context, R.string.msgRollbackPaymentExists);
		}
		AmountPaid = 0.0;
	}
	
	/**
	 * Subclasses recompute their totals and Discount here; every line mutation in this class calls
	 * it.
	 */
	public abstract void calcAmount();
	
	public abstract double getPurchaseAmount();
	
	public abstract double getSaleAmount();
	
	public double getSumQuantity(){
		if (detail==null){
			return 0.0;
		}
		// Sums getQuantity() rather than the Quantity field; a null list gives 0.0.
		double sumQantity = 0.0;
		for (DocumentDetail item : detail){
			sumQantity += item.getQuantity();
		}
		return sumQantity;
	}

	public DocumentDetail documentDetailNew(Good newGood) throws IncorrectGoodTypeException {
		// Purchase invoices accept only stock goods, so any other good type is rejected before a
		// line is built.
		if ((DocumentType == TAConstants.DocumentType.PurchaseInvoice)&&(newGood.GoodType != TAConstants.GoodType.Good)){
			//Complain about wrong good type
			throw new IncorrectGoodTypeException();			
		}
		if (detail == null) 
			detail = new ArrayList<DocumentDetail>();
		// If the good already has a line, that same line object is returned instead of a new one.
		for (DocumentDetail dl: detail){
			if (dl.getGoodItem().Id == newGood.Id){
				return dl;
			}
		}
		// The new line is returned without being added to detail.
		DocumentDetail newLine = new DocumentDetail();
		newLine.setGoodItem(newGood);
		newLine.setQuantityInPack(newGood.QuantityInPack);
		newLine.Quantity = newGood.DefaultQuantity;
//		Calculate newLine.SalePrice
		if ((DocumentType == TAConstants.DocumentType.SalesInvoice)||(DocumentType == TAConstants.DocumentType.CustomerOrder)){
			if (getContractorItem().DiscountType == TAConstants.DiscountType.Fixed){
				newLine.SalePrice = + newGood.Price1;
				newLine.setDiscountPercent(getContractorItem().DiscountPercent);
			}
			if (getContractorItem().DiscountType == TAConstants.DiscountType.Price1)
				newLine.SalePrice = newGood.Price1;
			if (getContractorItem().DiscountType == TAConstants.DiscountType.Price2)
				newLine.SalePrice = newGood.Price2;
			if (getContractorItem().DiscountType == TAConstants.DiscountType.Price3)
				newLine.SalePrice = newGood.Price3;
			if (getContractorItem().DiscountType == TAConstants.DiscountType.Price4)
				newLine.SalePrice = newGood.Price4;
			if (getContractorItem().DiscountType == TAConstants.DiscountType.Price5)
				newLine.SalePrice = newGood.Price5;
		} else {
			newLine.SalePrice = newGood.Price1;
		}
		return newLine;
	}
	
	public void documentDetailEdit(DocumentDetail selectedLine, Activity agent){
		// Approved documents are read-only, so the editor is not opened.
		if ((Status&TAConstants.Status.Approved) > 0){
			return;
		}
		Intent in = new Intent(agent.getApplicationContext(), EditorDocumentDetail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("DocumentType", DocumentType);
		// The line travels serialized, so the editor works on a copy and its result returns to the
		// agent activity under requestEditorDetailEdit.
		bundle.putSerializable("DOCUMENT_DETAIL_ITEM", selectedLine);
		in.putExtras(bundle);
		Log.w("GoodsDocument documentDetailEdit","activity before start "+selectedLine.getGoodItem().Name);
		agent.startActivityForResult(in,GrandMenuItem.requestEditorDetailEdit);
		Log.w("GoodsDocument documentDetailEdit","activity was started");		
	}
	
}
