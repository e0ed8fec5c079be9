/*
 * Edits one line of a trade document: a DocumentDetail arrives in the starting intent, its good is
 * loaded from the database, and quantity, prices, discount and computed totals are shown. Each
 * editable field writes its value into the shared documentDetail when it loses focus, and
 * loadFromItem then redraws every control from that object, so the detail is the single source of
 * truth for the screen. Purchase invoices show the purchase price, purchase amount and markup
 * rows, while other document types show the discount rows instead. The sale price selector and the
 * package calculator run as child activities whose results come back through onActivityResult, and
 * OK returns the edited detail with RESULT_OK.
 */
package co.branetec.tradeaccounting.activities.editors.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextMoney;
import co.branetec.agclasses.views.EditTextNumeric;
import co.branetec.agclasses.views.EditTextPercent;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGood;
import co.branetec.tradeaccounting.activities.others.PackageCalculatorActiviy;
import co.branetec.tradeaccounting.activities.others.SelectorSalePrices;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;
import java.util.Date;

/**
 * Editor Document Details
 */
public class EditorDocumentDetail extends Activity {

  /**
   * Rebuilt each time the purchase history button is pressed; its positions match the dialog
   * items, so the dialog click index selects the same entry directly.
   */
  private ArrayList<PurchasePriceItem> lstPurchaseParty;
  /**
   * Set only inside the history dialog click handler, just before its price is copied into the
   * control and the detail.
   */
  private PurchasePriceItem purchasePartySelected;

  /**
   * Docement detail item for edit
   */
  DocumentDetail documentDetail;

  /**
   * Elements of the users interface
   */
  TextView txtGoodName, txtSaleAmount, txtPurchaseAmount, txtMarkupPercent;
  TextView txtDiscountForOne, txtDiscountSum;
  EditTextNumeric editQuantity;
  EditTextMoney editPurchasePrice, editSalePrice;
  EditTextPercent editDiscountPercent;
  ListView lstSalePrices;
  TableRow rowPurchasePrice, rowDiscountPercent, rowDiscountForOne, rowDiscountSum, rowPurchaseAmount, rowMarkupPercent;
  Button btnOk;
  Button btnCancel;
  Button btnPackageCalculator;
  Button btnSalePriceSelect;
  Button btnPurchasePriceHistory;
  Button btnPlus, btnMinus;

  /**
   * Types of documents
   */
  int documentType;

