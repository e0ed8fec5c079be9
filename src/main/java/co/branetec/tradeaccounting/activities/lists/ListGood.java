/*
 * Shows a searchable list of goods on top of ListBase, handing menus, good creation and editing to
 * DataListGoods and row loading to ListAdapterAsyncLoaderGoods. handleIntentInner reads the filter
 * state (category, good type, in-stock flag, document type, list mode) from the launching intent
 * into static fields. Because those fields are static, every instance of this activity shares
 * them. AsyncDownloadStart passes that state to a new loader on each reload. In View mode a tapped
 * good opens its editor; in Selection mode it becomes a new detail line of the current document.
 * onActivityResult branches on request code to reload, add details, apply filter results or look
 * up a scanned barcode.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import co.branetec.agclasses.exceptions.IncorrectGoodTypeException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderGoods;
import co.branetec.tradeaccounting.data.DataListGoods;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.GoodAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

public class ListGood extends ListBase
{

    /**
     * Replaced by the "GoodType" extra in handleIntentInner (default 0 there) and by the filter
     * screen's result.
     */
    private static int goodType = TAConstants.GoodType.Good;

    private static int goodsCategoryId;
    private static int documentType = TAConstants.DocumentType.CustomerOrder;
    private static boolean onlyExists = false;

    /**
     * Built once per instance and handed to DataListGoods.onOptionsItemSelected together with this
     * activity.
     */
    DialogInterface.OnClickListener ZXingInstallMsgClickListener = ZXingInstallMsgClickListener(this);

    /**
     * Also used by the split menu's goods pane.
     */
    public static DialogInterface.OnClickListener ZXingInstallMsgClickListener(final Activity activity)
    {
        // Each call returns a new listener bound to the given activity.
        return new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The store page opens only when the user confirms.
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                    // The market scheme opens the store app's page for the ZXing barcode scanner
                    // package; startActivity throws ActivityNotFoundException if nothing handles
                    // that URI.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
                    activity.startActivity(marketIntent);
                }
            }
        };
    }

    /**
     * Taken from the "Mode" extra (default 0); itemSelector and onActivityResult act only for the
     * View and Selection values.
     */
    private static int listMode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fabAddNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DataListGoods.NewGood(ListGood.this);
            }
        });
    }

    @Override
    protected void inflateContextMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.o_good_list, menu);
    }

    @Override
    protected boolean onOptionsItemSelectedInner(MenuItem item)
    {
        return DataListGoods.onOptionsItemSelected(this, item, listMode, ZXingInstallMsgClickListener);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {

        super.onCreateContextMenu(menu, v, menuInfo);

        DataListGoods.onCreateContextMenu(this, menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // DataListGoods handles the action first; after a delete the list is reloaded so the
        // removed row disappears. The super call's result is ignored.
        boolean res = DataListGoods.onContextItemSelected(this, item);
        if (item.getItemId() == R.id.mnuItemGoodDelete)
        {
            AsyncDownloadStart();
        }
        super.onContextItemSelected(item);
        return res;
    }

    @Override
    protected void itemSelector(BaseEntityClass item)
    {
        // An Id of zero or less, e.g. 0, stands for a row that is not yet a stored good, so a new
        // good is started instead.
        if (item.Id <= 0)
        {
            DataListGoods.NewGood(this);
        }
        else
        {
            if (listMode == TAConstants.ListMode.View)
            {
                DataListGoods.EditGood(this, item.Id);
            }
            // A separate if rather than else: a mode other than View or Selection does nothing.
            if (listMode == TAConstants.ListMode.Selection)
            {
                try
                {
                    // The target document comes from DataListGoods; without one, the tap is only
                    // logged.
                    GoodsDocument document = DataListGoods.getDataItem(this);
                    if (document == null)
                    {
                        Log.w("ListGood", "Document is null");
                        return;
                    }
                    // documentDetailNew may throw IncorrectGoodTypeException; the user then gets a
                    // message naming the good and no detail editor opens.
                    DocumentDetail documentDetail = document.documentDetailNew((Good) item);
                    document.documentDetailEdit(documentDetail, this);
                }
                catch (IncorrectGoodTypeException e)
                {
                    Utils.msgBox(R.string.msgCantAddServiceIntoPI, this, ((Good) item).Name);
                }
            }
        }
    }

    @Override
    protected void handleIntentInner(Intent intent)
    {
        // Missing keys fall back to category 0, type 0, in-stock off, CustomerOrder and mode 0.
        Bundle extras = intent.getExtras();
        goodsCategoryId = extras.getInt("GoodsCategoryId", 0);
        goodType = extras.getInt("GoodType", 0);
        onlyExists = extras.getBoolean("OnlyExists", false);
        documentType = extras.getInt("DocumentType", TAConstants.DocumentType.CustomerOrder);
        listMode = extras.getInt("Mode", 0);
    }

    @Override
    public void AsyncDownloadStart()
    {
        // The loader gets the current scroll position, search query and filter views along with
        // the static filter state.
        asyncDownloader = new ListAdapterAsyncLoaderGoods(this, listCurrentPosition, searchQuery, progressDownload, listView, layoutFilter, txtFilter, goodType, documentType,  goodsCategoryId, onlyExists);
        asyncDownloader.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // Result of the good editor: View mode reloads the list. Selection mode reads the
            // saved good back by its returned Id and passes it to itemSelector, so a good just
            // created goes straight into the document.
            if (requestCode == GrandMenuItem.requestEditCard)
            {
                if (listMode == TAConstants.ListMode.View &&
                        resultCode == RESULT_OK)
                {
                    AsyncDownloadStart();
                }
                if (listMode == TAConstants.ListMode.Selection &&
                        resultCode == RESULT_OK)
                {
                    Good good;

                    int goodId = data.getExtras().getInt("Id");
                    if (goodId > 0)
                    {
                        DBAdapter dbAdapter;
                        dbAdapter = new DBAdapter(this);
                        // The adapter is opened for this single read and closed again before
                        // itemSelector runs.
                        dbAdapter.open();

                        good = dbAdapter.goodAdapter.getItem(goodId);
                        dbAdapter.close();

                        itemSelector(good);
                    }
                }
            }

            if (requestCode == GrandMenuItem.requestEditorDetailEdit &&
                    resultCode == Activity.RESULT_OK)
            {
                // The detail editor returns the edited line; its good is loaded, and the line is
                // added to the current document.
                DocumentDetail item = (DocumentDetail) data.getExtras().get("DOCUMENT_DETAIL_ITEM");
                item.loadGoodItem(this);
                GoodsDocument document = DataListGoods.getDataItem(this);
                document.addDetailItem(item);

                // Marks only the first row whose Id matches the line's GoodId, so that row shows
                // the line without a reload.
                for (Good good: DataListGoods.ITEMS)
                {
                    if (good.Id == item.GoodId)
                    {
                        good.documentDetailInDocument = item;
                        break;
                    }
                }

                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                // Redraws the rows from the updated items without starting a new load.
                adapter.notifyDataSetChanged();
            }

            if (requestCode == GrandMenuItem.requestGoodsCategoriesList &&
                    listMode == TAConstants.ListMode.Selection &&
                    resultCode == Activity.RESULT_OK)
            {
                // In Selection mode the category list can return a chosen good directly.
                Good good = (Good) data.getExtras().get("GOOD_ITEM");
                itemSelector(good);
            }

            if (requestCode == GrandMenuItem.requestListGoodsFilter &&
                    resultCode == Activity.RESULT_OK)
            {
                // The filter screen returns the query, category, type and in-stock flag;
                // documentType and listMode keep their values.
                Bundle extras = data.getExtras();

                searchQuery = extras.getString("SearchQuery");
                goodsCategoryId = extras.getInt("GoodsCategoryId", 0);
                goodType = extras.getInt("GoodType", 0);
                onlyExists = extras.getBoolean("OnlyExists", false);

                AsyncDownloadStart();
            }

            if (requestCode == GrandMenuItem.requestGoodsCategoriesList &&
                    listMode == TAConstants.ListMode.View)
            {
                // After the category list in View mode the category filter is cleared and the list
                // reloaded, whatever the result code.
                goodsCategoryId = 0;
                AsyncDownloadStart();
            }

            if (requestCode == GrandMenuItem.requestScanBarcode &&
                    resultCode == Activity.RESULT_OK)
            {
                // The scanner puts the scanned text under "SCAN_RESULT"; a good with a positive Id
                // opens in the editor, otherwise a message shows the barcode.
                String txtBarcode = data.getStringExtra("SCAN_RESULT");
                Good good = GoodAdapter.getGoodItemByBarcode(txtBarcode, this);
                if (good != null && good.Id > 0)
                {
                    DataListGoods.EditGood(this, good.Id);
                }
                else
                {
                    Utils.msgBox(R.string.msgBarcodeNotFound, this, txtBarcode);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure above is shown to the user as a message instead of escaping the
            // callback.
            Utils.msgBox(e.toString(), this);
        }
    }

    @Override
    protected String getCurrentTitile()
    {
        return getString(R.string.titleGoodList);
    }

    @Override
    protected BaseEntityClass getSelectedItem(int position)
    {
        // Position indexes DataListGoods.ITEMS directly, so the adapter must show rows in the same
        // order.
        return DataListGoods.ITEMS.get(position);
    }
}
