/*
 * Provides the Android screen for creating or editing one good. It loads the Good named by the
 * "Id" extra, or a new one, into the static DataEditorGood.ITEM. It then fills text fields, three
 * spinners, a barcode list and a picture from that item, and writeToObject copies the views back
 * before update saves it through DBAdapter. Barcodes, categories, units and pictures are edited in
 * other activities or apps started for a result; onActivityResult dispatches on the request code,
 * merges the returned value into the item and marks the data changed. When started with
 * SCAN_BARCODE set, the screen opens the scanner at once and fills the name from a barcode lookup
 * service.
 */
package co.branetec.tradeaccounting.activities.editors.dictionaries;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.branetec.agclasses.exceptions.ParseNumericValueException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.LayoutUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextA;
import co.branetec.agclasses.views.EditTextMoney;
import co.branetec.agclasses.views.EditTextNumeric;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.EditorBase;
import co.branetec.tradeaccounting.data.DataEditorGood;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.GoodsCategoryAdapter;
import co.branetec.tradeaccounting.entities.Barcode;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.GoodsImage;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.export.BarcodeService;
import co.branetec.tradeaccounting.export.ServiceBarcodeClass;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;

import java.io.File;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Implements the EditorBase hooks for a good. The edited item and its changed flag are kept in
 * DataEditorGood rather than in fields of this activity.
 */
public class EditorGood extends EditorBase {

    /**
     * loadData reads the category and unit lists through this field, so it must be open while
     * loadData runs; onCreate opens it just around that call, and every other database access in
     * this class opens its own local DBAdapter.
     */
    DBAdapter dbAdapter;

    EditTextA txtGoodName;
    EditTextA txtSKU;
    EditTextA txtComment;
    EditTextA txtDescription;
    EditTextNumeric txtQuantityInPack;
    EditTextNumeric txtDefaultQuantity;
    EditTextMoney txtPrice1;
    EditTextMoney txtPrice2;
    EditTextMoney txtPrice3;
    EditTextMoney txtPrice4;
    EditTextMoney txtPrice5;

    ImageView imgGood;
    CheckBox chkMostImportantGoodsItem;

    /**
     * Backing lists for the category and unit spinners. A spinner position is an index into these,
     * so each list is replaced together with its spinner adapter, as LoadGC and loadUOM do.
     */
    ArrayList<GoodsCategory> gcList;
    ArrayList<UOM> uOMList;

    Spinner spnGoodsCategory;
    Spinner spnUOM;
    Spinner spnGoodType;
    Button btnGoodsCategoryAddNew;
    Button btnUOMAddNew;

    ListView lstBarcodes;
    Button btnBarcodeAddNew;
    Button btnScan;

    Button btnLoadPicture;
    Button btnPhoto;
    Button btnClearPicture;

    /**
     * Index in listBarcodes of the barcode being edited, or -1 when a new one is being added.
     * onActivityResult uses it to choose update versus insert, and the local duplicate check skips
     * this index so an edited barcode does not clash with itself.
     */
    private int barcodeEditPosition;

    /**
     * Taken from the SCAN_BARCODE extra. When true, onCreate starts the scanner straight away and
     * NotFoundBarcodeClickListener closes the editor after a failed or duplicate lookup.
     */
    private boolean scanBarcode = false;

    /**
     * The Good lives in the static DataEditorGood.ITEM, so it is shared with any other code
     * reading that field instead of being owned by this activity instance.
     */
    public Good getDataItem() { return DataEditorGood.ITEM; }
    public void setDataItem(BaseEntityClass bec) { DataEditorGood.ITEM = (Good)bec; }

    protected boolean getDataChanged() { return DataEditorGood.dataChanged; }
    /**
     * The title is reset on every call, including when loadData sets the flag back to its argument
     * at the end.
     */
    protected void setDataChanged(boolean dataChanged) {
        DataEditorGood.dataChanged = dataChanged;
        setTitle(getEditorTitle());
    }
    @Override
    protected void setTheme() {
        Utils.setTheme(this, true);
    }

    /**
     * Android calls onItemSelected once for the initial selection after a spinner is populated.
     * These flags make each spinner ignore that first call, so simply loading the item does not
     * mark it changed. Later calls, including those after a list reload, do count as changes.
     */
    private boolean firstCategoryChange = true;
    private boolean firstUOMChange = true;
    private boolean firstTypeChange = true;