  /**
   * Create activity
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.w("Activity EditorDocumentDetail", "Loading Started");

    Utils.setTheme(this, true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.editor_detail);
    // Keeps the soft keyboard open while the editor is shown, since every editable field takes
    // numeric input.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    setTitle(R.string.txtDocumentDetailEditor);

    txtGoodName = (TextView) findViewById(R.id.txtGoodItemName);
    editQuantity = (EditTextNumeric) findViewById(R.id.editQuantity);
    editPurchasePrice = (EditTextMoney) findViewById(R.id.editPurchasePrice);
    editSalePrice = (EditTextMoney) findViewById(R.id.editSalePrice);
    txtPurchaseAmount = (TextView) findViewById(R.id.txtPurchaseAmount);
    txtSaleAmount = (TextView) findViewById(R.id.txtSaleAmount);
    txtMarkupPercent = (TextView) findViewById(R.id.txtMarkupPercent);
    btnOk = (Button) findViewById(R.id.btnOk);

    rowPurchasePrice = (TableRow) findViewById(R.id.rowPurchasePrice);
    rowDiscountPercent = (TableRow) findViewById(R.id.rowDiscountPercent);
    rowDiscountForOne = (TableRow) findViewById(R.id.rowDiscountForOne);
    rowDiscountSum = (TableRow) findViewById(R.id.rowDiscountSum);
    rowPurchaseAmount = (TableRow) findViewById(R.id.rowPurchaseAmount);
    rowMarkupPercent = (TableRow) findViewById(R.id.rowMarkupPercent);
    editDiscountPercent = (EditTextPercent) findViewById(R.id.editDiscountPercent);
    txtDiscountForOne = (TextView) findViewById(R.id.txtDiscountForOne);
    txtDiscountSum = (TextView) findViewById(R.id.txtDiscountSum);
    btnMinus = (Button) findViewById(R.id.btnMinus);
    btnPlus = (Button) findViewById(R.id.btnPlus);

    // Get details of the document id exists.
    //
    Bundle extras = getIntent().getExtras();
    // The extras must hold a DocumentDetail under this key; without one, documentDetail is null
    // and the good lookup below throws.
    documentDetail = (DocumentDetail) extras.get("DOCUMENT_DETAIL_ITEM");

    // 2 is the purchase document type
    documentType = extras.getInt("DocumentType", TAConstants.DocumentType.PurchaseInvoice);

    // load details from the database
    Log.w("Activity EditorDocumentDetail", "Befor dbAdapter Open");
    // The database is opened only to attach the good record to the detail, and is closed before
    // any UI is filled.
    DBAdapter dbAdapter = new DBAdapter(this);
    dbAdapter.open();

    // The looked-up good may be null, which is why this log line and loadFromItem check it before
    // reading its fields.
    documentDetail.setGoodItem(dbAdapter.goodAdapter.getItem(documentDetail.GoodId));
    if (documentDetail.getGoodItem() != null)
      Log.w("Activity EditorDocumentDetail", "Good Item Was Set " + documentDetail.getGoodItem().Name);

    dbAdapter.close();

    // Load details in the screen
    loadFromItem();
    // loadFromItem runs before the row visibility is set and before any listener is attached, so
    // filling the controls here fires no commit handlers.
    Log.w("Activity EditorDocumentDetail", "loadFromItem Succeed ");

    // Formatting by document type.
    // For purchase document items of sale hidden
    //
    if (documentType == TAConstants.DocumentType.PurchaseInvoice) {
      // Purchase mode shows cost-side rows and hides every discount row, since discounts apply
      // only to sale documents.
      rowPurchasePrice.setVisibility(View.VISIBLE);
      rowDiscountForOne.setVisibility(View.GONE);
      rowDiscountPercent.setVisibility(View.GONE);
      rowDiscountSum.setVisibility(View.GONE);
      rowPurchaseAmount.setVisibility(View.VISIBLE);
      rowMarkupPercent.setVisibility(View.VISIBLE);
    } else {
      rowPurchasePrice.setVisibility(View.GONE);
      rowDiscountForOne.setVisibility(View.VISIBLE);
      rowDiscountPercent.setVisibility(View.VISIBLE);
      rowDiscountSum.setVisibility(View.VISIBLE);
      rowPurchaseAmount.setVisibility(View.GONE);
      rowMarkupPercent.setVisibility(View.GONE);
    }

    // Quantity change
    // Change event
    //
    editQuantity.requestFocus();
    // The event is forwarded to the custom control first so it can handle its own focus behaviour;
    // on focus loss, the value it holds is then committed to the detail.
    editQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        editQuantity.focusChanged(v, hasFocus);

        // Set property
        if (!hasFocus) {
          // Typing 3 and leaving the field sets Quantity to 3, and loadFromItem then redraws the
          // amounts from the detail's getters using the new quantity.
          EditorDocumentDetail.this.documentDetail.Quantity = editQuantity.getValue();
          loadFromItem();
        }
      }
    });

    // Purchase price
    // Change event
    editPurchasePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        editPurchasePrice.focusChanged(v, hasFocus);

        // Set property
        if (!hasFocus) {
          // Same commit-on-blur pattern as quantity; the purchase amount and markup shown are
          // recomputed from the detail by loadFromItem.
          EditorDocumentDetail.this.documentDetail.PurchasePrice = editPurchasePrice.getValue();
          loadFromItem();
        }
      }
    });

    // Sale price
    //
    editSalePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        editSalePrice.focusChanged(v, hasFocus);

        // Set property
        if (!hasFocus) {
          // The sale price is committed on blur, so the sale amount and the discount figures are
          // refreshed by the following loadFromItem.
          EditorDocumentDetail.this.documentDetail.SalePrice = editSalePrice.getValue();
          loadFromItem();
        }
      }
    });

    // Discount in %
    //
    editDiscountPercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        editDiscountPercent.focusChanged(v, hasFocus);

        // Set property
        if (!hasFocus) {
          // The discount goes through setDiscountPercent rather than a direct field write, unlike
          // the prices.
          double discountPercent = editDiscountPercent.getValue();
          EditorDocumentDetail.this.documentDetail.setDiscountPercent(discountPercent);
          loadFromItem();
        } else {
          // When the field gains focus, all of its text is selected so that new input replaces the
          // old percentage.
          editDiscountPercent.setFullSelection();
        }
      }
    });

    // Minus in quantity
    //
    btnMinus.setOnClickListener(new View.OnClickListener() {
      // The control's value changes and is copied to Quantity, but loadFromItem is not called, so
      // the totals shown update on the next redraw.
      @Override
      public void onClick(View v) {
        // decrease the quantity
        editQuantity.decrement();
        EditorDocumentDetail.this.documentDetail.Quantity = editQuantity.getValue();
      }
    });

    // Plus in quantity
    //
    btnPlus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // increase the quantity
        editQuantity.increment();
        // Mirrors the minus button: Quantity follows the control, and the displayed totals are
        // refreshed later.
        EditorDocumentDetail.this.documentDetail.Quantity = editQuantity.getValue();
      }
    });

    // Action click-okay
    //
    btnOk.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          // The field that still has focus has not fired its blur commit, so its text is parsed
          // here explicitly; fields that lost focus earlier were already written to the detail.
          if (editQuantity.hasFocus()) {
            editQuantity.parseValue(editQuantity.getText().toString());
            EditorDocumentDetail.this.documentDetail.setQuantity(editQuantity.getValue());
          }

          if (editPurchasePrice.hasFocus()) {
            editPurchasePrice.parseValue(editPurchasePrice.getText().toString());
            EditorDocumentDetail.this.documentDetail.PurchasePrice = editPurchasePrice
                .getValue();
          }

          if (editSalePrice.hasFocus()) {
            editSalePrice.parseValue(editSalePrice.getText().toString());
            EditorDocumentDetail.this.documentDetail.SalePrice = editSalePrice
                .getValue();
          }

          if (editDiscountPercent.hasFocus()) {
            editDiscountPercent.parseValue(editDiscountPercent.getText().toString());
            double discountPercent = editDiscountPercent.getValue();
            EditorDocumentDetail.this.documentDetail.setDiscountPercent(discountPercent);
          }

          // Return message to main thread
          Intent intent = new Intent(getBaseContext(), EditorDocumentDetail.class);
          Bundle b = new Bundle();
          b.putSerializable("DOCUMENT_DETAIL_ITEM", EditorDocumentDetail.this.documentDetail);

          // Set data and terminate activity
          intent.putExtras(b);
          setResult(RESULT_OK, intent);
          finish();
        } catch (Exception e) {
          // Parse failures from any focused field end up here, so the message is shown and the
          // activity stays open with the detail partly updated.
          Utils.msgBox(e.getMessage(), EditorDocumentDetail.this);
        }
      }
    });

    // Action click-cancel
    //
    btnCancel = (Button) findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Return message to the parent thread
        Bundle b = new Bundle();
        // Cancel returns only the detail's Id; edits already committed to documentDetail are not
        // sent back.
        b.putInt("Id", EditorDocumentDetail.this.documentDetail.Id);
        Intent intent = new Intent(getBaseContext(), EditorGood.class);
        intent.putExtras(b);

        // Set data and terminate view
        setResult(RESULT_CANCELED, intent);
        finish();
      }
    });

    // Action click-package calculator
    //
    btnPackageCalculator = (Button) findViewById(R.id.btnPackageCalculator);
    btnPackageCalculator.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // We will retrieve the value from the control.
        //
        editQuantity.focusChanged(editQuantity, false);
        EditorDocumentDetail.this.documentDetail.setQuantity(editQuantity.getValue());

        // The quantity is stored first so the calculator receives the current value in the
        // serialized detail.
        callPackageCalculator();
      }
    });

    // Menu Select sale price
    //
    btnSalePriceSelect = (Button) findViewById(R.id.btnSalePriceSelect);
    btnSalePriceSelect.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The five price levels of the good are passed as strings; the chosen one returns as the
        // "SelectedPrice" string and is parsed back in onActivityResult.
        editSalePrice.requestFocus();
        Bundle b = new Bundle();
        b.putString("Price1", Double.toString(EditorDocumentDetail.this.documentDetail.getGoodItem().Price1));
        b.putString("Price2", Double.toString(EditorDocumentDetail.this.documentDetail.getGoodItem().Price2));
        b.putString("Price3", Double.toString(EditorDocumentDetail.this.documentDetail.getGoodItem().Price3));
        b.putString("Price4", Double.toString(EditorDocumentDetail.this.documentDetail.getGoodItem().Price4));
        b.putString("Price5", Double.toString(EditorDocumentDetail.this.documentDetail.getGoodItem().Price5));

        Intent intent = new Intent(getBaseContext().getApplicationContext(),
            SelectorSalePrices.class);
        intent.putExtras(b);
        startActivityForResult(intent, RequestSelectorSalePrices);
      }
    });

     // menu select purchase price from history
    //
    btnPurchasePriceHistory = (Button) findViewById(R.id.btnPurchasePriceHistory);
    btnPurchasePriceHistory.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        editPurchasePrice.requestFocus();
        DBAdapter dbAdapter = new DBAdapter(EditorDocumentDetail.this);
        dbAdapter.open();

        // Selects the distinct pairs of purchase price and approval time for this good, newest
        // first; GoodId is an int, so only digits are concatenated into the SQL.
        Cursor cursor = dbAdapter.getDatabase().rawQuery(
            "select PurchasePrice, DateTime(DateOfApprove) as ApproveDate from InventoryJournalRecord where GoodId="
                + Integer.toString(EditorDocumentDetail.this.documentDetail.GoodId)
                + " group by PurchasePrice, DateTime(DateOfApprove) order by DateTime(DateOfApprove) desc",
            null);

        EditorDocumentDetail.this.lstPurchaseParty = new ArrayList<PurchasePriceItem>();
        String[] arr;
        PurchasePriceItem item;

        // filling array menu
        //
        int i = 0;
        // The menu holds at most 8 entries: 3 rows give an array of 3, and 12 rows give an array
        // of 8 with the oldest 4 left out.
        if (cursor.getCount() < 8) {
          arr = new String[cursor.getCount()];
        } else {
          arr = new String[8];
        }

        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          // The loop ends when the cursor runs out or 8 items are filled; because & does not
          // short-circuit, moveToNext is evaluated before i < 8 on each pass.
          do {
            item = new PurchasePriceItem();
            item.price = cursor.getDouble(0);
            // Column 1 is the SQLite DateTime text of DateOfApprove, which is parsed back into a
            // Date for the menu label.
            item.dateOfApprove = DateUtils.getDateFromString(cursor.getString(1));
            EditorDocumentDetail.this.lstPurchaseParty.add(item);

            arr[i] = item.getMenuItem();
            i++;

          } while (cursor.moveToNext() & i < 8);

        }
        cursor.close();
        dbAdapter.close();

        // call menu dialog
        //
        new AlertDialog.Builder(EditorDocumentDetail.this, R.style.AlertDialogTheme)
            .setTitle(R.string.txtPurchaseParties)
            .setItems(arr, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int value) {
            // The bounds check uses the list, which has the same length and order as the menu
            // array.
            if (value >= 0 && value < EditorDocumentDetail.this.lstPurchaseParty.size()) {
              EditorDocumentDetail.this.purchasePartySelected = EditorDocumentDetail.this.lstPurchaseParty.get(value);
              // The control and the detail both receive the price, and the redraw then recomputes
              // the purchase amount and markup.
              editPurchasePrice.setValue(EditorDocumentDetail.this.purchasePartySelected.price);
              EditorDocumentDetail.this.documentDetail.PurchasePrice = EditorDocumentDetail.this.purchasePartySelected.price;
              EditorDocumentDetail.this.loadFromItem();
            }
          }
        }).show();
      }
    });
    Log.w("Activity EditorDocumentDetail", "On Create Succeed ");
  }

  /**
   * Internal class for purchase prices
   */
  private class PurchasePriceItem {

