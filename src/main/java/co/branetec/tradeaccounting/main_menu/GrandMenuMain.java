/*
 * Builds the app's top-level menu screen. loadData fills menuItems with rows chosen by the
 * application type stored in TAPreferences. A tap goes through selectItem, which maps the row's id
 * to a list, report or submenu activity and passes start parameters in a Bundle. onCreate also
 * asks Defence whether the app may run; if it may not, a dialog leads to Registration, and
 * onActivityResult repeats the check on return, then either closes the screen or restarts it
 * through reload. The options menu starts online backup, the Google Docs import, TCU3 conversion,
 * preferences and registration.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.agclasses.utils.Defence;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.Registration;
import co.branetec.tradeaccounting.activities.lists.ListContractor;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.activities.lists.ListGood;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.export.GoogleDocsImporter;
import co.branetec.tradeaccounting.export.OnlineBackupExportTask;
import co.branetec.tradeaccounting.export.TCUExchanger;
import co.branetec.tradeaccounting.reports.IssueReport;
import co.branetec.tradeaccounting.reports.MoneyByDateReport;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

public class GrandMenuMain extends AppCompatActivity {

    /**
     * findViewById sets it on every onCreate. loadData relies on it, so it must be assigned before
     * loadData runs.
     */
    private ListView lstMainMenu;
    /**
     * Built in loadData. selectItem reads its menuItems to move the isSelected flags, so it is
     * null until loadData has run.
     */
    private GrandMenuAdapter mDrawerListAdapter;
    /**
     * Rows in display order, rebuilt by loadData. selectItem reads the id stored at the tapped
     * position.
     */
    private ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();

    /**
     * A Handler made without a Looper binds to the thread that builds the activity, which is the
     * main thread, so handleMessage can show dialogs. It is handed to the backup task and the
     * importer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only msg.what is used, passed to msgBoxError as is, so senders must put the error
            // value in what.
            Utils.msgBoxError(GrandMenuMain.this, msg.what);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        Utils.setTheme(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_main);

        setTitle(TAPreferences.getApplicationName(this));

        lstMainMenu = (ListView) findViewById(R.id.lstMainMenu);
        loadData();
        // The listener is attached after loadData has set the adapter, so taps always find a
        // filled menuItems.
        lstMainMenu.setOnItemClickListener(new DrawerItemClickListener());

        Defence protect = new Defence(this);
        // The check runs after the menu is built, so the menu stays on screen behind the expiry
        // dialog.
        boolean status = protect.allowToWork(
                TAPreferences.getApplicationType(GrandMenuMain.this),
                TAPreferences.getDateOfStartEvaluation(GrandMenuMain.this),
                TAPreferences.getAnswerKey(GrandMenuMain.this));
        if (!status) {
            Utils.msgBox(periodExpiredListener, "Evaluation period has expired!",
                    GrandMenuMain.this);
        }
    }

    /**
     * Uses request code 26, the same code onActivityResult checks to repeat the Defence test after
     * Registration returns.
     */
    DialogInterface.OnClickListener periodExpiredListener = new
            DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent callRegistration = new Intent(GrandMenuMain.this, Registration.class);
                    startActivityForResult(callRegistration, 26);
                }
            };

    /**
     * finish followed by startActivity with the same intent restarts the screen. onCreate then
     * runs again, so the theme, title, menu rows and Defence check all reflect any changed
     * preferences.
     */
    public void reload() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 7: preferences, 26: registration
        if (requestCode == GrandMenuItem.requestPreferences) {
            reload();
        }
        if (requestCode == 26) {
            Defence protect = new Defence(this);
            boolean status = protect.allowToWork(
                    TAPreferences.getApplicationType(GrandMenuMain.this),
                    TAPreferences.getDateOfStartEvaluation(GrandMenuMain.this),
                    TAPreferences.getAnswerKey(GrandMenuMain.this));
            // If the app is still not allowed after Registration, the screen closes instead of
            // reloading.
            if (!status) {
                finish();
                return;
            }
            reload();
        }
    }

    /** Create options menu on click three dots menu button */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.o_grand_menu_main, menu);

        // Index 2 is the third item in o_grand_menu_main's inflated order. It is hidden for
        // TradeAccounting and shown otherwise, so reordering that menu resource changes which item
        // this affects.
        if (TAPreferences.getApplicationType(GrandMenuMain.this) == TAConstants.ApplicationType.TradeAccounting) {
            menu.getItem(2).setVisible(false);
        }
        else {
            menu.getItem(2).setVisible(true);
        }

        // This item follows the opposite rule: it is visible only for TradeAccounting.
        MenuItem item = menu.findItem(R.id.mnuItemTcu3Conversion);
        if (TAPreferences.getApplicationType(GrandMenuMain.this) == TAConstants.ApplicationType.TradeAccounting) {
            item.setVisible(true);
        }
        else {
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mnuItem) {

        // Each id is tested on its own. Any exception thrown while a branch runs here is shown in
        // a message box. The method returns true for every item, including ids it does not match.
        try {
            if (mnuItem.getItemId() == R.id.mnuItemGoogleDocsBackup) {
                doBackupOnline();
            }

            if (mnuItem.getItemId() == R.id.mnuItemGoogleDocsRestore) {
                GoogleDocsImporter googleDocsImporter = new GoogleDocsImporter(this, handler);
                googleDocsImporter.doImportFromGoogleDocs();
            }

            if (mnuItem.getItemId() == R.id.mnuItemTcu3Conversion) {
                // The service URI is built from the hosting IP and port saved in preferences.
                TCUExchanger ex = new TCUExchanger(this,
                        TCUExchanger.getTcuServiceUri(
                                TAPreferences.getHostingIP(GrandMenuMain.this),
                                TAPreferences.getHostingPort(GrandMenuMain.this)));
                ex.makeTCU3Conversion();
            }
            if (mnuItem.getItemId() == R.id.mnuItemPreferences) {
                TAPreferences.openPreferencesByPassword(this);
            }
            if (mnuItem.getItemId() == R.id.mnuItemRegistration) {
                Intent callRegistration = new Intent(GrandMenuMain.this, Registration.class);
                startActivityForResult(callRegistration, 26);
            }
        } catch (Exception ex) {
            Utils.msgBox(ex.getMessage(), this);
        }
        return true;
    }

    private void doBackupOnline() {
        // Shows an indeterminate progress dialog with no title and hands it to the task together
        // with the error handler.
        ProgressDialog pd = ProgressDialog.show(this, null,
                getString(R.string.msgUploadToGoogleDocs), true);
        // The cast makes null the whole varargs array rather than a one-element array holding
        // null.
        new OnlineBackupExportTask(this, pd, handler).execute((String[]) null);
    }

    public void loadData() {
        // Clearing first means a repeat call rebuilds the rows instead of appending a second copy.
        menuItems.clear();

        // Only the first row of each run passes a string resource as the fifth argument; later
        // rows pass 0. Under TradeAccounting that first row is Purchase Invoices with
        // mnuDocuments, so Customer Orders gets 0.
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TradeAccounting) {
            menuItems.add(new GrandMenuItem(GrandMenuItem.PurchaseInvoicesList,
                    R.string.mnuPurchaseInvoices,
                    R.drawable.ico_purchase,
                    R.string.mnuPurchaseInvoicesComment,
                    R.string.mnuDocuments,
                    true));
        }

        // Under TCUMobile there is no Purchase Invoices row, so Customer Orders carries
        // mnuDocuments itself.
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile) {
            menuItems.add(new GrandMenuItem(GrandMenuItem.CustomerOrdersList,
                    R.string.mnuCustomerOrders,
                    R.drawable.ico_customer_orders,
                    R.string.mnuCustomerOrdersComment,
                    R.string.mnuDocuments,
                    true));
        } else {
            menuItems.add(new GrandMenuItem(GrandMenuItem.CustomerOrdersList,
                    R.string.mnuCustomerOrders,
                    R.drawable.ico_customer_orders,
                    R.string.mnuCustomerOrdersComment,
                    0,
                    true));
        }
        menuItems.add(new GrandMenuItem(GrandMenuItem.SalesInvoicesList,
                R.string.mnuSalesInvoices,
                R.drawable.ico_sales,
                R.string.mnuSalesInvoicesComment,
                0,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.PayInSlipsList,
                R.string.mnuPayIn,
                R.drawable.ico_pay_in,
                R.string.mnuPayInComment,
                0,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.PayOutOrdersList,
                R.string.mnuPayOut,
                R.drawable.ico_pay_out,
                R.string.mnuPayOutComment,
                0,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.AllDocumentsList,
                R.string.mnuAllDocuments,
                R.drawable.ico_documents,
                R.string.mnuAllDocumentsComment,
                0,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.GoodsItemsList,
                R.string.mnuGoods,
                R.drawable.ico_goods,
                R.string.mnuGoodsComment,
                R.string.txtDictionaries,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.ContractorsList,
                R.string.mnuContractors,
                R.drawable.ico_clients,
                R.string.mnuContractorsComment,
                0,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportIssue,
                R.string.mnuIssueReport,
                R.drawable.ico_report_issue,
                R.string.mnuIssueReportComment,
                R.string.mnuReports,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportMoneyByDate,
                R.string.mnuMoneyByDateReport,
                R.drawable.ico_report_money_by_date,
                R.string.mnuMoneyByDateReportComment,
                0,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportMoreReports,
                R.string.mnuMoreReports,
                R.drawable.ico_report_chart,
                R.string.mnuMoreReportComment,
                0,
                true));

        // The TCU data exchange row exists only for TCUMobile. It is added before Help, so Help is
        // the last row for both types.
        if (TAPreferences.getApplicationType(this) == TAConstants.ApplicationType.TCUMobile) {
            menuItems.add(new GrandMenuItem(GrandMenuItem.TcuDataExchange,
                    R.string.mnuTCUDataExchange,
                    R.drawable.ico_database,
                    R.string.mnuTCUDataExchangeComment,
                    R.string.titleTCUMobile,
                    true));
        }

        menuItems.add(new GrandMenuItem(GrandMenuItem.HelpMenu,
                R.string.mnuHelpAndFeedback,
                R.drawable.help,
                R.string.mnuHelpAndFeedbackComment,
                R.string.txtOther,
                true));

        // Single choice mode keeps exactly one row checked when selectItem calls setItemChecked.
        lstMainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Each call creates a new adapter that replaces the previous one on the ListView.
        mDrawerListAdapter = new GrandMenuAdapter(this, menuItems);
        lstMainMenu.setAdapter(mDrawerListAdapter);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // A tap always passes an empty query, which selectItem stores under "query".
            selectItem(position, "");
        }
    }

    private void selectItem(int position, String query) {

        // Dispatch uses the row's id, not its position, so rows added or dropped by application
        // type don't shift targets. Under TCUMobile, position 0 is CustomerOrdersList and still
        // opens customer orders.
        int menuItemId = menuItems.get(position).id;

        // Highlight the selected item
        for (int i = 0; i < mDrawerListAdapter.menuItems.size(); i++) {
            mDrawerListAdapter.menuItems.get(i).isSelected = false;
        }

        mDrawerListAdapter.menuItems.get(position).isSelected = true;
        lstMainMenu.setItemChecked(position, true);
        lstMainMenu.setSelection(position);
        // Redraws the rows so the new isSelected flags show.
        mDrawerListAdapter.notifyDataSetChanged();

        // Stores the chosen id in preferences before any activity starts.
        TAPreferences.setSelectedMenuId(this, menuItemId);

        Bundle data = new Bundle();
        data.putString("query", query);

        // menu items 1..6 are document lists
        if (menuItemId <= GrandMenuItem.AllDocumentsList) {
            // set parameters
            data.putInt("ContractorId", 0);
            // Chooses the DocumentType for ListDocument. Every document list gets ContractorId 0
            // from the line above.
            switch (menuItemId) {
                case GrandMenuItem.PurchaseInvoicesList:
                    data.putInt("DocumentType", TAConstants.DocumentType.PurchaseInvoice);
                    break;
                case GrandMenuItem.CustomerOrdersList:
                    data.putInt("DocumentType", TAConstants.DocumentType.CustomerOrder);
                    break;
                case GrandMenuItem.SalesInvoicesList:
                    data.putInt("DocumentType", TAConstants.DocumentType.SalesInvoice);
                    break;
                case GrandMenuItem.PayInSlipsList:
                    data.putInt("DocumentType", TAConstants.DocumentType.PayInSlip);
                    break;
                case GrandMenuItem.PayOutOrdersList:
                    data.putInt("DocumentType", TAConstants.DocumentType.PayOutOrder);
                    break;
                case GrandMenuItem.AllDocumentsList:
                    data.putInt("DocumentType", TAConstants.DocumentType.AnyDocument);
                    break;
            }
            // open list of documents
            Intent callIntent = new Intent(this, ListDocument.class);
            callIntent.putExtras(data);
            // Request code 0 is not handled in onActivityResult, so returning from the list
            // changes nothing here.
            startActivityForResult(callIntent, 0);
        }
        // Goods open in View mode with GoodsCategoryId 0; contractors below follow the same
        // pattern with ContractorGroupId 0.
        if (menuItemId == GrandMenuItem.GoodsItemsList) {
            data.putInt("GoodsCategoryId", 0);
            data.putInt("Mode", TAConstants.ListMode.View);
            Intent callIntent = new Intent(this, ListGood.class);
            callIntent.putExtras(data);
            startActivityForResult(callIntent, 0);
        }

        if (menuItemId == GrandMenuItem.ContractorsList) {
            data.putInt("ContractorGroupId", 0);
            data.putInt("Mode", TAConstants.ListMode.View);
            Intent callIntent = new Intent(this, ListContractor.class);
            callIntent.putExtras(data);
            startActivityForResult(callIntent, 0);
        }

        if (menuItemId == GrandMenuItem.ReportIssue) {
            Intent callIntent = new Intent(this, IssueReport.class);
            // Reports start with requestViewReport. onActivityResult here reacts only to
            // requestPreferences and 26.
            startActivityForResult(callIntent, GrandMenuItem.requestViewReport);
        }

        if (menuItemId == GrandMenuItem.ReportMoneyByDate) {
            Intent callIntent = new Intent(this, MoneyByDateReport.class);
            startActivityForResult(callIntent, GrandMenuItem.requestViewReport);
        }

        if (menuItemId == GrandMenuItem.ReportMoreReports) {
            Intent callIntent = new Intent(this, GrandMenuReports.class);
            // The reports submenu starts without a request code, so no result comes back.
            startActivity(callIntent);
        }

        if (menuItemId == GrandMenuItem.HelpMenu) {
            Intent callIntent = new Intent(this, GrandMenuHelp.class);
            startActivityForResult(callIntent, 0);
        }

        if (menuItemId == GrandMenuItem.TcuDataExchange) {
            // Also started without a result. This id is only present in the list under TCUMobile.
            Intent callIntent = new Intent(this, GrandMenuDataExchanger.class);
            startActivity(callIntent);
        }
    }
}