    @Override
    public void loadData(boolean dataChanged){
        super.loadData(dataChanged);

        txtGoodName.setText(getDataItem().Name);
        txtSKU.setText(getDataItem().SKU);
        txtComment.setText(getDataItem().Comment);
        txtDescription.setText(getDataItem().Description);
        txtQuantityInPack.setValue(getDataItem().QuantityInPack);
        txtDefaultQuantity.setValue(getDataItem().DefaultQuantity);
        txtPrice1.setValue(getDataItem().Price1);
        txtPrice2.setValue(getDataItem().Price2);
        txtPrice3.setValue(getDataItem().Price3);
        txtPrice4.setValue(getDataItem().Price4);
        txtPrice5.setValue(getDataItem().Price5);

        // When the item has no image the view is not cleared, so it keeps any bitmap it already
        // showed.
        GoodsImage goodsImage = getDataItem().getFirstImage();
        if(goodsImage != null){
            imgGood.setImageBitmap(goodsImage.getPicture(false));
        }

        // Stored as an int flag: any non-zero value shows as checked, while writeToObject writes
        // back only 1 or 0.
        chkMostImportantGoodsItem.setChecked(getDataItem().MostImportantGoodsItem != 0);

        //category
        LoadGC(dbAdapter);

        //uom
        loadUOM(dbAdapter);

        if (getDataItem().GoodsCategoryId > 0){

            // getItemPosition maps the stored id to an index in the gcList just loaded, which is
            // the same list the spinner adapter was built from.
            spnGoodsCategory.setSelection(GoodsCategoryAdapter.getItemPosition(this.getDataItem().GoodsCategoryId, gcList));
        }

        if (getDataItem().UOMId > 0){
            spnUOM.setSelection(dbAdapter.uOMAdapter.getItemPosition(this.getDataItem().UOMId, uOMList));
        }

        loadBarcodes();

        //type
        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add(getString(R.string.strGoodTypeGood));
        typeList.add(getString(R.string.strGoodTypeService));

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGoodType.setAdapter(adapter);
        spnGoodType.setSelection(getDataItem().GoodType - 1);

        // The setText and setValue calls above fire the text watchers once they are attached, so
        // the flag is set back to the caller's value last.
        setDataChanged(dataChanged);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        int id;

        super.onCreate(savedInstanceState);

        txtGoodName = (EditTextA) findViewById(R.id.editGoodItemName);
        txtSKU = (EditTextA) findViewById(R.id.editSKU);
        txtComment = (EditTextA) findViewById(R.id.editComment);
        txtDescription = (EditTextA) findViewById(R.id.editDescription);
        txtQuantityInPack = (EditTextNumeric) findViewById(R.id.editQuantityInPack);
        txtDefaultQuantity = (EditTextNumeric) findViewById(R.id.editDefaultQuantity);
        txtPrice1 = (EditTextMoney) findViewById(R.id.editPrice1);
        txtPrice2 = (EditTextMoney) findViewById(R.id.editPrice2);
        txtPrice3 = (EditTextMoney) findViewById(R.id.editPrice3);
        txtPrice4 = (EditTextMoney) findViewById(R.id.editPrice4);
        txtPrice5 = (EditTextMoney) findViewById(R.id.editPrice5);

        imgGood = (ImageView) findViewById(R.id.imgGood);
        chkMostImportantGoodsItem = (CheckBox) findViewById(R.id.chkMostImportantGoodsItem);

        spnGoodsCategory = (Spinner) findViewById(R.id.spnGoodsCategory);
        spnUOM = (Spinner) findViewById(R.id.spnUOM);
        spnGoodType = (Spinner)findViewById(R.id.spnGoodType);
        btnGoodsCategoryAddNew = (Button) findViewById(R.id.btnGoodsCategoryAddNew);
        btnUOMAddNew = (Button) findViewById(R.id.btnUOMAddNew);
        lstBarcodes = (ListView) findViewById(R.id.lstBarcodes);
        btnBarcodeAddNew = (Button) findViewById(R.id.btnBarcodeAddNew);
        btnScan = (Button) findViewById(R.id.btnScan);
        btnLoadPicture = (Button)findViewById(R.id.btnLoadPicture);
        btnPhoto = (Button)findViewById(R.id.btnPhoto);
        btnClearPicture = (Button)findViewById(R.id.btnClearPicture);

        //retrieve id
        Bundle extras = getIntent().getExtras();
        id =  extras.getInt("Id", 0);
        scanBarcode = extras.getBoolean("SCAN_BARCODE");

        dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        if (id > 0) {
            setDataItem(dbAdapter.goodAdapter.getItem(id));
        }else{
            setDataItem(new Good());
        }

        loadData(false);
        dbAdapter.close();

        // Enables the long-press menu built in onCreateContextMenu for barcode rows.
        registerForContextMenu(lstBarcodes);

        // Every text watcher only marks the item changed. The values reach the item in
        // writeToObject, apart from Price1, which is also copied when its field loses focus.
        txtGoodName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtSKU.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtComment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtDescription.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtQuantityInPack.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtDefaultQuantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        // Besides the control's own focus handling, leaving the Price1 field copies its parsed
        // value into the item at once; the other prices are copied only by writeToObject.
        txtPrice1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                txtPrice1.focusChanged(v, hasFocus);
                if (hasFocus == false) {
                    getDataItem().Price1 = txtPrice1.getValue();
                }
            }
        });

        txtPrice1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtPrice2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtPrice3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtPrice4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        txtPrice5.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDataChanged(true);
            }
        });

        chkMostImportantGoodsItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDataChanged(true);
            }
        });

        // New categories and units are created in their own editors started with Id 0.
        // onActivityResult reloads the list and selects the Id they return.
        btnGoodsCategoryAddNew.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("Id",0);
                Intent myIntent = new Intent(
                        getBaseContext().getApplicationContext(), EditorGoodsCategory.class);
                myIntent.putExtras(bundle);
                startActivityForResult(myIntent, GrandMenuItem.requestEditGoodsCategory);
            }
        });

        btnUOMAddNew.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("Id",0);
                Intent myIntent = new Intent(
                        getBaseContext().getApplicationContext(), EditorUOM.class);
                myIntent.putExtras(bundle);
                startActivityForResult(myIntent, GrandMenuItem.requestEditUOM);
            }
        });

        // Selecting a category writes it into the item immediately; pos indexes gcList, which
        // matches the adapter built by LoadGC.
        spnGoodsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                getDataItem().setGoodsCategory(gcList.get(pos));
                if(firstCategoryChange == true){
                    firstCategoryChange = false;
                }else{
                    setDataChanged(true);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spnUOM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                getDataItem().setUOM(uOMList.get(pos));
                if(firstUOMChange == true){
                    firstUOMChange = false;
                }else{
                    setDataChanged(true);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spnGoodType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Converts the zero-based position back to the stored code; for example, position
                // 1 stores GoodType 2.
                getDataItem().GoodType = pos + 1;
                if(firstTypeChange == true){
                    firstTypeChange = false;
                }else{
                    setDataChanged(true);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        btnBarcodeAddNew.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // -1 tells onActivityResult to insert the returned barcode instead of replacing an
                // existing row.
                barcodeEditPosition = -1;
                Barcode barcode = new Barcode();
                barcodeEdit(barcode);
            }
        });

        // Starts the ZXing scanner in one-dimensional barcode mode, with the scanned text handled
        // in onActivityResult under requestScanBarcode. If no app answers the SCAN action, a
        // dialog offers to install it through ZXingInstallMsgClickListener.
        btnScan.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_MODE", "ONE_D_MODE");
                    startActivityForResult(intent, GrandMenuItem.requestScanBarcode);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(EditorGood.this, R.style.AlertDialogTheme);
                    dialog.setMessage(R.string.msgInstallScanner)
                            .setTitle(R.string.msgInstallScannerCaption)
                            .setPositiveButton(R.string.txtYes, ZXingInstallMsgClickListener)
                            .setNegativeButton(R.string.txtNo, ZXingInstallMsgClickListener)
                            .show();
                }catch(Exception e){
                    Utils.msgBox(e.toString(), EditorGood.this);
                }
            }
        });

        // Lets the user pick any image content; onActivityResult decodes it along a path chosen by
        // platform version.
        btnLoadPicture.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,
                            "Select Picture"), GrandMenuItem.requestPicture);
                }catch(Exception e){
                    Utils.msgBox(e.toString(), EditorGood.this);
                }
            }
        });

        // No output file is given to the camera, so it returns only a small bitmap in the "data"
        // extra, which onActivityResult reads.
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, GrandMenuItem.requestCamera);
                }catch(Exception e){
                    Utils.msgBox(e.toString(), EditorGood.this);
                }
            }
        });

        // Removes only the first image, the one on show, and clears the view even when the item
        // had no images. The item is marked changed either way.
        btnClearPicture.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if(getDataItem().listGoodsImages != null){
                        if(getDataItem().listGoodsImages.size() > 0){
                            getDataItem().listGoodsImages.remove(0);
                        }
                    }
                    setDataChanged(true);
                    imgGood.setImageBitmap(null);
                }catch(Exception e){
                    Utils.msgBox(e.toString(), EditorGood.this);
                }
            }
        });

        lstBarcodes.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // A row tap edits that barcode, and its index is remembered so the returned
                // barcode replaces the same row.
                barcodeEditPosition = position;
                Barcode barcode = getDataItem().listBarcodes.get(position);
                barcodeEdit(barcode);
            }
        });

        // In scan mode the scanner opens as soon as the screen is set up; its result is handled as
        // requestScanBarcodeForService.
        if(scanBarcode == true){
            NewGoodByBarcode();
        }
    }

    /**
     * Passes both the barcode and the whole good as Serializable extras to EditorBarcode. The
     * edited barcode comes back under the BARCODE key in onActivityResult.
     */
    protected void barcodeEdit(Barcode barcode){
        Intent intent = new Intent(getApplicationContext(), EditorBarcode.class);
        Good good = getDataItem();

        Bundle bundle = new Bundle();
        bundle.putSerializable("BARCODE", barcode);
        bundle.putSerializable("GOOD", good);
        intent.putExtras(bundle);

        startActivityForResult(intent, GrandMenuItem.requestEditBarcode);
    }

    /**
     * Removes the barcode from the item, then rebuilds the list adapter so the rows and list
     * height match the new count.
     */
    protected void barcodeDelete(Barcode barcode){

        getDataItem().removeBarcodeItem(barcode);
        setDataChanged(true);
        loadBarcodes();
    }

    /**
     * Replaces gcList and the spinner adapter together so positions stay aligned. The caller owns
     * the DBAdapter, which must already be open. A new adapter does not keep the item's choice, so
     * callers set the selection afterwards.
     */
    protected void LoadGC(DBAdapter dbAdapter){

        //load predefined category list
        gcList = dbAdapter.goodsCategoryAdapter.getList(null);

        //create array of names
        ArrayList<String> arrayList = new ArrayList<String>();
        for (GoodsCategory item : gcList) {
            arrayList.add(item.Name);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGoodsCategory.setAdapter(adapter);
    }

    /**
     * Same scheme as LoadGC for units: uOMList and the spnUOM adapter are replaced together, and
     * callers set the selection.
     */
    protected void loadUOM(DBAdapter dbAdapter){

        //load predefined unit of measure list
        uOMList = dbAdapter.uOMAdapter.getList(null);

        //create array of names
        ArrayList<String> arrayList = new ArrayList<String>();
        for (UOM item : uOMList) {
            arrayList.add(item.Name);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnUOM.setAdapter(adapter);
    }

    private void loadBarcodes(){
        // The adapter reads listBarcodes live in getCount and getView, so a fresh one reflects the
        // current list. LayoutUtils then recomputes the list height from its children.
        ListBarcodeAdapter adapter = new ListBarcodeAdapter(EditorGood.this);
        lstBarcodes.setAdapter(adapter);

        LayoutUtils.setListViewHeightBasedOnChildren(lstBarcodes);
    }

    /**
     * Handles both buttons of the install prompt, but only the positive one acts: it opens the
     * scanner's store page through the market: scheme. The negative button just lets the dialog
     * close.
     */
    DialogInterface.OnClickListener ZXingInstallMsgClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The category editor returns the new row's Id. The list is reloaded first so the new
            // category is in gcList before it is looked up and selected.
            if ((requestCode == GrandMenuItem.requestEditGoodsCategory) && (resultCode == Activity.RESULT_OK)) {

                DBAdapter dbAdapter = new DBAdapter(this);
                dbAdapter.open();

                //load category
                LoadGC(dbAdapter);

                int id = data.getIntExtra("Id", 0);
                if (id > 0) {
                    getDataItem().setGoodsCategory(dbAdapter.goodsCategoryAdapter.getItem(id, gcList));
                    spnGoodsCategory.setSelection(GoodsCategoryAdapter.getItemPosition(this.getDataItem().GoodsCategoryId, gcList));
                }
                dbAdapter.close();
            }

            if ((requestCode == GrandMenuItem.requestEditUOM) && (resultCode == Activity.RESULT_OK)) {

                DBAdapter dbAdapter = new DBAdapter(this);
                dbAdapter.open();

                //load uoms
                loadUOM(dbAdapter);

                int id = data.getIntExtra("Id", 0);
                if (id > 0) {
                    getDataItem().setUOM(dbAdapter.uOMAdapter.getItem(id,uOMList));
                    spnUOM.setSelection(dbAdapter.uOMAdapter.getItemPosition(this.getDataItem().UOMId, uOMList));
                }
                dbAdapter.close();
            }

            // The returned barcode is checked for duplicates, skipping its own row via
            // barcodeEditPosition. On a clash the method returns without storing it, so the list
            // keeps its previous contents.
            if ((requestCode == GrandMenuItem.requestEditBarcode) && (resultCode == Activity.RESULT_OK)) {

                Bundle bundle = data.getExtras();
                Barcode barcode = (Barcode)bundle.get("BARCODE");

                Good good = getGoodItemWhereBarcodeAllreadyExist(barcode.Name, getDataItem().Id);
                if (good != null){
                    Utils.msgBox(R.string.msgBarcodeAllreadyExist, this, barcode.Name, good.Name);
                    return;
                }

                if (barcodeEditPosition >= 0){
                    getDataItem().updateBarcodeItem(barcode, barcodeEditPosition);
                }else{
                    getDataItem().insertBarcodeItem(barcode);
                }
                setDataChanged(true);
                loadBarcodes();
            }

            //barcode
            if ((requestCode == GrandMenuItem.requestScanBarcode) && (resultCode == Activity.RESULT_OK)) {
                String contents = data.getStringExtra("SCAN_RESULT");
                insertBarcode(contents);
            }

            //barcode new good
            if ((requestCode == GrandMenuItem.requestScanBarcodeForService) && (resultCode == Activity.RESULT_OK)) {

                String contents = data.getStringExtra("SCAN_RESULT");

                Good good = getGoodItemWhereBarcodeAllreadyExist(contents, getDataItem().Id);
                if (good != null){
                    Utils.msgBox(NotFoundBarcodeClickListener, R.string.msgBarcodeAllreadyExist, this, contents, good.Name);
                    return;
                }

                BarcodeService barcodeService;
                try{
                    barcodeService = new BarcodeService(this);
                    ArrayList<ServiceBarcodeClass> barcodeList = barcodeService.getBarcodeList(contents);
                    getDataItem().setServiceBarcodes(barcodeService.getBarcodeList(contents));

                    if(barcodeList != null) {
                        if (barcodeList.size() > 0) {
                            getDataItem().setServiceBarcodes(barcodeList);
                            txtGoodName.setText(getDataItem().selectedServiceBarcodeItem.DescriptionText);
                            insertBarcode(contents);
                            return;
                        }
                    }
                    Utils.msgBox(NotFoundBarcodeClickListener, R.string.msgBarcodeNotFound, this, contents);
                }catch(UnknownHostException e){
                    Utils.msgBox(NotFoundBarcodeClickListener, R.string.msgCantConnectToBarcodeService, this);
                }catch(SocketException e){
                    Utils.msgBox(NotFoundBarcodeClickListener, R.string.msgCantConnectToBarcodeService, this);
                }
            }

            // The camera bitmap is stored through the same resize and JPEG path as a picked file.
            if ((requestCode == GrandMenuItem.requestCamera) && (resultCode == Activity.RESULT_OK)) {

                //get the photo
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                setImageToDataItem(imageBitmap);
            }

            //photo load
            if ((requestCode == GrandMenuItem.requestPicture) && (resultCode == Activity.RESULT_OK)) {

                Uri selectedImageUri = data.getData();

                // filemanagerstring starts as the URI's own path and is replaced below by a
                // MediaStore file path when one is found.
                filemanagerstring = selectedImageUri.getPath();

                Bitmap imageBitmap = null;
                // Before KitKat the URI is resolved to a file path and decoded in two passes. The
                // first pass, with inJustDecodeBounds, only reads the image size, from which
                // inSampleSize is chosen for a 900 by 600 target; the second pass decodes the
                // reduced bitmap. This avoids allocating the full-size image.
                if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

                    selectedImagePath = getPath(selectedImageUri);
                    if (selectedImagePath != null) {
                        filemanagerstring = selectedImagePath;
                    }

                    File imgFile = new File(filemanagerstring);
                    if (imgFile.exists()) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            options.inSampleSize = Utils.calculateInSampleSize(options, 900, 600);
                            options.inJustDecodeBounds = false;
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                        }catch(NullPointerException e){
                            Utils.msgBox(R.string.msgFileIsNotImage, this);
                        }
                    }
                }
                else
                {
                    // From KitKat on, the content is read through the content resolver by file
                    // descriptor instead of a path. This branch decodes at full size and leaves
                    // the scaling to setImageToDataItem.
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
                    imageBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                    parcelFileDescriptor.close();
                }

                setImageToDataItem(imageBitmap);
            }

        } catch(Exception e){
            Utils.msgBox(e.toString(), this);
        }
    }

    /**
     * Scratch values used only by the picture-loading branch of onActivityResult.
     */
    private String selectedImagePath;
    private String filemanagerstring;

    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }

        String[] projection = { MediaStore.MediaColumns.DATA };

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if(cursor!=null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    private void setImageToDataItem(Bitmap imageBitmap){

        // Scales the bitmap with a 900 by 600 bound and encodes it as JPEG at quality 100. The
        // bytes are stored as image 0 of the item, so a new picture replaces the one on show.
        Bitmap bitmap = Utils.getResizePicture(imageBitmap, 900, 600);
        byte[] byteArray = Utils.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG, 100);
        getDataItem().updateGoodsImage(byteArray, 0);
        setDataChanged(true);
        // The view is reloaded from the stored image rather than the input bitmap, so it shows the
        // encoded result that will be saved.
        imgGood.setImageBitmap(getDataItem().getFirstImage().getPicture(false));
    }

    private void insertBarcode(String barcodeValue){
        // barcodeEditPosition is reset to -1 so the local duplicate check compares against every
        // existing row and the barcode is treated as new. It is added with Id 0 only when no other
        // good owns the same text.
        barcodeEditPosition = -1;
        Barcode barcode = new Barcode();
        barcode.Id = 0;
        barcode.Name = barcodeValue;

        Good good = getGoodItemWhereBarcodeAllreadyExist(barcodeValue, getDataItem().Id);
        if(good == null) {
            getDataItem().insertBarcodeItem(barcode);
            setDataChanged(true);
            loadBarcodes();
        }else{
            Utils.msgBox(R.string.msgBarcodeAllreadyExist, this, barcodeValue, good.Name);
        }
    }

    @Override
    protected void writeToObject() throws ParseNumericValueException {
        getDataItem().Name = txtGoodName.getText().toString();
        getDataItem().SKU = txtSKU.getText().toString();
        getDataItem().Comment = txtComment.getText().toString();
        getDataItem().Description = txtDescription.getText().toString();
        if (txtQuantityInPack.hasFocus()) {
            txtQuantityInPack.parseValue(txtQuantityInPack.getText().toString());
        }
        getDataItem().QuantityInPack = txtQuantityInPack.getValue();
        if (txtDefaultQuantity.hasFocus()) {
            txtDefaultQuantity.parseValue(txtDefaultQuantity.getText().toString());
        }
        getDataItem().DefaultQuantity = txtDefaultQuantity.getValue();
        if(chkMostImportantGoodsItem.isChecked()){
            getDataItem().MostImportantGoodsItem = 1;
        }else{
            getDataItem().MostImportantGoodsItem = 0;
        }

        if (txtPrice1.hasFocus()) {
            txtPrice1.parseValue(txtPrice1.getText().toString());
        }
        getDataItem().Price1 = txtPrice1.getValue();

        if (txtPrice2.hasFocus()) {
            txtPrice2.parseValue(txtPrice2.getText().toString());
        }
        getDataItem().Price2 = txtPrice2.getValue();

        if (txtPrice3.hasFocus()) {
            txtPrice3.parseValue(txtPrice3.getText().toString());
        }
        getDataItem().Price3 = txtPrice3.getValue();

        if (txtPrice4.hasFocus()) {
            txtPrice4.parseValue(txtPrice4.getText().toString());
        }
        getDataItem().Price4 = txtPrice4.getValue();

        if (txtPrice5.hasFocus()) {
            txtPrice5.parseValue(txtPrice5.getText().toString());
        }
        getDataItem().Price5 = txtPrice5.getValue();
    }

    @Override
    protected String getEditorTitle() {
        return getString(R.string.titleGoodEditor);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.c_good_editor, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        menu.setHeaderTitle(getDataItem().listBarcodes.get((int) info.id).Name);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        int id = item.getItemId();
        if(id == R.id.mnuItemEdit){
            barcodeEditPosition = (int)info.id;
            barcodeEdit(getDataItem().listBarcodes.get(barcodeEditPosition));
            return true;
        }else if(id == R.id.mnuItemDelete){
            barcodeDelete(getDataItem().listBarcodes.get((int)info.id));
            return true;
       }else{
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Returns the good that already has a barcode with this text, or null when there is none.
     */
    private Good getGoodItemWhereBarcodeAllreadyExist(String barcode, int goodId){

        // A match in the good's own barcode list, ignoring case, is reported here, except the row
        // being edited. The good itself is returned, so callers treat the match as a duplicate too.
        for (Barcode b : getDataItem().listBarcodes) {
            if(b.Name.equalsIgnoreCase(barcode) == true && getDataItem().listBarcodes.indexOf(b) != barcodeEditPosition){
                Utils.msgBox(R.string.msgBarcodeAllreadyExist, this, b.Name, getDataItem().Name);
                return getDataItem();
            }
        }

        // The database match counts only a saved barcode (Id > 0) that is linked to a good (GoodId
        // > 0) other than goodId. For a new good goodId is 0, so any linked saved barcode counts;
        // for good 5, its own barcode with GoodId 5 is ignored.
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();

        Good itemFound = null;
        Barcode barcodeItem = dbAdapter.barcodeAdapter.getItem(barcode);
        if(barcodeItem != null){
            if(barcodeItem.Id > 0){
                if(barcodeItem.GoodId > 0){
                    if(barcodeItem.GoodId != goodId) {
                        itemFound = dbAdapter.goodAdapter.getItem(barcodeItem.GoodId);
                    }
                }
            }
        }

        dbAdapter.close();
        return itemFound;
    }

    @Override
    protected void update() throws UpdateException {
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        getDataItem().update(this, dbAdapter.getDatabase());
        dbAdapter.close();
    }

    /**
     * The result carries only the item's Id, under the same "Id" key this editor reads in
     * onCreate.
     */
    protected Intent putResultIntent() {
        Bundle bundle = new Bundle();
        bundle.putInt("Id",  getDataItem().Id );

        Intent intent = new Intent(getBaseContext(), EditorGood.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same scanner launch as the Scan button, but under requestScanBarcodeForService, so the
     * result goes through the lookup-service path.
     */
    private void NewGoodByBarcode(){
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "ONE_D_MODE");
            startActivityForResult(intent, GrandMenuItem.requestScanBarcodeForService);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(EditorGood.this, R.style.AlertDialogTheme);
            dialog.setMessage(R.string.msgInstallScanner)
                .setTitle(R.string.msgInstallScannerCaption)
                .setPositiveButton(R.string.txtYes, ZXingInstallMsgClickListener)
                .setNegativeButton(R.string.txtNo, ZXingInstallMsgClickListener)
                .show();
        } catch(Exception e){
            Utils.msgBox(e.toString(), EditorGood.this);
        }
    }

    /**
     * Button handler for scan-mode messages: in scan mode it finishes the editor, otherwise the
     * editor stays open.
     */
    DialogInterface.OnClickListener NotFoundBarcodeClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if(scanBarcode == true) {
                finish();
            }
        }
    };

    /**
     * Rows are read straight from the item's listBarcodes by position, so the adapter keeps no
     * copy. getItem and getItemId both return the position, which the context menu handlers rely
     * on as an index.
     */
    private class ListBarcodeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ListBarcodeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return getDataItem().listBarcodes.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Standard view recycling: a row is inflated only when no old view is offered, and its
            // TextView is cached in the view's tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_barcode, null);

                holder = new ViewHolder();
                holder.txtBarcode = (TextView) convertView.findViewById(R.id.txtBarcode);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtBarcode.setText(getDataItem().listBarcodes.get(position).Name);

            return convertView;
        }

        private class ViewHolder {
            TextView txtBarcode;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.editor_good;
    }
}