    /**
     * Price taken from a past inventory journal record of this good.
     */
    double price;
    Date dateOfApprove;

    /**
     * Builds the dialog label as the money-formatted price, a semicolon, and the long-form
     * approval date, for example a price followed by "; " and the date.
     */
    String getMenuItem() {
      return Utils.MoneyFormat(price)
             + "; "
             + DateUtils.getLongDateStr(EditorDocumentDetail.this, dateOfApprove);
    }
  }

  /**
   * Load entities into controls
   */
  private void loadFromItem() {

    // set the numeric keyboard
    //
    Utils.setNumericKeyboard(this, TAPreferences.getUseNumericKeyboard(this));

    // If for some reason the product is not loaded
    // then do not fill the field
    //
    if (documentDetail.getGoodItem() != null) {
      // The good's name is filled only when the lookup in onCreate found the good; otherwise the
      // label keeps its previous text.
      txtGoodName.setText(documentDetail.getGoodItem().Name);
    }

    // we set values
    //
    editQuantity.setValue(documentDetail.getQuantity());
    // Every control is overwritten from the detail, so any value committed by a blur handler is
    // shown back in the control's own format.
    editPurchasePrice.setValue(documentDetail.PurchasePrice);
    editSalePrice.setValue(documentDetail.SalePrice);

    editDiscountPercent.setValue(documentDetail.getDiscountPercent());
    // Discount entry is enabled only when the good is loaded and its Price1 is greater than zero;
    // with no good or a Price1 of 0, the field is disabled.
    if (documentDetail.getGoodItem() != null && documentDetail.getGoodItem().Price1 > 0) {
      editDiscountPercent.setEnabled(true);
    } else {
      editDiscountPercent.setEnabled(false);
    }

    
    // All computed figures come from the detail's getters, so they reflect the values assigned
    // just before this call.
    txtPurchaseAmount.setText(documentDetail.getPurchaseAmountFormatted());
    txtSaleAmount.setText(documentDetail.getSaleAmountWithMoneyName());
    txtMarkupPercent.setText(documentDetail.getMarkupPercentFormatted());
    txtDiscountForOne.setText(documentDetail.getDiscountFormatted());
    txtDiscountSum.setText(documentDetail.getDiscountSumFormatted());
  }

