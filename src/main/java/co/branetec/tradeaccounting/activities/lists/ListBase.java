/*
 * Base screen for the searchable list activities: each subclass supplies the menu, the entity
 * list, the loader and what a tap does. onCreate applies the theme, inflates the shared list
 * layout, binds the views, then runs handleIntent on the launching intent. handleIntent either
 * takes the search text from a search intent or lets the subclass read its own extras, then starts
 * the subclass's async load. A tapped row records the scroll position and hands the entity from
 * getSelectedItem to itemSelector. Subclass fields read in handleIntentInner are therefore set
 * before their first load.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderBase;
import co.branetec.tradeaccounting.entities.BaseEntityClass;

public abstract class ListBase extends AppCompatActivity {

	protected FloatingActionButton fabAddNew;
    protected LinearLayout progressDownload;
    /**
     * Empty means no text filter; handleIntent resets it on every intent, so a new non-search
     * intent clears an earlier search.
     */
    protected String searchQuery = "";
    protected ListAdapterAsyncLoaderBase asyncDownloader;
    protected ListView listView;

    /**
     * First visible row at the moment of the last tap, which subclasses pass to each new loader so
     * a reload can return to the same place.
     */
    public int listCurrentPosition = 0;
    protected TextView txtFilterCaption;
    protected TextView txtFilter;
    protected TableLayout layoutFilter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The subclass menu must contain an item with id search, because the next lines look it up
        // and cast its action view.
        inflateContextMenu(menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.search) {

            // The search item is left to the framework so its SearchView expands; every other item
            // goes to the subclass.
            return super.onOptionsItemSelected(item);
        }

        return onOptionsItemSelectedInner(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent keeps getIntent in step with the intent handled now.
        setIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {

        searchQuery = "";

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // On a search intent handleIntentInner is skipped, so subclass fields keep the values
            // from the earlier intent, or their defaults on a fresh start.
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
        }
        else {
            handleIntentInner(intent);
        }

        AsyncDownloadStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        Utils.setTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_host_phone);

        fabAddNew = (FloatingActionButton)findViewById(R.id.fabAddNew);

        setTitle(getCurrentTitile());

        progressDownload = (LinearLayout)findViewById(R.id.progressDownload);
        layoutFilter = (TableLayout) findViewById(R.id.layoutFilter);
        txtFilter = (TextView) findViewById(R.id.txtFilter);

        listView = (ListView)findViewById(R.id.lstMainList);
        listView.setFastScrollEnabled(true);
        registerForContextMenu(listView);

        // Runs after every view above is bound, because the subclass loader receives the progress
        // bar, list and filter views.
        handleIntent(getIntent());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> av, View v, int index, long arg3)
            {
                // Saved before the subclass reacts, since selecting an item may finish or reload
                // the screen.
                listCurrentPosition = listView.getFirstVisiblePosition();
                itemSelector(getSelectedItem(index));
            }
        });
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {

        }
    }

    protected abstract void inflateContextMenu(Menu menu);
    protected abstract boolean onOptionsItemSelectedInner(MenuItem item);

    protected abstract void handleIntentInner(Intent intent);
    protected abstract void itemSelector(BaseEntityClass item);

    protected abstract String getCurrentTitile();

    public abstract void AsyncDownloadStart();

    protected abstract BaseEntityClass getSelectedItem(int index);
}
