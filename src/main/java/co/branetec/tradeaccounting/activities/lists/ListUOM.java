/*
 * Lists units of measure by name and lets the user add, edit or delete them. LoadData reads all
 * units into ListviewContent and shows their names through an ArrayAdapter in the same order, so a
 * list position or item id indexes straight into ListviewContent. A tap or the context menu's edit
 * item opens EditorUOM with the unit's Id, and the options menu opens it with Id 0. The context
 * menu's delete item removes the unit through the database adapter. The list reloads after a
 * delete, after the editor returns and on restart.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorUOM;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;

import java.util.ArrayList;

/**
 * Units of measure list class
 * 
 */
public class ListUOM extends Activity {

    ListView lstDataPreview;
    DBAdapter dbAdapter;
    /**
     * Kept parallel to the names shown in the list and replaced on each LoadData.
     */
    private ArrayList<UOM> ListviewContent = new ArrayList<UOM>();

    // Filter
    protected TableLayout layoutFilter;
    TextView txtFilterCaption, txtFilter;

    // ************* Context menu begin *************
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Reuses the goods category context menu, so its edit and delete items carry the goods
        // category ids handled in onContextItemSelected.
        inflater.inflate(R.menu.c_goods_category_list, menu);

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // With an ArrayAdapter the item id equals the row position, so it indexes ListviewContent.
        UOM uom = ListviewContent.get((int) acmi.id);

        menu.setHeaderTitle(uom.Name);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        try {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) aItem
                    .getMenuInfo();
            UOM uom = null;

            switch (aItem.getItemId()) {
            case R.id.mnuItemGoodsCategoryEdit:
                uom = ListviewContent.get((int) acmi.id);
                EditUOM(uom.Id);
                return true;
            case R.id.mnuItemGoodsCategoryDelete:
                uom = ListviewContent.get((int) acmi.id);
                DeleteUOM(uom);
                return true;
            default:
                return super.onContextItemSelected(aItem);
            }
        } catch (DeleteItemException e) {
            Utils.msgBox(e.getMessage(), this);
            return true;
        }
    }

    /**
     * The database is closed in finally even when deleteItem throws. The reload runs only after a
     * successful delete, and the exception goes up to onContextItemSelected.
     */
    private void DeleteUOM(UOM uom) throws DeleteItemException {
        DBAdapter db = new DBAdapter(this);
        db.open();
        try {
            db.uOMAdapter.deleteItem(uom.Id);
        } finally {
            db.close();
        }
        LoadData();
    }

    // ************* Context menu end *************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_host_phone);

        setTitle(R.string.titleUOMList);
        
        layoutFilter = (TableLayout) findViewById(R.id.layoutFilter);
        lstDataPreview = (ListView) findViewById(R.id.lstMainList);
        
        // Must follow the lstDataPreview lookup, since LoadData sets the adapter on it.
        LoadData();
        
        // Lets a long press on a row build the menu in onCreateContextMenu.
        registerForContextMenu(lstDataPreview);
        lstDataPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                UOM uom = ListviewContent.get(position);
                EditUOM(uom.Id);
            }
        });
    }

    private void EditUOM(int Id) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("Id", Id);

        Intent intent = new Intent(getApplicationContext(), EditorUOM.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent, GrandMenuItem.requestEditUOM);
    }

    /**
     * Opens the database, reads every unit with getList(null) and closes it, then builds a fresh
     * adapter from the names.
     */
    private void LoadData() {
        dbAdapter = new DBAdapter(this); // Sets the context
        dbAdapter.open();
        ListviewContent = dbAdapter.uOMAdapter.getList(null);
        dbAdapter.close();

        ArrayList<String> names = new ArrayList<String>();
        for (UOM uom : ListviewContent) {
            names.add(uom.Name);
        }
        ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, names);

        // *** Add to the data source:
        lstDataPreview.setAdapter(array_adapter);

        // *** Filter
        txtFilterCaption = (TextView) findViewById(R.id.txtFilterCaption);
        txtFilter = (TextView) findViewById(R.id.txtFilter);
        // The filter row is hidden on every load.
        layoutFilter.setVisibility(View.GONE);
    }

    // ************* Menu begin *************

    /**
     * Reloads the list when the activity is restarted
     */
    @Override
    public void onRestart() {
        super.onRestart();
        LoadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the resultCode, so a cancelled edit also rereads the list; errors are
        // shown in a message box.
        if (requestCode == GrandMenuItem.requestEditUOM) {
            try {
                LoadData();
            } catch (Exception e) {
                Utils.msgBox(e.toString(), this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.o_uom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.mnuItemNewUOM:
            newUOM();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * "New" menu item handler
     */
    private void newUOM() {
        Bundle mBundle = new Bundle();
        // Id 0 in the same "Id" extra where EditUOM passes an existing unit's Id.
        mBundle.putInt("Id", 0);

        Intent intent = new Intent(getBaseContext().getApplicationContext(),
                EditorUOM.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent, GrandMenuItem.requestEditUOM);
    }

    // ************* Menu end *************

}
