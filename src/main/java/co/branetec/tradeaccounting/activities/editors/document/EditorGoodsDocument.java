/*
 * Hosts the shared editing screen for goods documents such as sales and purchase invoices and
 * customer orders, with the concrete document supplied by subclasses through getDataItem. loadData
 * refreshes the line list, the totals and the delivery point spinner, then locks or unlocks the
 * controls from the document status. Buttons, the line list and menus start child activities:
 * goods lists, a barcode scanner, the line editor, the delivery point editor, payment editors and
 * the discount editor. Their replies come back through onActivityResult, which changes the
 * in-memory document, marks it changed and redraws the affected views.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.branetec.agclasses.exceptions.IncorrectGoodTypeException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.LayoutUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorDeliveryPoint;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.activities.lists.ListGood;
import co.branetec.tradeaccounting.activities.lists.ListGoodsCategory;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.DeliveryPointAdapter;
import co.branetec.tradeaccounting.data.adapters.GoodAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.DeliveryPoint;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.PayOutOrder;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Every handler reads and changes the document returned by getDataItem, so the list and totals
 * only show a change after loadDetail or loadData runs again.
 */
public abstract class EditorGoodsDocument extends EditorDocument {

    TextView txtPurchaseAmount;
    TextView txtSaleAmount;
    TextView txtMarkupPercent;
    TextView txtProfit;
    TextView txtDiscount;
    TextView txtDiscountPercent;
    TextView txtTaxRate;
    TextView txtTaxAmount;
    TextView txtTotalAmount;
    TextView txtAmountPaid;
    TableRow rowPurchaseAmount;
    TableRow rowSaleAmount;
    TableRow rowProfit;
    TableRow rowMarkup;
    TableRow rowDiscountSum;
    TableRow rowDiscountPercent;
    TableRow rowTaxRate;
    TableRow rowTaxAmount;
    TableRow rowTotalAmount;
    TableRow rowAmountPaid;
    ListView lstDetail;
    ToggleButton tbtnDetailSort;

    Button btnPayment;
    Button btnDetailAddNew;
    Button btnDeliveryPointAddNew;
    Button btnScan;

    Spinner spnDeliveryPoint;
    TextView txtDeliveryPoint;
    TableLayout tlDeliveryPoint;

    /**
     * Index into the document's detail list of the line sent to the line editor; -1, the starting
     * value, is set again before a scanned good is added as a new line.
     */
    int DetailEditPosition = -1;
    /**
     * Delivery points of the current contractor in spinner order, shifted by one because spinner
     * item 0 is the "not set" entry added in loadDP.
     */
    ArrayList<DeliveryPoint> dpList;
    /**
     * True while the next spinner selection event is the one caused by filling the spinner, so
     * that event does not mark the document changed.
     */
    boolean firstDPChange = true;

    /**
     * Static, so the goods category last chosen is shared by every editor instance for the life of
     * the process and is offered again on the next category-based selection.
     */
    private static int categoryForGoodSelectionIntoDocument;

    /* Функции */

    @SuppressWarnings("unused")
    protected void setTitleMultiLine() {
        // Looks up the platform's action bar title view id by name, where 0 means not found; the
        // view is fetched but nothing is done with it here.
        final int actionBarTitleId = Resources.getSystem().getIdentifier(
                "action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
        }
    }

