/*
 * Lists goods categories from the database, each with a count of its goods, and lets the user add,
 * edit or delete them. Tapping a category starts ListGood for that category, passing on the mode,
 * document type and in-stock flag received in this screen's intent extras. One DBAdapter opened in
 * onCreate and closed in onDestroy serves both LoadData and the per-row counts in ListAdapter;
 * deletion opens its own adapter. LoadData replaces ListviewContent and sets a new adapter; it
 * runs on create, on restart, after a category is saved, and when the goods list returns without
 * RESULT_OK. The last chosen category id is handed back to the caller on Back.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorGoodsCategory;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

import org.json.JSONException;

public class ListGoodsCategory extends Activity
{
    /**
     * Менеделер соединения с БД
     */
    DBAdapter dbAdapter;

    ListView lstDataPreview;
    TextView txtFilterCaption;
    TextView txtFilter;
    protected TableLayout layoutFilter;

    /**
     * Row positions in ListAdapter index this list directly; LoadData swaps in a new list.
     */
    private ArrayList<GoodsCategory> ListviewContent = new ArrayList<GoodsCategory>();
    /**
     * These static fields are shared by every instance of this activity; onCreate overwrites them
     * from the extras.
     */
    private static int listMode;
    private static int documentType;
    private static boolean onlyExists;
    /**
     * Used only for the per-row goods counts, not passed on to ListGood.
     */
    private static int goodType = TAConstants.GoodType.Good;
    /**
     * Starts from the "CATEGORY_FOR_SELECTION" extra, is replaced by each tapped category, and is
     * returned on Back.
     */
    private static int categoryForGoodSelectionIntoDocument = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.o_goods_category_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.mnuItemNewGoodsCategory:
                newGoodsCategory();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        this.getMenuInflater().inflate(R.menu.c_goods_category_list, menu);
        // The menu info's id works as a list index because ListAdapter.getItemId returns the
        // position.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(ListviewContent.get((int) (contextMenuInfo.id)).Name);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // Edit and delete both index ListviewContent by the adapter id, which equals the row
            // position.
            switch (item.getItemId())
            {
                case R.id.mnuItemGoodsCategoryEdit:
                    EditGoodsCategory(ListviewContent.get((int) info.id));
                    return true;
                case R.id.mnuItemGoodsCategoryDelete:
                    DeleteGoodsCategory(ListviewContent.get((int) info.id));
                    return true;
            }

            return super.onContextItemSelected(item);
        }
        catch (Exception e)
        {
            // Failures from editing or deleting, such as DeleteItemException, become a message,
            // and the item still counts as handled.
            Utils.msgBox(e.getMessage(), this);
            return true;
        }
    }

    private void newGoodsCategory()
    {
        Bundle bundle;
        Intent intent;

        bundle = new Bundle();
        // Id 0 is sent for a new category, the stored Id for an edit; both results come back as
        // requestEditGoodsCategory and reload on RESULT_OK.
        bundle.putInt("Id", 0);
        intent = new Intent(this.getBaseContext().getApplicationContext(), EditorGoodsCategory.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, GrandMenuItem.requestEditGoodsCategory);
    }

    private void EditGoodsCategory(GoodsCategory goodsCategory)
    {
        Bundle bundle;
        Intent intent;

        bundle = new Bundle();
        bundle.putInt("Id", goodsCategory.Id);
        intent = new Intent(getApplicationContext(), EditorGoodsCategory.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, GrandMenuItem.requestEditGoodsCategory);


    }

    private void DeleteGoodsCategory(GoodsCategory goodsCategory) throws DeleteItemException, UpdateException, JSONException
    {
        // A short-lived adapter, closed in finally even when deleteItem throws; LoadData runs only
        // if the delete succeeded, because exceptions propagate before it.
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        try
        {
            dbAdapter.goodsCategoryAdapter.deleteItem(goodsCategory.Id);
        }
        finally
        {
            dbAdapter.close();
        }

        LoadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and before any view is inflated.
        Utils.setTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_host_phone);
        setTitle(R.string.titleGoodsCategoryList);

        layoutFilter = (TableLayout) findViewById(R.id.layoutFilter);

        Bundle bundle = getIntent().getExtras();

        // Missing extras fall back to mode 0, document type 0, in-stock off, type 0 and no
        // category.
        listMode = bundle.getInt("Mode", 0);
        documentType = bundle.getInt("DocumentType", 0);
        onlyExists = bundle.getBoolean("OnlyExists", false);
        goodType = bundle.getInt("GoodType", 0);
        categoryForGoodSelectionIntoDocument = bundle.getInt("CATEGORY_FOR_SELECTION", 0);

        lstDataPreview = (ListView) findViewById(R.id.lstMainList);

        dbAdapter = new DBAdapter(this);
        // Stays open until onDestroy because ListAdapter.getView queries goods counts through it
        // while rows are drawn.
        dbAdapter.open();

        try
        {
            // If loading fails the error is only printed, and the list gets no new adapter.
            LoadData();
        }
        catch (UpdateException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        registerForContextMenu(lstDataPreview);

        lstDataPreview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The tapped category is remembered so Back can return it, then its goods list
                // opens.
                categoryForGoodSelectionIntoDocument = ListviewContent.get(position).Id;
                LoadGoodList(categoryForGoodSelectionIntoDocument);
            }
        });

        int SETTING_ITEM_SELECT_IMMEDIATELY = 2;
        // With the goods-selection preference at the value this code names select-immediately and
        // a category passed in, the category step is skipped and its goods list opens at once.
        if (TAPreferences.getGoodsSelectionBehavior(this) == SETTING_ITEM_SELECT_IMMEDIATELY &&
                categoryForGoodSelectionIntoDocument > 0)
        {
            LoadGoodList(categoryForGoodSelectionIntoDocument);
        }
    }

    @Override
    public void onDestroy()
    {
        dbAdapter.close();
        super.onDestroy();
    }

    private void LoadGoodList(int goodsCategoryId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("GoodsCategoryId", goodsCategoryId);
        bundle.putInt("Mode", listMode);
        bundle.putInt("DocumentType", documentType);
        bundle.putBoolean("OnlyExists", onlyExists);
        Intent intent = new Intent(getApplicationContext(), ListGood.class);
        intent.putExtras(bundle);
        // The result arrives in onActivityResult under requestGoodList.
        startActivityForResult(intent, GrandMenuItem.requestGoodList);
    }

    private void LoadData() throws UpdateException, JSONException
    {
        // Attaching a new adapter after the list is replaced keeps counts and positions in step
        // with the new data.
        ListviewContent = dbAdapter.goodsCategoryAdapter.getList(null);

        lstDataPreview.setAdapter(new ListGoodsCategory.ListAdapter(this));

        txtFilterCaption = (TextView) findViewById(R.id.txtFilterCaption);
        txtFilter = (TextView) findViewById(R.id.txtFilter);

        // This screen has no filter, so the shared filter views are hidden.
        txtFilterCaption.setVisibility(View.GONE);
        txtFilter.setVisibility(View.GONE);
        layoutFilter.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // The category list is reloaded whenever the goods list returns without RESULT_OK, so
            // counts reflect changes made there.
            if (requestCode == GrandMenuItem.requestGoodList &&
                    resultCode != Activity.RESULT_OK)
            {
                LoadData();
            }
            if (requestCode == GrandMenuItem.requestEditGoodsCategory &&
                    resultCode == Activity.RESULT_OK)
            {
                LoadData();
            }
        }
        catch (Exception e)
        {
            Utils.msgBox(e.toString(), this);
        }

    }

    @Override
    public void onRestart()
    {
        // Reloading on restart refreshes names and counts changed while this screen was hidden.
        super.onRestart();
        try
        {
            LoadData();
        }
        catch (UpdateException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back returns RESULT_OK carrying only CATEGORY_FOR_SELECTION, e.g. the id of the last
            // tapped category, then finishes instead of passing the key to super.
            Intent intent = new Intent(getApplicationContext(), ListGoodsCategory.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CATEGORY_FOR_SELECTION", categoryForGoodSelectionIntoDocument);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the outer ListviewContent and dbAdapter; getItem and getItemId both return the
     * position.
     */
    public class ListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public ListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return ListviewContent.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            // New rows are inflated once and their TextViews cached in the tag; recycled rows
            // reuse them without lookups.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_list_goods_category, null);

                holder = new ViewHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.txtItemListGoodsCategoryName);
                holder.txtGoodsCount = (TextView) convertView.findViewById(R.id.txtGoodsCount);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Names are parsed as HTML, so markup in a category name is rendered rather than shown
            // as text.
            holder.txtName.setText(Html.fromHtml(ListviewContent.get(position).Name));
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels: 16 above and below, shared by the name and the count.
            params.setMargins(0, 16, 0, 16);
            holder.txtName.setLayoutParams(params);
            holder.txtName.setTextSize(22);

            // One database query per row drawn, filtered by this screen's goodType and onlyExists;
            // a count of 5 is shown as "(5)" plus two spaces.
            int goodsCount = dbAdapter.goodsCategoryAdapter.getGoodsCount(ListviewContent.get(position).Id, goodType, onlyExists);

            holder.txtGoodsCount.setText("(" + Integer.toString(goodsCount) + ")  ");
            holder.txtGoodsCount.setLayoutParams(params);
            holder.txtGoodsCount.setTextSize(20);

            return convertView;
        }

        private class ViewHolder
        {
            TextView txtName;
            TextView txtGoodsCount;
        }
    }
}
