/*
 * Hosts a two-pane main menu: a left ListView of GrandMenuItem entries built from the application
 * type, and a right container whose fragment is replaced whenever an entry is chosen. The chosen
 * entry's id is saved in TAPreferences. That stored id decides which fragment is shown, which
 * toolbar items and floating add button are visible, and which entry is restored after creation or
 * a search intent. Toolbar actions for backup, restore, conversion, preferences and registration
 * are handled here. Other actions, the add button and child-activity results go to the current
 * list fragment, which is then asked to reload.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.branetec.agclasses.utils.Defence;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.Registration;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.data.DataListGoods;
import co.branetec.tradeaccounting.data.adapters.GoodAdapter;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.export.GoogleDocsImporter;
import co.branetec.tradeaccounting.export.OnlineBackupExportTask;
import co.branetec.tradeaccounting.export.TCUExchanger;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentContractors;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentDocuments;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentGoods;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentHelp;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentReports;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuFragmentTCUExchange;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuRightFragmentBase;
import co.branetec.tradeaccounting.main_menu.fragments.repots.MainMenuFragmentIssueReport;
import co.branetec.tradeaccounting.main_menu.fragments.repots.MainMenuFragmentMoneyByDateReport;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

public class MainMenuSplitActivity extends AppCompatActivity implements
        MainMenuRightFragmentBase.RightCallbacks {
    /**
     * Adapter over the menu entries; selectItem flips the isSelected flags of its list and calls
     * notifyDataSetChanged so the rows are redrawn.
     */
    private GrandMenuAdapter mainMenuListAdapter;
    private ListView lstMainMenu;

    /**
     * Current right-pane fragment when it derives from MainMenuRightFragmentBase; it receives
     * forwarded menu actions and AsyncDownloadStart reload calls, and selectItem sets it to null
     * for the reports overview, help and exchange screens.
     */
    MainMenuRightFragmentBase fragmentRight = null;
    /**
     * Both are set only in onCreateOptionsMenu, so they are still null during onCreate;
     * optionsMenuSetup checks the menu for null, and onItemSelected touches optionsMenu only once
     * searchView exists.
     */
    Menu optionsMenu = null;
    SearchView searchView = null;

    /**
     * Receives messages from the Google Docs import and the online backup task, which are both
     * given this handler, and shows msg.what in a message box on this activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.msgBox(msg.what, MainMenuSplitActivity.this);
        }
    };

    /**
     * Entries in display order: a list position is an index into this list, while preferences
     * store the entry's id, so positions move with the application type but ids do not.
     */
    public ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();
    protected FloatingActionButton fabAddNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        Utils.setTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tamenuitem_list);

        setTitle(TAPreferences.getApplicationName(this));

        lstMainMenu = (ListView) findViewById(R.id.left_drawer);
        // loadData has to run before handleIntent below, because restoring the selection searches
        // menuItems and selectItem uses the adapter created here.
        loadData();
        lstMainMenu.setOnItemClickListener(new MainMenuClickListener());

        fabAddNew = (FloatingActionButton) findViewById(R.id.fabAddNew);
        // The add button reuses the toolbar's new-item actions by looking the matching MenuItem up
        // in optionsMenu and handing it to the right fragment, so both must already be set; for
        // example, with the stored id equal to GoodsItemsList the fragment receives
        // mnuItemNewGood, as if that toolbar item were tapped.
        fabAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TAPreferences.getSelectedMenuId(MainMenuSplitActivity.this) == GrandMenuItem.GoodsItemsList) {
                    MenuItem mnuItemNewGood = optionsMenu.findItem(R.id.mnuItemNewGood);
                    fragmentRight.onOptionsItemSelected(mnuItemNewGood);
                }
                if (TAPreferences.getSelectedMenuId(MainMenuSplitActivity.this) == GrandMenuItem.ContractorsList) {
                    MenuItem mnuItemNewContractor = optionsMenu.findItem(R.id.mnuItemNewContractor);
                    fragmentRight.onOptionsItemSelected(mnuItemNewContractor);
                }
                // Ids up to AllDocumentsList count as document lists here, the same test
                // selectItem uses to open the documents fragment.
                if (TAPreferences.getSelectedMenuId(MainMenuSplitActivity.this) <= GrandMenuItem.AllDocumentsList) {
                    MenuItem mnuItemNewDocument = optionsMenu.findItem(R.id.mnuItemNewDocument);
                    fragmentRight.onOptionsItemSelected(mnuItemNewDocument);
                }
            }
        });

        // Gives the menu list a larger layout weight in portrait (3) than in landscape (2.4); the
        // cast requires the list's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout.LayoutParams) lstMainMenu.getLayoutParams()).weight = 3f;
        } else {
            ((LinearLayout.LayoutParams) lstMainMenu.getLayoutParams()).weight = 2.4f;
        }

        // Selects the stored entry on start, passing the search query when the launch intent is
        // itself a search.
        handleIntent(getIntent());

        // The same evaluation check as the phone menu: confirming the message opens Registration
        // with request code 26, which is checked again in onActivityResult.
        if (!allowToWork()) {
            Utils.msgBox(periodExpiredListener, "Evaluation period has expired!", this);
        }
    }

    DialogInterface.OnClickListener periodExpiredListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            startActivityForResult(new Intent(MainMenuSplitActivity.this, Registration.class), 26);
        }
    };

    /**
     * Asks Defence whether use is allowed, from the application type, the evaluation start date
     * and the stored answer key; both onCreate and the request-26 result depend on this answer.
     */
    private boolean allowToWork() {
        return new Defence(this).allowToWork(TAPreferences.getApplicationType(this),
                TAPreferences.getDateOfStartEvaluation(this), TAPreferences.getAnswerKey(this));
    }

    /**
     * During onCreate this is reached from selectItem before the menu exists, so only the add
     * button is updated then; onCreateOptionsMenu calls it again once the menu has been inflated.
     */
    private void optionsMenuSetup(Menu optionsMenu) {
        int selectedMenuItemId = TAPreferences.getSelectedMenuId(MainMenuSplitActivity.this);
        if (optionsMenu != null) {
            // The search action is shown only while the stored id is below 9.
            optionsMenu.findItem(R.id.search).setVisible(selectedMenuItemId < 9);
            // Single document lists get the plain new-document item, while the all-documents list
            // gets the sub-menu variant instead, plus a purchase-invoice entry for the
            // TradeAccounting type only.
            optionsMenu.findItem(R.id.mnuItemNewDocument).setVisible(
                    selectedMenuItemId < GrandMenuItem.AllDocumentsList);
            optionsMenu.findItem(R.id.mnuItemNewDocumentSub).setVisible(
                    selectedMenuItemId == GrandMenuItem.AllDocumentsList);
            optionsMenu.findItem(R.id.mnuItemPurchaseInvoice).setVisible(
                    selectedMenuItemId == GrandMenuItem.AllDocumentsList && TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting);
            // The view-period picker applies to the document lists and to the two dated reports.
            optionsMenu.findItem(R.id.mnuItemViewPeriod).setVisible(
                    selectedMenuItemId <= GrandMenuItem.AllDocumentsList |
                            selectedMenuItemId == GrandMenuItem.ReportIssue |
                            selectedMenuItemId == GrandMenuItem.ReportMoneyByDate);
            optionsMenu.findItem(R.id.mnuItemNewGood).setVisible(
                    selectedMenuItemId == GrandMenuItem.GoodsItemsList);
            optionsMenu.findItem(R.id.mnuItemSearchByBarcode).setVisible(
                    selectedMenuItemId == GrandMenuItem.GoodsItemsList);
            optionsMenu.findItem(R.id.mnuItemNewGoodByBarcode).setVisible(
                    selectedMenuItemId == GrandMenuItem.GoodsItemsList);
            optionsMenu.findItem(R.id.mnuItemGoodsCategories).setVisible(
                    selectedMenuItemId == GrandMenuItem.GoodsItemsList);
            optionsMenu.findItem(R.id.mnuItemUnitsOfMeasure).setVisible(
                    selectedMenuItemId == GrandMenuItem.GoodsItemsList);
            optionsMenu.findItem(R.id.mnuItemFilter).setVisible(
                    selectedMenuItemId == GrandMenuItem.GoodsItemsList);
            optionsMenu.findItem(R.id.mnuItemNewContractor).setVisible(
                    selectedMenuItemId == GrandMenuItem.ContractorsList);
            optionsMenu.findItem(R.id.mnuItemContractorGroups).setVisible(
                    selectedMenuItemId == GrandMenuItem.ContractorsList);
            // Registration is offered to every application type except TradeAccounting, and TCU3
            // conversion only to TradeAccounting.
            optionsMenu.findItem(R.id.mnuItemRegistration).setVisible(
                    TAPreferences.getApplicationType(this) != TAConstants.ApplicationType.TradeAccounting);
            optionsMenu.findItem(R.id.mnuItemTcu3Conversion).setVisible(
                    TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting);
        }

        // The add button shows for the single document lists, goods and contractors; for all
        // documents and the other screens it is made INVISIBLE, which keeps its space in the
        // layout.
        if (selectedMenuItemId < GrandMenuItem.AllDocumentsList |
                selectedMenuItemId == GrandMenuItem.ContractorsList |
                selectedMenuItemId == GrandMenuItem.GoodsItemsList) {
            fabAddNew.setVisibility(View.VISIBLE);
        } else {
            fabAddNew.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.o_main_menu_split, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the search field to this activity's searchable configuration, so a submitted query
        // returns as an ACTION_SEARCH intent for handleIntent; not iconified by default means the
        // field appears expanded.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        this.optionsMenu = menu;
        // The menu is kept so the add button and later selection changes can find and toggle its
        // items.
        optionsMenuSetup(this.optionsMenu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Actions owned by the activity are checked first; anything else goes to the current list
        // fragment, or to the base class when there is none, and any exception is shown in a
        // message box with the event reported as consumed.
        try {
            if (item.getItemId() == R.id.mnuItemGoogleDocsBackup) {
                doBackupOnline();
                return true;
            }

            if (item.getItemId() == R.id.mnuItemGoogleDocsRestore) {
                // The importer reports back through handler, whose messages end up as message
                // boxes.
                GoogleDocsImporter importer = new GoogleDocsImporter(MainMenuSplitActivity.this, handler);
                importer.doImportFromGoogleDocs();
                return true;
            }

            if (item.getItemId() == R.id.mnuItemTcu3Conversion){
                // The service URI is built from the hosting IP and port stored in preferences.
                TCUExchanger exchanger = new TCUExchanger(this, TCUExchanger.getTcuServiceUri(
                        TAPreferences.getHostingIP(this),
                        TAPreferences.getHostingPort(this)));
                exchanger.makeTCU3Conversion();
                return true;
            }

            if (item.getItemId() == R.id.mnuItemPreferences) {
                TAPreferences.openPreferencesByPassword(this);
                return true;
            }

            if (item.getItemId() == R.id.mnuItemRegistration) {
                Intent intentRegistration = new Intent(this, Registration.class);
                // Uses request code 26, the same as the evaluation dialog, so onActivityResult
                // closes the menu if use is still not allowed afterwards.
                startActivityForResult(intentRegistration, 26);
                return true;
            }

            if (fragmentRight != null)
                return fragmentRight.onOptionsItemSelected(item);

            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            Utils.msgBox(e.getMessage(), this);
            return true;
        }
    }

    /**
     * Shows an indeterminate progress dialog and passes it, together with handler, to the export
     * task, which runs asynchronously with a null parameter array.
     */
    private void doBackupOnline() {
        ProgressDialog progressDialog = ProgressDialog.show(this, null,
                getString(R.string.msgUploadToGoogleDocs), true);
        OnlineBackupExportTask onlineBackupExportTask = new OnlineBackupExportTask(this, progressDialog, handler);
        onlineBackupExportTask.execute((String[]) null);
    }

    /**
     * Any intent other than a search restores the stored selection with an empty query.
     */
    private void handleIntent(Intent intent) {
        String query = "";
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        restoreSelectedMenuItem(query);
    }

    /**
     * If the stored id is not in the current list, such as TcuDataExchange when the type is not
     * TCUMobile, the loop leaves position 0, the first entry.
     */
    private void restoreSelectedMenuItem(String query) {
        int menuItemToSelect = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).id == TAPreferences.getSelectedMenuId(this)) {
                menuItemToSelect = i;
                break;
            }
        }
        // The list state is set here and set again in selectItem, which also rebuilds the right
        // fragment with the query.
        lstMainMenu.setItemChecked(menuItemToSelect, true);
        lstMainMenu.setSelection(menuItemToSelect - 1);
        selectItem(menuItemToSelect, query);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps the new intent as the current one so later getIntent calls, as in onSearchReset,
        // see it.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Used for list clicks and search resets: the search text is cleared without submitting and
     * the search action collapsed before the screen switches.
     */
    public void onItemSelected(int position, String query) {
        if (searchView != null) {
            searchView.setQuery("", false);
            optionsMenu.findItem(R.id.search).collapseActionView();
        }

        selectItem(position, query);
    }

    @Override
    public void onSearchReset() {
        // Clears the query extra on the current intent, then reselects the stored entry with an
        // empty query, which rebuilds the right fragment without a search filter.
        getIntent().putExtra("query", "");
        // map the stored menu id to its position in the list
        int position = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).id == TAPreferences.getSelectedMenuId(this)) {
                position = i;
                break;
            }
        }
        onItemSelected(position, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch returns, so exactly one applies; the order matters because request 26 is
        // caught here only when use is still not allowed, and otherwise reaches the final else.
        if (requestCode == GrandMenuItem.requestViewPeriod) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen period in the VIEW_PERIOD extra; it is stored on
                // the application object before the list reload starts.
                Bundle extras = data.getExtras();

                ViewPeriod viewPeriod = (ViewPeriod) extras.get("VIEW_PERIOD");
                if (viewPeriod != null) {
                    ((TradeAccountingApplication) getApplicationContext()).setViewPeriod(viewPeriod);
                    fragmentRight.AsyncDownloadStart();
                }
            }
            return;
        } else if (requestCode == GrandMenuItem.requestEditCard) {
            if (resultCode == RESULT_OK) {
                // A confirmed card edit triggers a reload of the current list.
                fragmentRight.AsyncDownloadStart();
            }
            return;
        } else if (requestCode == GrandMenuItem.requestPreviewGoodsImage) {
            // Returning from the goods image preview triggers no reload.
            return;
        } else if (requestCode == 26 && !allowToWork()) {
            // Registration did not lift the expired evaluation: the menu closes.
            finish();
            return;
        } else if (requestCode == GrandMenuItem.requestListGoodsFilter) {
            if (resultCode == RESULT_OK) {
                // The filter result is written to static DataListGoods fields before the reload
                // starts; choosing the goods entry again in selectItem resets them to their empty
                // defaults.
                Bundle extras = data.getExtras();
                DataListGoods.Query = extras.getString("SearchQuery");
                DataListGoods.goodsCategoryId = extras.getInt("GoodsCategoryId", 0);
                DataListGoods.goodType = extras.getInt("GoodType", 0);
                DataListGoods.onlyExists = extras.getBoolean("OnlyExists", false);

                fragmentRight.AsyncDownloadStart();
            }
            return;
        } else if (requestCode == GrandMenuItem.requestScanBarcode) {
            if (resultCode == RESULT_OK) {
                // Looks up the scanned code; a good with Id above 0 opens its card, anything else
                // shows the not-found message with the barcode.
                String barcode = data.getStringExtra("SCAN_RESULT");
                Good goodItem = GoodAdapter.getGoodItemByBarcode(barcode,
                        this);
                if (goodItem != null && goodItem.Id > 0) {
                    DataListGoods.EditGood(this, goodItem.Id);
                } else {
                    Utils.msgBox(R.string.msgBarcodeNotFound, this, barcode);
                }
            }
            return;
        } else {
            // Any other request code, including a successful registration (26), reloads the list
            // when a list fragment is present.
            if (fragmentRight != null) {
                fragmentRight.AsyncDownloadStart();
            }
            return;
        }
    }

    @Override
    public void onDelete() {
        // Called back by the right fragment after a deletion so its list is reloaded.
        fragmentRight.AsyncDownloadStart();
    }

    /**
     * Rebuilds the entries for the current application type and attaches a new single-choice
     * adapter; only TradeAccounting gets purchase invoices and only TCUMobile the exchange entry.
     * The fifth argument is a string resource on the first entry of each group and 0 on the rest,
     * so customer orders carries the documents caption only for TCUMobile.
     */
    public void loadData() {
        menuItems.clear();
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting)
            menuItems.add(new GrandMenuItem(GrandMenuItem.PurchaseInvoicesList, R.string.mnuPurchaseInvoices, R.drawable.ico_purchase,
                    R.string.mnuPurchaseInvoicesComment, R.string.mnuDocuments, true));
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile)
            menuItems.add(new GrandMenuItem(GrandMenuItem.CustomerOrdersList, R.string.mnuCustomerOrders, R.drawable.ico_customer_orders,
                    R.string.mnuCustomerOrdersComment, R.string.mnuDocuments, true));
        else
            menuItems.add(new GrandMenuItem(GrandMenuItem.CustomerOrdersList, R.string.mnuCustomerOrders, R.drawable.ico_customer_orders,
                    R.string.mnuCustomerOrdersComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.SalesInvoicesList, R.string.mnuSalesInvoices, R.drawable.ico_sales,
                R.string.mnuSalesInvoicesComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.PayInSlipsList, R.string.mnuPayIn, R.drawable.ico_pay_in,
                R.string.mnuPayInComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.PayOutOrdersList, R.string.mnuPayOut, R.drawable.ico_pay_out,
                R.string.mnuPayOutComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.AllDocumentsList, R.string.mnuAllDocuments, R.drawable.ico_documents,
                R.string.mnuAllDocumentsComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.GoodsItemsList, R.string.mnuGoods, R.drawable.ico_goods,
                R.string.mnuGoodsComment, R.string.txtDictionaries, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.ContractorsList, R.string.mnuContractors, R.drawable.ico_clients,
                R.string.mnuContractorsComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportIssue, R.string.mnuIssueReport, R.drawable.ico_report_issue,
                R.string.mnuIssueReportComment, R.string.mnuReports, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportMoneyByDate, R.string.mnuMoneyByDateReport, R.drawable.ico_report_money_by_date,
                R.string.mnuMoneyByDateReportComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportMoreReports, R.string.mnuMoreReports, R.drawable.ico_report_chart,
                R.string.mnuMoreReportComment, 0, true));
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile)
            menuItems.add(new GrandMenuItem(GrandMenuItem.TcuDataExchange, R.string.mnuTCUDataExchange, R.drawable.ico_database,
                    R.string.mnuTCUDataExchangeComment, R.string.titleTCUMobile, true));

        // Help is added for every type and always comes last.
        menuItems.add(new GrandMenuItem(GrandMenuItem.HelpMenu, R.string.mnuHelpAndFeedback, R.drawable.help,
                R.string.mnuHelpAndFeedbackComment, R.string.txtOther, true));

        lstMainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mainMenuListAdapter = new GrandMenuAdapter(this, menuItems);
        lstMainMenu.setAdapter(mainMenuListAdapter);
    }

    private class MainMenuClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            // A click always opens the chosen screen with an empty query.
            onItemSelected(position, "");
        }
    }

    /**
     * Marks the entry at position in the adapter and list, saves its id, and replaces the right
     * pane with the matching fragment, passing the query in its arguments; the id is saved first
     * because optionsMenuSetup at the end reads it back.
     */
    private void selectItem(int position, String query) {
        int itemId = menuItems.get(position).id;

        // Only one entry keeps its isSelected flag; notifyDataSetChanged below then redraws the
        // rows.
        for (int i = 0; i < mainMenuListAdapter.menuItems.size(); i++) {
            mainMenuListAdapter.menuItems.get(i).isSelected = false;
        }
        mainMenuListAdapter.menuItems.get(position).isSelected = true;
        lstMainMenu.setItemChecked(position, true);
        lstMainMenu.setSelection(position);

        mainMenuListAdapter.notifyDataSetChanged();

        TAPreferences.setSelectedMenuId(this, itemId);
        Bundle bundle = new Bundle();
        bundle.putString("query", query);

        // documents
        if (itemId <= GrandMenuItem.AllDocumentsList) {
            // Document lists open with no contractor filter and a DocumentType taken from the
            // entry; for example, the sales invoices entry passes
            // TAConstants.DocumentType.SalesInvoice.
            bundle.putInt("ContractorId", 0);
            switch (itemId) {
                case GrandMenuItem.PurchaseInvoicesList:
                    bundle.putInt("DocumentType", TAConstants.DocumentType.PurchaseInvoice);
                    break;
                case GrandMenuItem.CustomerOrdersList:
                    bundle.putInt("DocumentType", TAConstants.DocumentType.CustomerOrder);
                    break;
                case GrandMenuItem.SalesInvoicesList:
                    bundle.putInt("DocumentType", TAConstants.DocumentType.SalesInvoice);
                    break;
                case GrandMenuItem.PayInSlipsList:
                    bundle.putInt("DocumentType", TAConstants.DocumentType.PayInSlip);
                    break;
                case GrandMenuItem.PayOutOrdersList:
                    bundle.putInt("DocumentType", TAConstants.DocumentType.PayOutOrder);
                    break;
                case GrandMenuItem.AllDocumentsList:
                    bundle.putInt("DocumentType", TAConstants.DocumentType.AnyDocument);
                    break;
            }
            fragmentRight = new MainMenuFragmentDocuments();
            fragmentRight.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentRight).commit();
        }

        if (itemId == GrandMenuItem.GoodsItemsList) {  // goods
            // Entering goods clears any filter left by an earlier filter result.
            DataListGoods.Query = "";
            DataListGoods.goodsCategoryId = 0;
            DataListGoods.goodType = 0;
            DataListGoods.onlyExists = false;
            fragmentRight = new MainMenuFragmentGoods();
            fragmentRight.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentRight).commit();
        }

        if (itemId == GrandMenuItem.ContractorsList) {  // contractors
            fragmentRight = new MainMenuFragmentContractors();
            fragmentRight.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentRight).commit();
        }

        if (itemId == GrandMenuItem.ReportIssue) {  // issue reports
            fragmentRight = new MainMenuFragmentIssueReport();
            fragmentRight.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentRight).commit();
            // Report screens replace the activity title with the report-list title.
            setTitle(R.string.titleReportList);
        }

        if (itemId == GrandMenuItem.ReportMoneyByDate) {  // money by date reports
            fragmentRight = new MainMenuFragmentMoneyByDateReport();
            fragmentRight.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentRight).commit();
            setTitle(R.string.titleReportList);
        }

        if (itemId == GrandMenuItem.ReportMoreReports) {  // more reports
            fragmentRight = null;  // no list fragment here, as for the exchange screen
            MainMenuFragmentReports fragmentReports = new MainMenuFragmentReports();
            fragmentReports.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentReports).commit();
            setTitle(R.string.titleReportList);
        }

        if (itemId == GrandMenuItem.HelpMenu) {  // Help
            fragmentRight = null;  // no list fragment here, as for the exchange screen
            MainMenuFragmentHelp fragmentHelp = new MainMenuFragmentHelp();
            fragmentHelp.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentHelp).commit();
            setTitle(R.string.mnuHelpAndFeedback);
        }

        if (itemId == GrandMenuItem.TcuDataExchange) {  // TCU Mobile - Exchange
            // With no list fragment, toolbar actions fall through to the base class and activity
            // results skip the reload.
            fragmentRight = null;
            MainMenuFragmentTCUExchange fragmentTCUMobile = new MainMenuFragmentTCUExchange();
            fragmentTCUMobile.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ta_menu_item_detail_container, fragmentTCUMobile).commit();
            setTitle(R.string.titleTCUMobile);
        }

        // Applies the new selection to the toolbar items and the add button.
        optionsMenuSetup(optionsMenu);
    }
}
