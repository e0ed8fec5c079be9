/*
 * Holds the goods list screen's state in static fields and drives its actions. loadData reads the
 * filter fields (Query, goodsCategoryId, goodType, onlyExists) into ITEMS through DBAdapter. It
 * then attaches to each good its line in the open document chosen by documentType, which it
 * fetches from the application object. Menu and context-menu handlers turn the item picked into an
 * Intent for the editor, filter, category, unit, preview or history screen, each started for a
 * result. Context-menu code uses the row id as an index into ITEMS, and ITEM_MAP is rebuilt only
 * by setItems, so call setItems after each load if lookups by id are needed.
 */
package co.branetec.tradeaccounting.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.activities.ListGoodFilter;
import co.branetec.tradeaccounting.activities.PreviewGoodsImage;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGood;
import co.branetec.tradeaccounting.activities.lists.ListGoodsCategory;
import co.branetec.tradeaccounting.activities.lists.ListGoodsParty;
import co.branetec.tradeaccounting.activities.lists.ListUOM;
import co.branetec.tradeaccounting.activities.lists.adapters.DrawableBackgroundDownloader;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataListGoods {

    /**
     * Filter state shared by every call here; the six-argument loadData sets it, and the filter
     * menu item sends it to ListGoodFilter.
     */
    public static String Query = "";
    public static String title = "";
    public static int goodsCategoryId;
    /**
     * Selects which open document getDataItem returns and is forwarded to the categories screen;
     * any other value gives no document.
     */
    public static int documentType;
    public static int goodType;
    public static boolean onlyExists;
    /**
     * Replaced on each loadData; the context-menu handlers read it by position.
     */
    public static ArrayList<Good> ITEMS = new ArrayList<>();
    /**
     * Keyed by the decimal string of Good.Id, e.g. "17", and rebuilt from ITEMS only by setItems.
     */
    public static Map<String, Good> ITEM_MAP = new HashMap<>();
    /**
     * One downloader is shared by the whole list, and resetAsyncTasks resets it before ITEMS is
     * replaced.
     */
    public static DrawableBackgroundDownloader drawableBackgroundDownloader = new DrawableBackgroundDownloader();

    public static void resetAsyncTasks() {
        Log.w("resetAsyncTasks", "Before Cycle");

        drawableBackgroundDownloader.Reset();
        Log.w("resetAsyncTasks", "Cleared");
    }

    /**
     * Builds a new map rather than clearing the old one; if two goods share an Id, the later one
     * in ITEMS wins.
     */
    public static void setItems() {
        ITEM_MAP = new HashMap<>();
        for (Good good : ITEMS) {
            ITEM_MAP.put(Integer.toString(good.Id), good);
        }
    }

    /**
     * Uses the static filter fields as they are now; the connection is opened and closed around
     * the single getList call.
     */
    public static void loadData(Activity activity) {
        title = activity.getString(R.string.titleGoodList);

        DBAdapter db = new DBAdapter(activity);
        db.open();

        ITEMS = db.goodAdapter.getList(Query, goodsCategoryId, true, goodType, onlyExists);
        db.close();

        // Link goods to the lines of the document being edited
        GoodsDocument currentDocument = getDataItem(activity);
        // For each detail line, the first good with the same Id gets that line. If two lines share
        // a GoodId, the later line overwrites the earlier one, and goods with no line are left
        // untouched.
        if (currentDocument != null && currentDocument.detail != null) {
            for (DocumentDetail detail : currentDocument.detail) {
                for (Good good : ITEMS) {
                    if (detail.GoodId == good.Id) {
                        good.documentDetailInDocument = detail;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Resets pending image downloads before the list is replaced, stores the filters, then
     * reloads. For example, Query "tea" with category 3 stays in the static fields, so the next
     * filter-menu call sends those values.
     */
    public static void loadData(Activity activity, String Query, int goodsCategoryId, int goodType, int documentType, boolean onlyExists) {
        DataListGoods.resetAsyncTasks();
        DataListGoods.goodsCategoryId = goodsCategoryId;
        DataListGoods.Query = Query;
        DataListGoods.goodType = goodType;
        DataListGoods.onlyExists = onlyExists;
        DataListGoods.documentType = documentType;
        loadData(activity);
    }

    public static void NewGood(Activity parentActivity) {
        EditGood(parentActivity, 0, false);
    }

    public static void NewGoodByBarcode(Activity parentActivity) {
        EditGood(parentActivity, 0, true);
    }

    public static void EditGood(Activity parentActivity, int id) {
        EditGood(parentActivity, id, false);
    }

    /**
     * Id 0 asks EditorGood for a new good, and scanBarcode travels as SCAN_BARCODE; the result
     * comes back to the caller under requestEditCard.
     */
    public static void EditGood(Activity parentActivity, int id, boolean scanBarcode) {
        Bundle b = new Bundle();
        b.putInt("Id", id);
        b.putBoolean("SCAN_BARCODE", scanBarcode);
        Intent intent = new Intent(parentActivity.getApplicationContext(), EditorGood.class);
        intent.putExtras(b);

        parentActivity.startActivityForResult(intent, GrandMenuItem.requestEditCard);
    }

    public static void previewImageGood(Activity activity, int id) {
        Bundle b = new Bundle();
        b.putInt("Id", id);
        Intent intent = new Intent(activity.getApplicationContext(), PreviewGoodsImage.class);
        intent.putExtras(b);

        activity.startActivityForResult(intent, GrandMenuItem.requestPreviewGoodsImage);
    }

    /**
     * Starts an external scanner through the ZXing SCAN action, limited to one-dimensional codes.
     * If no app handles it, a Yes/No dialog offers to install one, and the same listener gets both
     * buttons, so it must check which button was pressed.
     */
    public static void SearchByBarcode(Activity parentActivity, DialogInterface.OnClickListener listener) {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "ONE_D_MODE");

            parentActivity.startActivityForResult(intent, GrandMenuItem.requestScanBarcode);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(parentActivity, R.style.AlertDialogTheme)
                    .setMessage(R.string.msgInstallScanner)
                    .setTitle(R.string.msgInstallScannerCaption)
                    .setPositiveButton(R.string.txtYes, listener)
                    .setNegativeButton(R.string.txtNo, listener)
                    .show();
        } catch (Exception e) {
            // Any other failure to start the scan is shown as a message box and not rethrown.
            Utils.msgBox(e.toString(), parentActivity);
        }
    }

    /**
     * Returns false for items it does not handle. Request codes are 4 for the filter, 2 for
     * categories and 3 for units. listMode is only forwarded as the categories screen Mode.
     */
    public static boolean onOptionsItemSelected(Activity parentActivity, MenuItem item, int listMode, DialogInterface.OnClickListener downloadScannerListener) {
        // Every handled id returns true as soon as its screen is started; the result arrives later
        // in the caller's onActivityResult.
        switch (item.getItemId()) {
            case R.id.mnuItemNewGoodByBarcode: {
                NewGoodByBarcode(parentActivity);
                return true;
            }
            case R.id.mnuItemNewGood: {
                NewGood(parentActivity);
                return true;
            }
            case R.id.mnuItemSearchByBarcode: {
                SearchByBarcode(parentActivity, downloadScannerListener);
                return true;
            }
            case R.id.mnuItemFilter: {
                Bundle b = new Bundle();
                b.putString("SearchQuery", Query);
                b.putInt("GoodsCategoryId", goodsCategoryId);
                b.putInt("GoodType", goodType);
                b.putBoolean("OnlyExists", onlyExists);
                Intent intent = new Intent(parentActivity, ListGoodFilter.class);
                intent.putExtras(b);

                parentActivity.startActivityForResult(intent, GrandMenuItem.requestListGoodsFilter);
                return true;
            }
            case R.id.mnuItemGoodsCategories: {
                Bundle b = new Bundle();
                b.putInt("Mode", listMode);
                // The categories screen always gets OnlyExists false, whatever the goods filter
                // holds.
                b.putBoolean("OnlyExists", false);
                b.putInt("DocumentType", documentType);
                Intent intent = new Intent(parentActivity, ListGoodsCategory.class);
                intent.putExtras(b);
                parentActivity.startActivityForResult(intent, GrandMenuItem.requestGoodsCategoriesList);
                return true;
            }
            case R.id.mnuItemUnitsOfMeasure: {
                Intent uomListIntent = new Intent(parentActivity, ListUOM.class);

                parentActivity.startActivityForResult(uomListIntent, GrandMenuItem.requestUOMList);

                return true;
            }
        }
        return false;
    }

    /**
     * Treats info.id as an index into ITEMS, so the adapter's row id must equal the position. The
     * second item of c_good_list is hidden for service goods.
     */
    public static void onCreateContextMenu(Activity parentActivity, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = parentActivity.getMenuInflater();
        inflater.inflate(R.menu.c_good_list, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(ITEMS.get((int) info.id).Name);

        MenuItem canEditMenuItem = menu.getItem(1);
        Good currentGood = ITEMS.get((int) info.id);
        if (currentGood.GoodType == TAConstants.GoodType.Service)
            canEditMenuItem.setVisible(false);
    }

    /**
     * Each handled item returns true, and image preview does so through the return after the
     * switch. Any exception, such as DeleteItemException from DeleteGood, is shown as a message
     * box and still counts as handled.
     */
    public static boolean onContextItemSelected(Activity parentActivity, MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.mnuImagePreview: {
                    previewImageGood(parentActivity, ITEMS.get((int) info.id).Id);
                    break;
                }
                case R.id.mnuItemCardMove: {
                    InventoryHistory(parentActivity, ITEMS.get((int) info.id).Id, false);
                    return true;
                }
                case R.id.mnuItemGoodEdit: {
                    EditGood(parentActivity, ITEMS.get((int) info.id).Id);
                    return true;
                }
                case R.id.mnuItemPurchaseParties: {
                    InventoryHistory(parentActivity, ITEMS.get((int) info.id).Id, true);
                    return true;
                }
                case R.id.mnuItemGoodDelete: {
                    DeleteGood(parentActivity, ITEMS.get((int) info.id));
                    return true;
                }
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            Utils.msgBox(e.getMessage(), parentActivity);
            return true;
        }
    }

    /**
     * Opens its own connection and closes it in finally even when deleteItem throws; the exception
     * then goes to the caller.
     */
    public static void DeleteGood(Activity parentActivity, final Good goodItem) throws DeleteItemException {
        DBAdapter db = new DBAdapter(parentActivity);
        db.open();

        try {
            db.goodAdapter.deleteItem(goodItem);
        } finally {
            db.close();
        }
    }

    /**
     * The flag is sent as the string "true" or "false", not as a boolean extra, so ListGoodsParty
     * must read a string; the request code is 0.
     */
    public static void InventoryHistory(Activity parentActivity, int id, boolean onlyPurchaseParties) {
        Bundle b = new Bundle();
        b.putInt("Id", id);
        b.putString("onlyPurchaseParties", Boolean.toString(onlyPurchaseParties));
        Intent intent = new Intent().setClass(parentActivity, ListGoodsParty.class);
        intent.putExtras(b);
        parentActivity.startActivityForResult(intent, 0);
    }

    /**
     * Casts the application context to TradeAccountingApplication and returns its customer order,
     * purchase invoice or sales invoice; for any other documentType it returns null, and loadData
     * then links no lines.
     */
    public static GoodsDocument getDataItem(Activity parentActivity) {
        if (documentType == TAConstants.DocumentType.CustomerOrder)
            return (((TradeAccountingApplication) parentActivity.getApplicationContext()).getCustomerOrder());
        if (documentType == TAConstants.DocumentType.PurchaseInvoice)
            return (((TradeAccountingApplication) parentActivity.getApplicationContext()).getPurchaseInvoice());
        if (documentType == TAConstants.DocumentType.SalesInvoice)
            return (((TradeAccountingApplication) parentActivity.getApplicationContext()).getSalesInvoice());

        return null;
    }
}