  // request identifiers
  //
  static final int RequestSelectorSalePrices = 0;
  static final int RequestPurchasePriceHistory = 1;
  static final int RequestQuantityCalculator = 2;
  static final String[] strSalePrices = new String[5];

  /**
   * Processing the results of the subactivation
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any failure while applying a child result, such as missing extras, is reported in a message
    // box instead of closing the activity.
    try {
      switch (requestCode) {
        case RequestSelectorSalePrices:

          // if came from the price choice screen
          //
          if (resultCode == Activity.RESULT_OK) {

            // A missing extra gives null, and Double.parseDouble then throws, which the catch
            // below reports.
            String strSelectedPrice = data.getStringExtra("SelectedPrice");
            documentDetail.SalePrice = Double.parseDouble(strSelectedPrice);

            loadFromItem();
          }
          break;

        // Used as a case label, this constant must be a compile-time value different from
        // RequestSelectorSalePrices, which is 0.
        case GrandMenuItem.requestPackageCalculator:

          // If we came back from the calculator screen
          //
          if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            DocumentDetail detail = (DocumentDetail) extras
                .get("DOCUMENT_DETAIL_ITEM");

            // Save data to global variables
            //
            documentDetail.Quantity = detail.getQuantity();
            // Only the quantity fields are copied from the calculator's detail, so prices and
            // discount edited on this screen are kept.
            documentDetail.QuantityInPack = detail.getQuantityInPack();
            documentDetail.QuantityPack = detail.getQuantityPack();
            documentDetail.QuantityAdd = detail.getQuantityAdd();

            loadFromItem();
          }
          break;
      }
    } catch (Exception e) {
      Utils.msgBox(e.toString(), this);
    }

  }

  /**
   * Creating a number calculator activity
   */
  protected void callPackageCalculator() {
    // The current detail is serialized into the request; the calculator's answer is merged back
    // field by field in onActivityResult.
    Intent intent = new Intent(getApplicationContext(),
        PackageCalculatorActiviy.class);
    Bundle b = new Bundle();
    b.putSerializable("DOCUMENT_DETAIL_ITEM", documentDetail);
    intent.putExtras(b);
    // The result is handled by the requestPackageCalculator case of onActivityResult.
    startActivityForResult(intent, GrandMenuItem.requestPackageCalculator);
  }
}
