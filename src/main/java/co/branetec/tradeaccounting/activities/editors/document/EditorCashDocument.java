package co.branetec.tradeaccounting.activities.editors.document;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import co.branetec.agclasses.exceptions.ParseNumericValueException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.agclasses.views.EditTextMoney;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.DocumentAdapter;
import co.branetec.tradeaccounting.entities.CashDocument;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;

/**
 * Base editor for cash documents. It adds an amount and an optional base document, chosen from a
 * spinner of goods documents of the same contractor. Subclasses supply the document through
 * getDataItem.
 */
public abstract class EditorCashDocument extends EditorDocument {
	
	private static int
		RequestDocumentSelect = 21;
	// Данные документа
	
	ArrayList<Document> gdList;

	// Интерфейс
	// Документ-основание
	Spinner spnGoodsDocument;	
	// Сумма
	EditTextMoney editAmount;
	// Период отображения заказов покупателей
	public ViewPeriod viewPeriod;
	
	/**
	 * The spinner fires onItemSelected once after a new adapter is set. This flag keeps that first
	 * call from marking the document as changed. It is reset before every loadGD.
	 */
	private boolean firstTopDocumentChange = true;
	
	// Функция :	Загрузка элементов в интерфейс из набора данных
	// Возврат :	нет
	// Параметры:
	//        dataChanged:	boolean :	Признак изменения документа
	@Override
	protected void loadData(boolean dataChanged){
		super.loadData(dataChanged);
		
		firstTopDocumentChange = true;
		loadGD();
		editAmount.setValue(getDataItem().Amount);
		
		// Only status 8 leaves the fields editable; any other status locks them.
		setLocked(getDataItem().Status != 8);
		this.setDataChanged(dataChanged);
	}
	
	@Override
	protected void setLocked(boolean value){
		// Установим признаки блокировки элементов интерфейса по статусу документа
		super.setLocked(value);
		spnGoodsDocument.setEnabled(!value);
		editAmount.setEnabled(!value);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Вызываем базовую функцию
		super.onCreate(savedInstanceState);
		
		// Подготовим период по умолчанию для формирования списка заказов покупателей
		viewPeriod = new ViewPeriod(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// These preferences are stored as strings. A non-numeric value makes parseInt throw. The
		// defaults are period type 0 and a custom value of 90.
		viewPeriod.setPeriodType(Integer.parseInt(prefs.getString("PeriodType",
				"0")));

		viewPeriod.setPeriodCustomValue(Integer.parseInt(prefs.getString(
				"PeriodCustomValue", "90")));

		// Добыть нужные объекты интерфейса
		spnGoodsDocument = (Spinner) findViewById(R.id.spnGoodsDocument);
		editAmount = (EditTextMoney) findViewById(R.id.editAmount);
		
		// Вешаем на сумму обработчик изменения данных
		editAmount.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				EditorCashDocument.this.setDataChanged(true);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		// Вешаем обработчик на список документов-оснований
		spnGoodsDocument.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the "not set" entry, so list indexes are shifted by one. Position
				// 3 maps to gdList.get(2).
				if(position > 0)
					getDataItem().TopDocumentId = gdList.get(position - 1).Id;
				else
					getDataItem().TopDocumentId = 0;
				if(firstTopDocumentChange)
					firstTopDocumentChange = false;
				else
					EditorCashDocument.this.setDataChanged(true);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}

	@Override
	protected void writeToObject() throws ParseNumericValueException {
		// While the field has focus, its text may not be parsed into the value yet. A bad number
		// throws ParseNumericValueException out of this method.
		if(editAmount.hasFocus()){
			editAmount.parseValue(editAmount.getText().toString());
		}
		getDataItem().Amount = editAmount.getValue();
		
		super.writeToObject();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.editor_cash_document;
	}
	
	@Override
	public abstract CashDocument getDataItem();
	
	
	// Функция :	Обработчик возврата из редактора документов
	// Возврат :	нет
	// Параметры:
	//        requestCode	int :	Код запроса на открытие редактора
	//        resultCode	int :	Результат выполнения
	//        data	Intent :	Массив с результатами работы редактора
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// After request 15 returns OK, a base document belonging to another contractor is
			// cleared. The spinner is then rebuilt for the current contractor.
			if (requestCode == GrandMenuItem.requestContractorList
					&& resultCode == RESULT_OK) {
				// если в списке документов выбрали документ, то включим его код  
				if(getDataItem().TopDocumentId > 0)
					// Документ-основание должен быть того же контрагента
				{
					getDataItem().loadTopDocument(this);
					if(getDataItem().ContractorId != getDataItem().getTopDocument().ContractorId)
						getDataItem().TopDocumentId = 0;
				}
				loadGD();
			} else if (requestCode == RequestDocumentSelect && resultCode == RESULT_OK){
			}
		} catch (Exception e) {
			// Errors are shown as a message and not rethrown.
			Utils.msgBox(e.toString(), this);
		}
	}

	// Функция :	Загрузим список документов-оснований
	// Возврат :	нет
	// Параметры:
	//        нет
	private void loadGD() {
		// Заполним спиннер с заказами покупателя контрагента
		DBAdapter dbA = new DBAdapter(this);
		dbA.open();
		
		// Тип документов-оснований зависит от типа кассового документа
		int dType;
		// Cash document type 8 lists base documents of type 1; every other type lists type 2.
		if(getDataItem().DocumentType == TAConstants.DocumentType.PayInSlip)
			dType = TAConstants.DocumentType.SalesInvoice; 
		else
			dType = TAConstants.DocumentType.PurchaseInvoice; 
		
		// Only documents of this contractor within the current view period are offered.
		gdList = dbA.documentAdapter.getList(null, getDataItem().ContractorId, dType, viewPeriod.getStartDate(), viewPeriod.getEndDate(), TAConstants.Status.Approved ,false);

		
		ArrayList<String> sourceList = new ArrayList<String>();
        sourceList.add(getString(R.string.txtNotSet));
		for (Document item : gdList) {
			sourceList.add(item.DocumentNumber + "; "
					+ DateUtils.getLongDateStr(this, item.DateOfApprove)
					+ "; " + Utils.MoneyFormat(item.getAmountToPay()));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sourceList);

		// установим тип спиннера
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// вяжем спиннер с источником данных
		spnGoodsDocument.setAdapter(adapter);
		
		dbA.close();

		if(getDataItem().TopDocumentId > 0){
			DocumentAdapter documentAdapter = new DocumentAdapter(this);
			// Plus one for the "not set" entry at position 0. A base document at list index 0 is
			// selected as position 1.
			int cPos = documentAdapter.getItemPosition(getDataItem().TopDocumentId, gdList) + 1;
			spnGoodsDocument.setSelection(cPos);
		}
	}

}