    /**
     * Chooses the layout from the current orientation: the vertical layout in portrait and the
     * horizontal one in any other orientation.
     */
    @Override
    protected int getLayoutId() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return R.layout.editor_goods_document_vertical;
        else
            return R.layout.editor_goods_document_horizontal;
    }

    @Override
    public abstract GoodsDocument getDataItem();

    /**
     * Approved documents get no context menu at all, because Status is tested as a bit flag and
     * any set Approved bit returns early.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if ((getDataItem().Status & TAConstants.Status.Approved) > 0)
            return;

        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.c_goods_document, menu);
        // info.id equals the row position, since DetailAdapter.getItemId returns the position, so
        // it indexes the detail list directly.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(getDataItem().detail.get((int) info.id).getGoodItem().Name);
    }

    /**
     * Both actions find the line through info.id, the row position, so they rely on the list being
     * built from the same detail list in the same order.
     */
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        switch (aItem.getItemId()) {
            case R.id.mnuItemDetailDelete:
                documentDetailDelete(getDataItem().detail.get((int) info.id));
                return true;
            case R.id.mnuItemDetailEdit:
                // Remembers which line is being edited before handing it to the document's own
                // edit routine, which starts the line editor from this activity.
                DetailEditPosition = (int) info.id;
                getDataItem().documentDetailEdit(getDataItem().detail.get(DetailEditPosition), this);
                return true;
        }
        return super.onContextItemSelected(aItem);
    }

    @Override
    protected void loadData(boolean aDataChanged) {
        super.loadData(aDataChanged);

        // Set again before loadDP, because filling the spinner fires one selection event that must
        // not count as a user edit.
        firstDPChange = true;

        loadDetail();
        loadDP();

        // The editor stays editable only when Status equals 8 exactly; any other value locks it.
        setLocked(getDataItem().Status != 8);
        // Called last so that flags set while the lines and spinner were refilled are replaced by
        // the caller's value.
        setDataChanged(aDataChanged);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first so the layout chosen by getLayoutId exists before any
        // findViewById below.
        super.onCreate(savedInstanceState);

        lstDetail = (ListView) findViewById(R.id.lstDetail);
        // Registering the list makes a long press call onCreateContextMenu with the row's
        // AdapterContextMenuInfo.
        registerForContextMenu(lstDetail);

        txtPurchaseAmount = (TextView) findViewById(R.id.txtPurchaseAmount);
        txtSaleAmount = (TextView) findViewById(R.id.txtSaleAmount);
        txtMarkupPercent = (TextView) findViewById(R.id.txtMarkupPercent);
        txtProfit = (TextView) findViewById(R.id.txtProfit);
        txtDiscount = (TextView) findViewById(R.id.txtDiscountSum);
        txtDiscountPercent = (TextView) findViewById(R.id.txtDiscountPercent);
        txtTaxRate = (TextView) findViewById(R.id.txtTaxRate);
        txtTaxAmount = (TextView) findViewById(R.id.txtTaxAmount);
        txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
        txtAmountPaid = (TextView) findViewById(R.id.txtAmountPaid);

        rowPurchaseAmount = (TableRow) findViewById(R.id.rowPurchaseAmount);
        rowSaleAmount = (TableRow) findViewById(R.id.rowSaleAmount);
        rowProfit = (TableRow) findViewById(R.id.rowProfit);
        rowMarkup = (TableRow) findViewById(R.id.rowMarkupPercent);
        rowDiscountSum = (TableRow) findViewById(R.id.rowDiscountSum);
        rowDiscountPercent = (TableRow) findViewById(R.id.rowDiscountPercent);
        rowTaxRate = (TableRow) findViewById(R.id.rowTaxRate);
        rowTaxAmount = (TableRow) findViewById(R.id.rowTaxAmount);
        rowTotalAmount = (TableRow) findViewById(R.id.rowTotalAmount);
        rowAmountPaid = (TableRow) findViewById(R.id.rowAmountPaid);

        spnDeliveryPoint = (Spinner) findViewById(R.id.spnDeliveryPoint);
        tlDeliveryPoint = (TableLayout) findViewById(R.id.tlDeliveryPoint);
        txtDeliveryPoint = (TextView) findViewById(R.id.txtDeliveryPoint);

        // In the TradeAccounting application type the delivery point table and its caption are
        // hidden, but the spinner listener below is still attached.
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting) {
            tlDeliveryPoint.setVisibility(View.GONE);
            txtDeliveryPoint.setVisibility(View.GONE);
        }

        btnDeliveryPointAddNew = (Button) findViewById(R.id.btnDeliveryPointAddNew);
        btnDeliveryPointAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new DeliveryPoint is passed, so the editor opens empty and its result is
                // stored through update in onActivityResult.
                DeliveryPoint dp = new DeliveryPoint();
                deliveryPointEdit(dp);
            }
        });

        btnDetailAddNew = (Button) findViewById(R.id.btnDetailAddNew);
        btnDetailAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lines cannot be added until a contractor is chosen; a ContractorId of zero or
                // less shows a message and stops here.
                if (getDataItem().ContractorId <= 0) {
                    Utils.msgBox(R.string.msgContractorNameIsEmpty,
                            EditorGoodsDocument.this);
                    return;
                }

                // Goods selection behavior values other than 0 and 2 open the flat goods list; 0
                // and 2 open the category list in the else branch.
                if (TAPreferences.getGoodsSelectionBehavior(EditorGoodsDocument.this) != 0
                        && TAPreferences.getGoodsSelectionBehavior(EditorGoodsDocument.this) != 2) {
                    Bundle bundle = new Bundle();
                    // The flat list starts from category 0, and only purchase invoices and
                    // purchase orders limit the choice to GoodType.Good.
                    bundle.putInt("GoodsCategoryId", 0);
                    boolean b;
                    b = (getDataItem().DocumentType == TAConstants.DocumentType.PurchaseInvoice);
                    b |= (getDataItem().DocumentType == TAConstants.DocumentType.PurchaseOrder);
                    if (b)
                        bundle.putInt("GoodType", TAConstants.GoodType.Good);
                    else
                        bundle.putInt("GoodType", TAConstants.GoodType.AnyType);
                    // In this branch sales invoices always ask for goods with stock, regardless of
                    // the negative rests setting used in the other branch.
                    if (getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice)
                        bundle.putBoolean("OnlyExists", true);

                    bundle.putInt("Mode", TAConstants.ListMode.Selection);

                    bundle.putInt("DocumentType", getDataItem().DocumentType);

                    Intent intent = new Intent(getApplicationContext(), ListGood.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, GrandMenuItem.requestGoodList);
                } else {
                    Bundle bundle = new Bundle();
                    boolean b;
                    b = (getDataItem().DocumentType == TAConstants.DocumentType.PurchaseInvoice);
                    b |= (getDataItem().DocumentType == TAConstants.DocumentType.PurchaseOrder);
                    if (b)
                        bundle.putInt("GoodType", TAConstants.GoodType.Good);
                    else
                        bundle.putInt("GoodType", TAConstants.GoodType.AnyType);
                    // b is reused here: it now holds whether negative rests are allowed, read with
                    // false as the default.
                    b = PreferenceManager.getDefaultSharedPreferences(EditorGoodsDocument.this).getBoolean("NegativeRestsAllow", false);
                    // Sales invoices show only goods with stock unless negative rests are allowed;
                    // other document types never restrict to goods with stock.
                    if (getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice)
                        bundle.putBoolean("OnlyExists", !b);
                    else
                        bundle.putBoolean("OnlyExists", false);

                    bundle.putInt("Mode", TAConstants.ListMode.Selection);

                    bundle.putInt("DocumentType", getDataItem().DocumentType);

                    // Passes the category remembered from the last selection, which the reply to
                    // requestGoodList may replace.
                    bundle.putInt("CATEGORY_FOR_SELECTION", categoryForGoodSelectionIntoDocument);

                    Intent intent = new Intent(EditorGoodsDocument.this, ListGoodsCategory.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, GrandMenuItem.requestGoodList);
                }
            }

        });

        btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the barcode scanner app's public intent in one-dimensional mode, and the
                // reply arrives as SCAN_RESULT under requestScanBarcode.
                try {
                    Intent i = new Intent("com.google.zxing.client.android.SCAN");
                    i.putExtra("SCAN_MODE", "ONE_D_MODE");
                    startActivityForResult(i, GrandMenuItem.requestScanBarcode);
                } catch (ActivityNotFoundException e) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            EditorGoodsDocument.this, R.style.AlertDialogTheme)
                            .setMessage(R.string.msgInstallScanner)
                            .setTitle(R.string.msgInstallScannerCaption)
                            .setPositiveButton(R.string.txtYes, ZXingInstallMsgClickListener)
                            .setNegativeButton(R.string.txtNo,
                                    ZXingInstallMsgClickListener).show();

                } catch (Exception e) {
                    // Any other failure while starting the scanner is shown as a message box
                    // instead of ending the activity.
                    Utils.msgBox(e.toString(), EditorGoodsDocument.this);
                }
            }
        });

        btnPayment = (Button) findViewById(R.id.btnPayment);
        btnPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Id 0 and fromObject true open the payment editor on a new document prefilled
                // from the one built below.
                bundle.putInt("Id", 0);
                bundle.putBoolean("fromObject", true);

                // Sales invoices and customer orders get an incoming payment and purchase invoices
                // an outgoing one; for any other type both checks fail and the button does
                // nothing.
                if (getDataItem() instanceof SalesInvoice
                        || getDataItem() instanceof CustomerOrder) {
                    PayInSlip payInSlip = new PayInSlip();
                    payInSlip.DocumentNumber = getDataItem().DocumentNumber;
                    payInSlip.setContractorItem(getDataItem().getContractorItem());
                    // The suggested amount is the document's outstanding amount to pay, not its
                    // total.
                    payInSlip.Amount = getDataItem().getAmountToPay();
                    payInSlip.SourceDocumentId = getDataItem().Id;
                    payInSlip.TopDocumentGuid = getDataItem().DocumentGuid;
                    // A sales invoice becomes the payment's top document; a customer order sets
                    // TopDocumentId to 0 and stays linked only through SourceDocumentId and
                    // TopDocumentGuid.
                    if (getDataItem() instanceof SalesInvoice) {
                        payInSlip.TopDocumentId = getDataItem().Id;
                        payInSlip.SupportingDocument = String.format(
                                getString(R.string.txtPaymentSalesInvoiceComment),
                                getDataItem().DocumentNumber,
                                DateUtils.getLongDateStr(EditorGoodsDocument.this,
                                        getDataItem().DateOfApprove));
                    } else {
                        payInSlip.TopDocumentId = 0;
                        payInSlip.SupportingDocument = String.format(
                                getString(R.string.txtPaymentCustomerOrder),
                                getDataItem().DocumentNumber,
                                DateUtils.getLongDateStr(EditorGoodsDocument.this,
                                        getDataItem().DateOfApprove));
                    }
                    bundle.putSerializable("DOCUMENT", payInSlip);
                    Intent intent = new Intent(EditorGoodsDocument.this, EditorPayInSlip.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, GrandMenuItem.requestPayment);
                }

                if (getDataItem() instanceof PurchaseInvoice) {
                    PayOutOrder payOutOrder = new PayOutOrder();
                    payOutOrder.DocumentNumber = getDataItem().DocumentNumber;
                    payOutOrder.setContractorItem(getDataItem().getContractorItem());
                    payOutOrder.Amount = getDataItem().getAmountToPay();
                    // For purchase invoices the invoice id is both the top and the source document
                    // of the outgoing payment.
                    payOutOrder.TopDocumentId = getDataItem().Id;
                    payOutOrder.SourceDocumentId = payOutOrder.TopDocumentId;
                    payOutOrder.SupportingDocument = String.format(
                            getString(R.string.txtPaymentPurchaseInvoiceComment),
                            getDataItem().DocumentNumber,
                            DateUtils.getLongDateStr(EditorGoodsDocument.this,
                                    getDataItem().DateOfApprove));
                    bundle.putSerializable("DOCUMENT", payOutOrder);
                    Intent intent = new Intent(EditorGoodsDocument.this, EditorPayOutOrder.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, GrandMenuItem.requestPayment);
                }
            }
        });

        tbtnDetailSort = (ToggleButton) findViewById(R.id.tbtnDetailSort);
        tbtnDetailSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting changes the order of the document's own detail list, so row positions,
                // and with them DetailEditPosition and context menu ids, follow the new order
                // after loadDetail.
                if (tbtnDetailSort.isChecked())
                    getDataItem().detailSortByName();
                else
                    getDataItem().detailSortById();

                loadDetail();
            }
        });

        lstDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position is the index into the detail list, matching the order DetailAdapter
                // renders.
                DetailEditPosition = position;
                getDataItem().documentDetailEdit(getDataItem().detail.get(position), EditorGoodsDocument.this);
            }
        });

        spnDeliveryPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Позиция 0 - "не задано", остальные смещены на 1 относительно dpList
                if (position > 0) {
                    getDataItem().DeliveryPointId = dpList.get(position - 1).Id;
                }
                else
                    getDataItem().DeliveryPointId = 0;

                // The first event after loadData only records the spinner's load-time selection;
                // later events are user choices and mark the document changed.
                if (firstDPChange)
                    firstDPChange = false;
                else
                    setDataChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rebuilds dpList and the spinner for the document's current contractor, so it must run again
     * whenever ContractorId changes.
     */
    protected void loadDP() {
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        dpList = dbAdapter.deliveryPointAdapter.getList(getDataItem().ContractorId);
        ArrayList<String> spinnerArray = new ArrayList<String>();

        // The "not set" entry at index 0 produces the one-place offset that onItemSelected and the
        // setSelection below both allow for.
        spinnerArray.add(getString(R.string.txtNotSet));

        for (DeliveryPoint dp : dpList) {
            spinnerArray.add(dp.Name);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        spinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        spnDeliveryPoint.setAdapter(spinnerAdapter);

        // Only a set delivery point moves the selection; otherwise the spinner keeps its default
        // first item, the "not set" entry.
        if (getDataItem().DeliveryPointId > 0) {
            // Position inside dpList, plus one for the "not set" entry; for example a point at
            // dpList index 0 selects spinner item 1.
            int n = DeliveryPointAdapter.getItemPosition(
                    getDataItem().DeliveryPointId, dpList);
            spnDeliveryPoint.setSelection(n + 1, true);
        }
        // The database is opened only for the read above and closed once the spinner is filled.
        dbAdapter.close();
    }

    /**
     * Removes the line from the document, marks the document changed and rebuilds the list and
     * totals from the shortened detail list.
     */
    protected void documentDetailDelete(DocumentDetail aDetail) {
        getDataItem().removeDetailItem(aDetail);
        setDataChanged(true);
        loadDetail();
    }

    /**
     * Opens the delivery point editor with the point and the document's contractor; without a
     * contractor it only shows a message.
     */
    protected void deliveryPointEdit(DeliveryPoint aDeliveryPoint) {
        if (getDataItem().ContractorId <= 0) {
            Utils.msgBox(R.string.msgContractorNameIsEmpty, EditorGoodsDocument.this);
            return;
        }

        Intent i = new Intent(getApplicationContext(), EditorDeliveryPoint.class);
        Contractor contractor = getDataItem().getContractorItem();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DELIVERY_POINT", aDeliveryPoint);
        bundle.putSerializable("CONTRACTOR", contractor);
        i.putExtras(bundle);
        startActivityForResult(i, GrandMenuItem.requestEditDeliveryPoint);
    }


    /**
     * Each reply is matched by request code in turn; every branch runs inside one try, so an
     * exception is shown as a message box instead of leaving the callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == GrandMenuItem.requestDiscount) {
                if (resultCode == RESULT_OK) {
                    // The document is checked again because it may have been approved after the
                    // discount editor opened; an approved document keeps its discount.
                    if ((getDataItem().Status & TAConstants.Status.Approved) > 0) {
                        Utils.msgBox(R.string.msgAllreadyApproved, this);
                        return;
                    }
                    Bundle bundle;
                    bundle = data.getExtras();
                    //Из редактора скидки вернулось новое значение скидки
                    boolean value_or_percent = bundle.getBoolean("VALUE_OR_PERCENT");
                    double result = bundle.getDouble("DISCOUNT_VALUE", 0);
                    // Only sales invoices and customer orders take a discount; for other types the
                    // reply is ignored.
                    if (getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice || getDataItem().DocumentType == TAConstants.DocumentType.CustomerOrder) {
                        if (value_or_percent)
                            getDataItem().setDiscountPercent(result);
                        else
                            getDataItem().setDiscount(result);
                        // Reloads everything with the changed flag set, since the discount changes
                        // the totals shown by loadDetail.
                        loadData(true);
                    }
                }
            }

            if ((requestCode == GrandMenuItem.requestContractorList)
                    && (resultCode == RESULT_OK)) {
                // A new contractor clears the old delivery point before the spinner is refilled
                // with the new contractor's points.
                getDataItem().setDeliveryPoint(null);
                loadDP();

                // When the contractor has exactly one delivery point it is chosen and selected at
                // spinner position 1, right after "not set".
                if (dpList.size() == 1) {
                    getDataItem().setDeliveryPoint(dpList.get(0));
                    spnDeliveryPoint.setSelection(1, true);
                }
            }

            if ((requestCode == GrandMenuItem.requestEditDeliveryPoint)
                    && (resultCode == RESULT_OK)) {
                Bundle bundle = data.getExtras();
                DeliveryPoint deliveryPoint = (DeliveryPoint) bundle.get("DELIVERY_POINT");
                // The edited point is tied to the document's contractor before it is stored with
                // update, then set on the document and shown by refilling the spinner.
                deliveryPoint.ContractorId = getDataItem().ContractorId;
                DBAdapter dbAdapter = new DBAdapter(this);
                dbAdapter.open();
                dbAdapter.deliveryPointAdapter.update(deliveryPoint);
                dbAdapter.close();
                getDataItem().setDeliveryPoint(deliveryPoint);
                loadDP();
            }

            if (requestCode == GrandMenuItem.requestScanBarcode) {
                if (resultCode == RESULT_OK) {
                    DetailEditPosition = -1;
                    String result = data.getStringExtra("SCAN_RESULT");
                    Good good = GoodAdapter.getGoodItemByBarcode(result, this);
                    // A missing good or an Id of 0 or less counts as not found and shows the
                    // scanned text in the message.
                    if (good != null && good.Id > 0) {
                        try {
                            // documentDetailNew may refuse the good's type with
                            // IncorrectGoodTypeException, reported as a service that cannot go
                            // into the document; otherwise the new line goes to the line editor.
                            DocumentDetail detailItem = getDataItem().documentDetailNew(good);
                            getDataItem().documentDetailEdit(detailItem, this);
                        }
                        catch(IncorrectGoodTypeException exception){
                            Utils.msgBox(R.string.msgCantAddServiceIntoPI, this, good.Name);
                        }
                    } else
                        Utils.msgBox(R.string.msgBarcodeNotFound, this, result);
                }
            }

            if ((requestCode == GrandMenuItem.requestEditorDetailEdit)
                    && (resultCode == RESULT_OK)) {
                Bundle bundle = data.getExtras();
                DocumentDetail detail = (DocumentDetail) bundle.get("DOCUMENT_DETAIL_ITEM");
                // The line from the editor is added through the document, then its good is loaded
                // so the list can show the name and good type.
                getDataItem().addDetailItem(detail);
                detail.loadGoodItem(this);
                setDataChanged(true);
                loadDetail();
            }

            // The goods list reply is handled for any result code: it marks the document changed
            // and redraws the lines, and only remembers a category when extras came back.
            if (requestCode == GrandMenuItem.requestGoodList) {
                if (data != null) {
                    Bundle bundle2 = data.getExtras();
                    if (bundle2 != null) {
                        // getInt returns 0 when the key is absent, so a reply without a category
                        // resets the remembered one to 0.
                        categoryForGoodSelectionIntoDocument = bundle2.getInt("CATEGORY_FOR_SELECTION");
                    }
                }
                setDataChanged(true);
                loadDetail();
            }

            if (requestCode == GrandMenuItem.requestPayment) {
                // After any payment reply the document is read again by Id, shown without marking
                // it changed, and saveResult records an OK result for this editor.
                setDataItem(getDocumentById(getDataItem().Id));
                loadData(false);
                saveResult = RESULT_OK;
            }
        } catch (Exception e) {
            Utils.msgBox(e.toString(), this);
        }
    }

    /**
     * Opens the scanner's store page only on the positive button; the negative button just closes
     * the dialog.
     */
    DialogInterface.OnClickListener ZXingInstallMsgClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                        .parse("market://details?id=com.google.zxing.client.android"));
                startActivity(intent);
            }
        }
    };

    /**
     * A new adapter is set on every call, so the list always draws the current detail list,
     * including after sorting, adding or deleting.
     */
    protected void loadDetail() {
        DetailAdapter adapter = new DetailAdapter(this);
        lstDetail.setAdapter(adapter);
        // In portrait the list height is set from the height of its rows; the horizontal layout
        // keeps the list's own height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LayoutUtils.setListViewHeightBasedOnChildren(lstDetail);
        }

        GoodsDocument document = getDataItem();

        // Every total is redrawn from the document, so this must follow any change to lines or
        // discount for the figures to match.
        txtSaleAmount.setText(document.getSaleAmountWithMoneyName());
        txtPurchaseAmount.setText(document.getPurchaseAmountWithMoneyName());
        txtMarkupPercent.setText(document.getMarkupPercentFormatted());
        txtProfit.setText(document.getProfitFormatted());
        txtDiscount.setText(document.getDiscountFormatted());
        txtDiscountPercent.setText(document.getDiscountPercentFormatted());
        txtAmountPaid.setText(document.getAmountPaidFormatted());
        txtTotalAmount.setText(document.getAmountWithMoneyName());
    }

    @Override
    protected void setLocked(boolean aLocked) {
        super.setLocked(aLocked);
        btnDetailAddNew.setEnabled(!aLocked);
        btnScan.setEnabled(!aLocked);
        // Both operands are booleans, so & gives the same result as &&, only evaluating both
        // sides.
        btnPayment.setEnabled((getDataItem().getAmountToPay() > 0) & aLocked);
        spnDeliveryPoint.setEnabled(!aLocked);
        btnDeliveryPointAddNew.setEnabled(!aLocked);
    }

    /* Меню */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.o_goods_document, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Payment list and both discount items are handled here; any other item goes to the base
        // class.
        switch (item.getItemId()) {
            case R.id.mnuItemPaymentList:
                openPaymentList(getDataItem().Id);
                return true;

            case R.id.mnuItemSetDiscountPercent:
                openDiscountEditor(true);
                return true;

            case R.id.mnuItemSetDiscountAmount:
                openDiscountEditor(false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Purchase invoices list their outgoing payments and sales invoices their incoming ones by top
     * document; customer orders list the contractor's incoming payments with TopDocumentId 0. For
     * any other type the bundle gets neither key.
     */
    protected void openPaymentList(int topDocumentId) {
        Bundle argsBundle = new Bundle();
        if (getDataItem().DocumentType == TAConstants.DocumentType.PurchaseInvoice) {
            argsBundle.putInt("TopDocumentId", topDocumentId);
            argsBundle.putInt("DocumentType", TAConstants.DocumentType.PayOutOrder);
        }

        if (getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice) {
            argsBundle.putInt("TopDocumentId", topDocumentId);
            argsBundle.putInt("DocumentType", TAConstants.DocumentType.PayInSlip);
        }

        if (getDataItem().DocumentType == TAConstants.DocumentType.CustomerOrder) {
            argsBundle.putInt("TopDocumentId", 0);
            argsBundle.putInt("DocumentType", TAConstants.DocumentType.PayInSlip);
            argsBundle.putInt("ContractorId", getDataItem().ContractorId);
        }

        Intent intent = new Intent(EditorGoodsDocument.this, ListDocument.class);
        intent.putExtras(argsBundle);
        startActivityForResult(intent, GrandMenuItem.requestPaymentList);
    }

    protected void openDiscountEditor(boolean aPercent) {
        // Approved documents refuse the discount editor; the same check is repeated when its reply
        // arrives.
        if ((getDataItem().Status & TAConstants.Status.Approved) > 0) {
            Utils.msgBox(R.string.msgAllreadyApproved, this);
            return;
        }

        Bundle bundle = new Bundle();
        // The flag tells the editor whether to work with a percent or an amount, and the same flag
        // comes back under VALUE_OR_PERCENT.
        bundle.putBoolean("VALUE_OR_PERCENT", aPercent);
        // The current discount is passed only for customer orders and sales invoices; for other
        // types DISCOUNT_VALUE is left out.
        if (getDataItem().DocumentType == TAConstants.DocumentType.CustomerOrder || getDataItem().DocumentType == TAConstants.DocumentType.SalesInvoice) {
            if (aPercent)
                bundle.putDouble("DISCOUNT_VALUE", getDataItem().getDiscountPercent());
            else
                bundle.putDouble("DISCOUNT_VALUE", getDataItem().getDiscount());
        }

        Intent intent = new Intent(this, EditorDiscount.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, GrandMenuItem.requestDiscount);
    }


    // region ПРИВАТНЫЕ КЛАССЫ
    private class DetailAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public DetailAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the size on every call, so the count follows the detail list as it stands when
            // the list asks.
            return getDataItem().detail.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the line; callers fetch the line with
            // getDataItem().detail.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, which onCreateContextMenu and onContextItemSelected rely
            // on when they cast info.id to an index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused: a new row is inflated only when convertView is null, and its child
            // views are cached in a ViewHolder tag.
            ViewHolder holder;
            DocumentDetail detail = getDataItem().detail.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_document_detail, null);
                holder = new ViewHolder();
                holder.txtGoodItemName = (TextView) convertView.findViewById(R.id.txtGoodItemName);
                holder.txtQuantity = (TextView) convertView.findViewById(R.id.txtQuantity);
                holder.txtPurchasePrice = (TextView) convertView.findViewById(R.id.txtPurchasePrice);
                holder.txtSalePrice = (TextView) convertView.findViewById(R.id.txtSalePrice);
                holder.txtQuantityPack = (TextView) convertView.findViewById(R.id.txtQuantityPack);
                holder.txtQuantityPackCaption = (TextView) convertView.findViewById(R.id.txtQuantityPackCaption);
                holder.txtSaleAmount = (TextView) convertView.findViewById(R.id.txtSaleAmount);
                holder.txtPurchaseAmount = (TextView) convertView.findViewById(R.id.txtPurchaseAmount);
                holder.txtMarkUpPercent = (TextView) convertView.findViewById(R.id.txtMarkupPercent);
                holder.txtProfit = (TextView) convertView.findViewById(R.id.txtProfit);
                holder.rowPurchasePrice = (TableRow) convertView.findViewById(R.id.rowPurchasePrice);
                holder.rowMarkup = (TableRow) convertView.findViewById(R.id.rowMarkup);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name is set only when the good is loaded; a reused row would otherwise keep the
            // previous row's name.
            if (detail.getGoodItem() != null) {
                holder.txtGoodItemName.setText(detail.getGoodItem().Name);
            }
            holder.txtQuantity.setText(NumberFormat.getNumberInstance().format(detail.getQuantity()));
            holder.txtSalePrice.setText(detail.getSalePriceWithMoneName());
            // Customer orders hide the purchase price and markup rows; since every row in one list
            // shows the same document, reused rows never need them shown again.
            if (getDataItem() instanceof CustomerOrder) {
                holder.rowPurchasePrice.setVisibility(View.GONE);
                holder.rowMarkup.setVisibility(View.GONE);
            } else {
                holder.txtPurchasePrice.setText(detail.getPurchasePriceFormatted());
                holder.txtPurchaseAmount.setText(detail.getPurchaseAmountFormatted());
            }

            // Services hide pack quantity; other goods show it again explicitly, because a reused
            // row may have been hidden by a service line.
            if (detail.getGoodItem().GoodType == TAConstants.GoodType.Service) {
                holder.txtQuantityPackCaption.setVisibility(View.GONE);
                holder.txtQuantityPack.setVisibility(View.GONE);
            } else {
                holder.txtQuantityPackCaption.setVisibility(View.VISIBLE);
                holder.txtQuantityPack.setVisibility(View.VISIBLE);
                holder.txtQuantityPack.setText(NumberFormat.getNumberInstance().format(detail.getQuantityPack()));
            }
            holder.txtSaleAmount.setText(detail.getSaleAmountWithMoneyName());
            holder.txtMarkUpPercent.setText(detail.getMarkupPercentFormatted());
            holder.txtProfit.setText(detail.getProfitFormatted());

            return convertView;
        }

        /**
         * Holds the child views of one row so getView avoids repeated findViewById calls on reused
         * rows.
         */
        private class ViewHolder {
            TextView txtGoodItemName;
            TextView txtQuantity;
            TextView txtPurchasePrice;
            TextView txtSalePrice;
            TextView txtQuantityPackCaption;
            TextView txtQuantityPack;
            TableRow rowPurchasePrice;
            TableRow rowMarkup;
            TextView txtSaleAmount;
            TextView txtPurchaseAmount;
            TextView txtMarkUpPercent;
            TextView txtProfit;
        }
    }

    //endregion
}
