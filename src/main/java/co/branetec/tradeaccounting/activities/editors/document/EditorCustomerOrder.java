/*
 * Customer order editor built on EditorGoodsDocument. It tells the base class how to obtain an
 * order: from the database by id, as a new numbered order, or from a bundle. It keeps the order
 * being edited on the application object rather than in the activity. After the base builds the
 * shared goods-document screen, onCreate hides the purchase amount, markup, profit and amount-paid
 * rows and then loads the data. loadDetail shows the discount and tax rows only when those values
 * are nonzero. After approval, the order is uploaded at once only for the TCUMobile application
 * type with the upload-immediately preference on.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.os.Bundle;
import android.view.Menu;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class EditorCustomerOrder extends EditorGoodsDocument {

	// Функция :		Получить объект из базы данных по коду
	// Возврат :		CustomerOrder
	// Параметры :
	//	documentId : 	код документа
	@Override
	protected CustomerOrder getDocumentById(int documentId) {
		CustomerOrder item;
		DBAdapter dbA = new DBAdapter(this);
		dbA.open();
		// A positive id reads the stored order. Zero or a negative id starts a new order that
		// takes its number and default tax rate from preferences.
		if (documentId > 0)
			item = dbA.customerOrderAdapter.getItem(documentId);
		else {
			item = new CustomerOrder();
			// получим для номера из списка доступных
			item.DocumentNumber = TAPreferences.getNewDocNumber(this,
					item.DocumentType);
			item.TaxRate = TAPreferences.getTaxRate(this);
		}
		dbA.close();
		return item;
	}

	// Функция :		Получить объект из пакета
	// Возврат :		CustomerOrder
	// Параметры :
	//	b : 			ссылка на пакет
	@Override
	protected CustomerOrder getDocumentFromBundle(Bundle b) {
		// Expects the order under "DOCUMENT"; any other stored type makes the cast throw.
		return (CustomerOrder) b.get("DOCUMENT");
	}

	// Функция :		Получить строку заголовка
	// Возврат :		Строка заголовка
	// Параметры :		нет
	@Override
	protected String getEditorTitle() {
		return getString(R.string.titleCustomerOrder);
	}

	@Override
	public CustomerOrder getDataItem() {
		// getDataItem and setDataItem share one slot on the application object. Every call
		// therefore sees the same order, and it outlives this activity instance for as long as the
		// process runs.
		TradeAccountingApplication app = (TradeAccountingApplication) getApplicationContext();
		return app.getCustomerOrder();
	}

	@Override
	public void setDataItem(
			BaseEntityClass document) {
		TradeAccountingApplication app = (TradeAccountingApplication) getApplicationContext();
		// The cast throws if the base class passes anything other than a CustomerOrder.
		app.setCustomerOrder((CustomerOrder) document);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These rows are hidden after super.onCreate has built the screen, because the fields
		// exist only from that point.
		rowPurchaseAmount.setVisibility(android.view.View.GONE);
		rowMarkup.setVisibility(android.view.View.GONE);
		rowProfit.setVisibility(android.view.View.GONE);
		rowAmountPaid.setVisibility(android.view.View.GONE);
		// Reloading passes the current changed flag through, so an edit already pending is not
		// marked as saved.
		loadData(getDataChanged());
	}

	@Override
	protected void loadDetail() {
		super.loadDetail();
		CustomerOrder customerOrder = getDataItem();
		txtTaxRate.setText(customerOrder.getTaxRateFormatted());
		txtTaxAmount.setText(customerOrder.getTaxAmountWithMoneyName());
		// For example, a discount of 0 hides both discount rows, while a discount of 5 shows them.
		// The tax rows follow TaxAmount in the same way.
		if (customerOrder.getDiscount() == 0) {
			rowDiscountPercent.setVisibility(android.view.View.GONE);
			rowDiscountSum.setVisibility(android.view.View.GONE);
		} else {
			rowDiscountPercent.setVisibility(android.view.View.VISIBLE);
			rowDiscountSum.setVisibility(android.view.View.VISIBLE);
		}
		if (customerOrder.TaxAmount == 0) {
			rowTaxAmount.setVisibility(android.view.View.GONE);
			rowTaxRate.setVisibility(android.view.View.GONE);
		} else {
			rowTaxAmount.setVisibility(android.view.View.VISIBLE);
			rowTaxRate.setVisibility(android.view.View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// These entries are removed after the base menu has been built, so only the order's menu
		// lacks them.
		menu.removeItem(R.id.mnuItemPrepaymentBinding);
		menu.removeItem(R.id.mnuItemSetMarkup);
		return true;
	}

	@Override
	protected void approvePostExecute() {
		// Both tests must pass. In any other application type, or with the preference off,
		// approval triggers no upload.
		if ((TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile)) {
			if(TAPreferences.getDocumentUploadImmediately(this)) {
				uploadDocument();
			}
		}
	}
	
}
